/*
 * Groups fixed integer resource ids into nested holder classes by kind: views, colors, a layout,
 * strings and other resources. The values are compile-time constants, so they must match the ids
 * the resource build assigns, or lookups fetch the wrong resource.
 */
package com.umeng.fb.example.proguard;

public final class AppResourceIds {
  public static final class ViewIds {
    public static final int preview_view = 2131689597;
    public static final int viewfinder_view = 2131689598;
  }

  public static final class ColorIds {
    public static final int colorPrimary = 2131623985;
    public static final int colorPrimaryDark = 2131623986;
    public static final int colorAccent = 2131623984;

    public static final int viewfinder_mask = 2131624115;
    public static final int result_view = 2131624087;
    public static final int possible_result_points = 2131624073;
  }

  public static final class LayoutIds {
    public static final int activity_capture = 2130968604;
  }

  public static final class StringIds {
    public static final int app_name = 2131230776;
    public static final int scan_text = 2131230957;
  }

  public static final class MiscIds {
    public static final int realm_properties = 2131165187;
    public static final int beep = 2131165184;
  }
}
