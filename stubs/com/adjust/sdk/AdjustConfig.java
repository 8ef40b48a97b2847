// Stand-in written for this project: replaces the Adjust SDK's AdjustConfig (not served here).
// Not the vendor's code; holds nothing.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public AdjustConfig(Context context, String appToken, String environment) {
    }
}
