/*
 * Shows device images in a grid and tracks which ones the user selects. When the load state
 * becomes 1, an AsyncQueryHandler queries MediaStore images newest first. onQueryComplete keeps
 * rows whose files exist and end in .jpg, .png or .jpeg, builds MediaItems of type 2, and posts
 * them to ResultHandler. ResultHandler refills the shared items list and refreshes the adapter.
 * Taps and range selections both flip selected flags on that same list, then report the change
 * through notifyItemSelected or notifyItemsChanged. handler and gridView are set in onViewCreated
 * and are used when results arrive.
 */
package com.umeng.fb.example.proguard;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageFragment extends BaseListFragment {
    /**
     * The reference is assigned only in the constructor; afterwards ResultHandler clears and
     * refills it in place, and every listener reads it.
     */
    private List<MediaItem> items;

    private ImageGridAdapter adapter;
    private GridView gridView;
    private ResultHandler handler;
    private ImageQueryHandler queryHandler;
    /**
     * Set by ImageQueryHandler on the result message and matched by ResultHandler. Because it is a
     * final field with a constant value, it can serve as a case label.
     */
    private final int queryMessageWhat = 101;

    private View contentView;

    public ImageFragment() {
        items = new ArrayList<MediaItem>();
    }

    private void queryImages() {
        // Created on the first query and reused by every later one.
        if (queryHandler == null) {
            queryHandler = new ImageQueryHandler(getActivity());
        }
        showLoading();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] project = new String[] { MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED };
        String selection = null;
        String[] selectionArgs = null; // 查询条件
        // Token 1 and a null cookie go with the query, and the cursor arrives in onQueryComplete.
        queryHandler.startQuery(1, null, uri, project, selection, selectionArgs,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourceIds.LayoutResources.fragment_image, container, false);

        return contentView;
    }

    /**
     * Builds the adapter on first use; otherwise it hands the refilled list to the existing one.
     */
    void updateAdapter() {
        if (adapter == null) {
            adapter = new ImageGridAdapter(getActivity(), items);
            gridView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
        }
    }

    @Override
    protected void onLoadStateChanged(int state) {
        // Only state 1 starts an image query; every other state is ignored here.
        if (state == 1) {
            queryImages();
        }
    }

    @Override
    public void onViewCreated(View view) {
        gridView = (GridView) view.findViewById(ResourceIds.IdResources.gridView);
        forwardHeaderClicks(gridView);
        handler = new ResultHandler(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatisticsManager.getInstance().onEvent(getContext(), "transfer_send_choose_image");
                // position is used directly as an index into items, the list the adapter was built
                // from.
                MediaItem item = items.get(position);
                if (item.isSelected()) {
                    item.setSelected(false);
                } else {
                    item.setSelected(true);
                }
                adapter.notifyDataSetChanged();
                notifyItemSelected(item);
            }
        });
        // Each time the view is created a new adapter is set over items, so a later updateAdapter
        // only calls setItems.
        adapter = new ImageGridAdapter(getActivity(), items);
        gridView.setAdapter(adapter);
        adapter.setSelectListener(new SelectionListener() {
            @Override
            public void onRangeSelected(int start, int count, boolean isChecked) {
                // Marks count items starting at start, then reports that same slice. For example,
                // start 4 and count 3 set indexes 4, 5 and 6.
                for (int i = start; i < start + count; i++) {
                    items.get(i).setSelected(isChecked);
                }
                adapter.notifyDataSetChanged();
                notifyItemsChanged(items.subList(start, start + count));
            }
        });
    }

    public void clearSelection() {
        // Does nothing when there are no items. Otherwise it unselects every item, pushes the list
        // to the adapter and reports the whole list as changed.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSelected(false);
            }
            adapter.setItems(items);
            notifyItemsChanged(items);
        }
    }

    /**
     * Keeps only a weak reference to the fragment. A result is dropped once the fragment is
     * collected, or when its activity is null or finishing, so a late query does not touch a UI
     * that is gone.
     */
    private class ResultHandler extends Handler {

        private WeakReference<ImageFragment> fragmentRef;

        public ResultHandler(ImageFragment fragment) {
            fragmentRef = new WeakReference<ImageFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ImageFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null
                    || fragment.getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case queryMessageWhat:
                    items.clear();
                    // The cast matches what onQueryComplete posts, an ArrayList of MediaItem,
                    // which is empty when nothing matched.
                    items.addAll((ArrayList<MediaItem>) msg.obj);
                    hideLoading();
                    updateAdapter();
                    break;
            }
        }
    }

    private class ImageQueryHandler extends AsyncQueryHandler {

        public ImageQueryHandler(Context context) {
            super(context.getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            List<MediaItem> mItems = new ArrayList<MediaItem>();
            if (cursor != null) {
                cursor.moveToFirst(); // 移动到第一个
                // Walks every row from the first. On an empty cursor, moveToFirst fails and
                // isAfterLast is already true, so no items are built.
                while (cursor.isAfterLast() == false) {
                    String fileName = cursor.getString(0);
                    // Only lower-case endings match, so "a.JPG" is skipped.
                    if (fileName.endsWith(".jpg") || fileName.endsWith(".png")
                            || fileName.endsWith(".jpeg")) {
                        File f = new File(fileName);
                        // Rows whose file no longer exists are skipped. The size comes from the
                        // file on disk, not from the table.
                        if (f.exists()) {
                            MediaItem item = new MediaItem();
                            item.setPath(fileName);
                            item.setSize(f.length());
                            item.setName(FileUtils.getFileName(fileName));
                            item.setType(2);
                            item.setDateAdded(DateFormatter.format(cursor.getLong(cursor
                                    .getColumnIndex(MediaStore.Images.Media.DATE_ADDED))));
                            // MediaItem equality uses only the path, so a path that appears in
                            // several rows is added once.
                            if (!mItems.contains(item)) {
                                mItems.add(item);
                            }
                        }
                    }

                    cursor.moveToNext(); // 移动到下一个
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            // The message is sent even when the cursor is null, so the loading view is still
            // hidden, with an empty list.
            Message msg = Message.obtain();
            msg.what = queryMessageWhat;
            msg.obj = mItems;
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns contentView, the view set in createContentView. The return value of super.onCreateView
     * is not used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return contentView;
    }
}
