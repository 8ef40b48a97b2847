// Stand-in written for this project: replaces the EventTracker of the com.braterix.adjust.sdk tracking
// library (not served here). Not the vendor's code; only the members the app calls, and they do nothing.
package com.braterix.adjust.sdk;

public class EventTracker {

    public static void start(TrackerConfig config) {
    }

    public static void track(TrackerEvent event) {
    }

    public static void onPause() {
    }

    public static void onResume() {
    }
}
