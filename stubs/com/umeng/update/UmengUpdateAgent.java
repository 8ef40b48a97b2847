// Stand-in written for this project: replaces the Umeng update SDK's UmengUpdateAgent (not served here).
// Not the vendor's code; the check always answers "no update" and shows nothing.
package com.umeng.update;

import android.app.Activity;

public class UmengUpdateAgent {

    /** No update is ever available, so nothing is shown. */
    public static void update(Activity activity) {
    }
}
