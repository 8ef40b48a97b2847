/*
 * Formats byte counts for display in KB or MB, and takes the last segment of a file path.
 */
package com.umeng.fb.example.proguard;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {
    public static String formatSize(long bytesSize) {
        String displayResult = null;
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        // Below 1048576 bytes the size is shown in KB with at most two decimals, so 1536 gives
        // "1.5KB" and 1048576 gives "1MB".
        if (bytesSize < 1048576) {// 1024*1024
            displayResult = decimalFormat.format(bytesSize / 1024f)
                    + "KB";
        } else {
            displayResult = decimalFormat
                    .format(bytesSize / 1048576f) + "MB";
        }
        return displayResult;
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }
}
