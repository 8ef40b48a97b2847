/*
 * Loads a drawable by id: on API 21 and up through DrawableLoaderApi21 with the theme, and below
 * that through the themeless Resources call.
 */
package com.umeng.fb.example.proguard;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class DrawableLoader {
  public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return DrawableLoaderApi21.getDrawable(res, id, theme);
    } else {
      return res.getDrawable(id);
    }
  }
}
