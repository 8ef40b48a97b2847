// Stand-in written for this project: replaces the TrackerConfig of the com.braterix.adjust.sdk tracking
// library (not served here). Not the vendor's code; holds nothing.
package com.braterix.adjust.sdk;

import android.content.Context;

public class TrackerConfig {

    public TrackerConfig(Context context, String appToken, String environment) {
    }
}
