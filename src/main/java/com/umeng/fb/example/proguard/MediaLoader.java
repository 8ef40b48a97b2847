/*
 * One call loads a whole list of media entries; AudioLoader and VideoLoader return MediaItem
 * lists.
 */
package com.umeng.fb.example.proguard;

import java.util.List;

public interface MediaLoader {

    List<?> load();
}
