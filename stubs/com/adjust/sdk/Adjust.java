// Stand-in written for this project: replaces the Adjust SDK's Adjust (not served here).
// Not the vendor's code; only the members the app calls, and they do nothing.
package com.adjust.sdk;

public class Adjust {

    public static void onCreate(AdjustConfig config) {
    }

    public static void trackEvent(AdjustEvent event) {
    }

    public static void onPause() {
    }

    public static void onResume() {
    }
}
