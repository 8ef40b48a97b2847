package com.braterix.filemanager;

import android.support.v4.app.Fragment;

/**
 * File browser page holder; its listener reports files ticked and unticked in the browser.
 */
public class FileViewActivity extends Fragment {

    public interface OnFileItemCheckedListener {
        void onFileItemAdd(FileInfo item);

        void onFileItemRemove(FileInfo item);
    }
}
