package com.umeng.fb.example.proguard;

import java.util.HashMap;

/**
 * A HashMap, used for header position to group size.
 */
public class IntMap<K, V> extends HashMap<K, V> {
}
