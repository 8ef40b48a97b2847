/*
 * Holds static state shared process-wide; selectedIds is the set of peer IPs checked in
 * MemberListAdapter.
 */
package com.umeng.fb.example.proguard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SelectionState {

    public static Set<String> selectedIds = new HashSet<>();
    public static ArrayList<MediaItem> chatList = new ArrayList<>();
    public static String lastSourceIp= "";
    public static String lastSourceName="";

}
