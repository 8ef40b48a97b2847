// Stand-in written for this project: replaces the TrackerEvent of the com.braterix.adjust.sdk tracking
// library (not served here). Not the vendor's code; holds nothing.
package com.braterix.adjust.sdk;

public class TrackerEvent {

    public TrackerEvent(String eventToken) {
    }
}
