package com.umeng.fb.example.proguard;

import com.braterix.www.sharefly.model.DataList;

import java.util.HashSet;
import java.util.Set;

public class SelectionState {

    /**
     * Member ips picked for sending. A HashSet ignores duplicates and is not thread-safe.
     */
    public static Set<String> selectedIds = new HashSet<>();
    public static DataList<MediaItem> chatList = new DataList<>();
    public static String lastSourceIp= "";
    public static String lastSourceName="";

}
