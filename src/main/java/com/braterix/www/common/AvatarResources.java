package com.braterix.www.common;

import android.os.Environment;

import com.shandao.www.sharefly.activity.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Shared constants: the avatar pictures, the file-type icons, the files this phone offers and
 * where received files go.
 */
public class AvatarResources {
    /** Avatar drawables by index; index 7 is the default avatar. */
    public static final int[] avatars = {
            R.drawable.avatar_0, R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3,
            R.drawable.avatar_4, R.drawable.avatar_5, R.drawable.avatar_6, R.drawable.avatar_7
    };

    /** File-type icon by lower-case file suffix. */
    public static final Map<String, Integer> fileIcons;

    static {
        Map<String, Integer> icons = new HashMap<>();
        icons.put("apk", R.drawable.file_apk);
        for (String suffix : new String[]{"mp3", "wav", "m4a", "aac", "ogg", "flac", "amr"}) {
            icons.put(suffix, R.drawable.file_music);
        }
        for (String suffix : new String[]{"mp4", "3gp", "avi", "mkv", "rmvb", "flv", "mov"}) {
            icons.put(suffix, R.drawable.file_video);
        }
        for (String suffix : new String[]{"jpg", "jpeg", "png", "gif", "bmp", "webp"}) {
            icons.put(suffix, R.drawable.file_image);
        }
        fileIcons = Collections.unmodifiableMap(icons);
    }

    /** The paths of the files this phone offers for download (path -> path). */
    public static final Map<String, String> sharedFiles = new ConcurrentHashMap<>();

    /** Received files go to downloadDir + suffix + "/" + name. Ends with "/". */
    public static final String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/ShareFly/";

    /** A dotted IPv4 address such as 192.168.43.1. */
    public static final Pattern IP_PATTERN = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
}
