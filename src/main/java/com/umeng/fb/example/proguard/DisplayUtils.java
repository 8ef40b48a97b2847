/*
 * Static screen helpers: one reads the default display's width in pixels, the other scales dp by
 * the display density.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Converts density-independent pixels to whole pixels, rounded to the nearest.
     */
    public static int dpToPx(float dp, Context context) {
        // The added 0.5 rounds before the cast truncates: 3 dp at density 1.5 is 4.5, plus 0.5 is
        // 5.0, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
