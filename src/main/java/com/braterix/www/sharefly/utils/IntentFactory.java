package com.braterix.www.sharefly.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class IntentFactory {
    /**
     * A VIEW intent for the file, typed by its extension ("*&#47;*" when unknown), that can be
     * started from any context.
     */
    public static Intent getOpenFileIntent(String path) {
        String extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase(Locale.US);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime == null) {
            mime = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), mime);
        return intent;
    }
}
