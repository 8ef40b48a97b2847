/*
 * Renders text as a 200 by 200 QR code on a background thread and shows it in the given ImageView.
 * The encoded matrix is copied into an ARGB bitmap. The view update is posted back through the
 * activity, because views may only be touched on the UI thread.
 */
package com.umeng.fb.example.proguard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeGenerator {
	
	public static void showQrCode(final Activity activity, final String content, final ImageView imageView){
		new Thread(new Runnable() {
			public void run() {
				try {
					
					Hashtable<EncodeHintType,String> hints = new Hashtable<>();
					hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
					BitMatrix bitMatrix = new QRCodeWriter().encode(content,BarcodeFormat.QR_CODE, 200, 200,hints);
					// Row-major buffer: module (x, y) goes to index y*200+x, opaque black when set
					// and opaque white otherwise.
					int[] pixels = new int[200*200];
					for (int y = 0; y < 200; y++) {
							for (int x = 0; x < 200; x++) {
									if (bitMatrix.get(x, y)) {
											pixels[y * 200 + x] = 0xff000000;
									}
									else {
											pixels[y * 200 + x] = 0xffffffff;
									}
							}
					}
					final Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
					bitmap.setPixels(pixels, 0, 200, 0, 0, 200, 200);
					final BitmapDrawable drawable = new BitmapDrawable(bitmap);
					// Anti-aliasing, dithering and filtering are turned off, so scaling keeps the
					// modules as hard-edged squares.
					drawable.setAntiAlias(false);
					drawable.setDither(false);
					drawable.setFilterBitmap(false);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							imageView.setImageDrawable(drawable);
							imageView.setVisibility(View.VISIBLE);
						}
					});
					
				}
				catch (WriterException e) {
						// An encoding failure is only printed, and the view is left unchanged.
						e.printStackTrace();
				}
			}
		}).start();
		
	}
}
