/*
 * Queries the MediaStore external audio table, newest first, and turns each usable row into a
 * MediaItem of type 3 carrying path, display name, size and a date formatted by DateFormatter. It
 * returns null when context is null or the query yields no cursor; otherwise it returns a list,
 * which is empty when no row passes the filters.
 */
package com.umeng.fb.example.proguard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次性加载SD卡所有音频文件.
 * 
 */
public class AudioLoader implements MediaLoader {

    private Context context;

    public AudioLoader(Context context) {
        this.context = context;
    }

    @Override
    public List<MediaItem> load() {
        Cursor c = null;
        List<MediaItem> items = null;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            // A null projection asks for every column. The DESC order on DATE_ADDED, which
            // MediaStore stores in seconds, puts the most recently added files first.
            c = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    MediaStore.Audio.Media.DATE_ADDED + " DESC");
            if (c != null) {
                items = new ArrayList<MediaItem>();
                while (c.moveToNext()) {
                    String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    // Rows with no path, or a path shorter than three characters, are skipped
                    // before any other column is read.
                    if (path == null || path.length() < 3) {
                        continue;
                    }
                    long size = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    // Files of five bytes or less are dropped, so a 5-byte entry is skipped and a
                    // 6-byte one is kept.
                    if(size <= 5){
                        continue;
                    }
                    // 源文件名
                    String name = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    long dateAdded = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                    MediaItem item = new MediaItem();
                    item.setType(3);
                    item.setPath(path);
                    item.setName(name);
                    item.setSize(size);
                    item.setDateAdded(DateFormatter.format(dateAdded));
                    items.add(item);
                }
                c.close();
            }
        }
        return items;
    }

}
