// Stand-in written for this project: replaces the Adjust SDK's AdjustEvent (not served here).
// Not the vendor's code; holds nothing.
package com.adjust.sdk;

public class AdjustEvent {

    public AdjustEvent(String eventToken) {
    }
}
