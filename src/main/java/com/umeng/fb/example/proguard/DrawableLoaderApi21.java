/*
 * Loads a drawable through Resources.getDrawable(id, theme), the themed overload that exists from
 * API 21; the class is marked for that level.
 */
package com.umeng.fb.example.proguard;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class DrawableLoaderApi21 {
    /** Loads the drawable with the theme applied (API 21+). */
    static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
