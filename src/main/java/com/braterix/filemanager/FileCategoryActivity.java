/*
 * Lists one folder of external storage at a time and keeps the set of ticked files while the user
 * moves between folders. onCreateView builds the list and shows the start folder. Each row tap
 * goes to onEntryClick, which either calls showDir to rebuild entries for another folder or
 * toggles the file in checkedFiles and reports the change. The adapter draws rows from entries and
 * tick marks from checkedFiles, so both must be updated before notifyDataSetChanged.
 */
package com.braterix.filemanager;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.example.proguard.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The "files" tab: browses external storage folder by folder. Tapping a folder opens it, the ".."
 * row goes up (shown only below the root), tapping a file ticks or unticks it and tells the
 * listener. Ticks are kept by path, so they survive moving between folders.
 */
public class FileCategoryActivity extends Fragment {
    private static final String PARENT_NAME = "..";

    /**
     * May be null; every report checks for it first, and ticks still change without one.
     */
    private FileViewActivity.OnFileItemCheckedListener listener;
    /**
     * Keyed by absolute path. Insertion order is kept, so clearAllSelectFile reports files in the
     * order they were ticked.
     */
    private final Map<String, FileInfo> checkedFiles = new LinkedHashMap<String, FileInfo>();
    /**
     * Rows of the shown folder in display order. A click position indexes straight into this list.
     */
    private final List<FileInfo> entries = new ArrayList<FileInfo>();
    private File rootDir;
    /**
     * The field outlives a recreated view, so the user returns to the same folder; it is null only
     * before the first view.
     */
    private File currentDir;
    private TextView pathText;
    private FileListAdapter adapter;

    public void setOnFileItemCheckedListener(FileViewActivity.OnFileItemCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_file_category, container, false);
        pathText = (TextView) rootView.findViewById(R.id.file_path);
        ListView listView = (ListView) rootView.findViewById(R.id.file_list);
        adapter = new FileListAdapter(inflater);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(entries.get(position));
            }
        });
        // Re-read on each view creation; a kept currentDir is not checked against it.
        rootDir = Environment.getExternalStorageDirectory();
        if (currentDir == null) {
            currentDir = rootDir;
        }
        showDir(currentDir);
        return rootView;
    }

    /**
     * Unticks every ticked file, reporting each removal, and refreshes the list.
     */
    public void clearAllSelectFile() {
        // Copied first so the listener callbacks run after the map is already empty.
        List<FileInfo> removed = new ArrayList<FileInfo>(checkedFiles.values());
        checkedFiles.clear();
        if (listener != null) {
            for (FileInfo info : removed) {
                listener.onFileItemRemove(info);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onEntryClick(FileInfo info) {
        if (info.isDir) {
            showDir(new File(info.filePath));
            return;
        }
        // remove returns non-null only if the path was ticked, so one call both tests and unticks.
        if (checkedFiles.remove(info.filePath) != null) {
            if (listener != null) {
                listener.onFileItemRemove(info);
            }
        } else {
            checkedFiles.put(info.filePath, info);
            if (listener != null) {
                listener.onFileItemAdd(info);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Lists dir: ".." first when below the root, then folders, then files, each by name. */
    private void showDir(File dir) {
        currentDir = dir;
        entries.clear();
        // getParentFile is null at the filesystem root, where no ".." row is possible.
        if (!dir.equals(rootDir) && dir.getParentFile() != null) {
            FileInfo up = new FileInfo();
            up.fileName = PARENT_NAME;
            up.filePath = dir.getParentFile().getAbsolutePath();
            up.isDir = true;
            entries.add(up);
        }
        List<FileInfo> folders = new ArrayList<FileInfo>();
        List<FileInfo> files = new ArrayList<FileInfo>();
        // listFiles returns null for an unreadable folder, which then shows only the ".." row, if
        // any.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                FileInfo info = new FileInfo();
                info.fileName = child.getName();
                info.filePath = child.getAbsolutePath();
                info.isDir = child.isDirectory();
                if (info.isDir) {
                    folders.add(info);
                } else {
                    // Only files get a size; folders keep 0, and the adapter shows no size for
                    // them.
                    info.fileSize = child.length();
                    files.add(info);
                }
            }
        }
        Comparator<FileInfo> byName = new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                // Case-insensitive, so "apple" sorts before "Banana"; Collections.sort is stable,
                // so equal names keep listFiles order.
                return a.fileName.compareToIgnoreCase(b.fileName);
            }
        };
        Collections.sort(folders, byName);
        Collections.sort(files, byName);
        entries.addAll(folders);
        entries.addAll(files);
        pathText.setText(dir.getAbsolutePath());
        adapter.notifyDataSetChanged();
    }

    private class FileListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        FileListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever another folder is shown.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old contents, so every field, including the tick's
            // visibility, is set on each call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_file_item, parent, false);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.image);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView size = (TextView) convertView.findViewById(R.id.size);
            ImageView check = (ImageView) convertView.findViewById(R.id.select_image);
            FileInfo info = entries.get(position);
            name.setText(info.fileName);
            if (info.isDir) {
                icon.setImageResource(R.drawable.folder_icon);
                size.setText("");
                check.setVisibility(View.GONE);
            } else {
                icon.setImageResource(R.drawable.file_icon);
                size.setText(FileUtils.formatSize(info.fileSize));
                check.setVisibility(View.VISIBLE);
                // The lookup is by path, so a file ticked on an earlier visit to this folder still
                // shows as ticked.
                check.setImageResource(checkedFiles.containsKey(info.filePath)
                        ? R.drawable.app_select : R.drawable.music_unselect);
            }
            return convertView;
        }
    }
}
