/*
 * Queries MediaStore external video rows, newest first, with a fixed projection. Each row with a
 * usable path and size becomes a MediaItem of type 4 carrying display name, path, size and a date
 * formatted by DateFormatter. It returns null when the query yields no cursor; otherwise it
 * returns a list, which is empty when no row is kept.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Thumbnails;
import android.provider.MediaStore.Video.VideoColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次性加载SD卡所有视频文件
 * 
 */
public class VideoLoader implements MediaLoader {

    private Context context;

    public VideoLoader(Context context) {
        this.context = context;
    }

    @Override
    public List<MediaItem> load() {
        return queryVideos();

    }

    protected List<MediaItem> queryVideos() {
        String[] thumbColumns = new String[] { Thumbnails.DATA, Thumbnails.VIDEO_ID, };
        // Must include DATA, SIZE, DATE_ADDED and DISPLAY_NAME, since those columns are read by
        // name below.
        String[] mediaColumns = new String[] { VideoColumns._ID, VideoColumns.DATA,
                VideoColumns.TITLE, VideoColumns.MIME_TYPE, VideoColumns.DISPLAY_NAME,VideoColumns.SIZE,VideoColumns.DATE_ADDED,};
        // A null context throws a NullPointerException here; VideoFragment's loadData catches it.
        Cursor c = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI,
                mediaColumns, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");

        List<MediaItem> movieList = null;
        if (c != null) {
            movieList = new ArrayList<MediaItem>();
            // moveToFirst returns false on an empty cursor, which skips the loop and leaves an
            // empty list.
            if (c.moveToFirst()) { // 数据指针移到第一条记录
                // 依次取出每条记录
                do {
                    String path = c.getString(c.getColumnIndexOrThrow(VideoColumns.DATA));
                    if (path == null || path.length() < 3) {
                        // Inside a do-while, continue jumps to the moveToNext condition, so a
                        // skipped row still advances the cursor.
                        continue;
                    }
                    long size = c.getLong(c.getColumnIndexOrThrow(VideoColumns.SIZE));
                    // Videos under five bytes are skipped. Unlike the audio filter, a file of
                    // exactly five bytes is kept.
                    if(size <5){
                        continue;
                    }
                    long dateAdded = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                    String name = c.getString(c
                            .getColumnIndexOrThrow(VideoColumns.DISPLAY_NAME));
                    MediaItem item = new MediaItem();
                    item.setName(name);
                    item.setPath(path);
                    item.setSize(size);
                    item.setType(4);
                    item.setDateAdded(DateFormatter.format(dateAdded));
                    movieList.add(item);
                } while (c.moveToNext());
            }
            c.close();
        }
        return movieList;
    }

}
