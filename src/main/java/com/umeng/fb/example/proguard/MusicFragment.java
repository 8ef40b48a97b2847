/*
 * Shows the device's audio files in a grid and tracks the user's selection. onViewCreated wires
 * the tap and range-selection listeners, sets an adapter over the current items, then starts a
 * LoadTask. The task's background step fills items from AudioLoader, and its finish step hides the
 * loading view and hands the new list to the adapter. Selection changes go to the base class
 * through notifyItemSelected and notifyItemsChanged.
 */
package com.umeng.fb.example.proguard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends BaseListFragment {

    private List<MediaItem> items;

    private MusicListAdapter adapter;

    private GridView gridView;

    private View contentView;

    public MusicFragment() {
        items = new ArrayList<MediaItem>();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        // Kept in a field so that onCreateView can return this view.
        contentView = inflater.inflate(ResourceIds.LayoutResources.fragment_music, container, false);
        return contentView;
    }

    void loadItems() {
        // LoadTask starts itself in its constructor, so creating it is the whole call.
        new LoadTask(new LoadCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish(Object result) {
                hideLoading();
                refreshAdapter();
            }

            @Override
            protected Object loadData() {
                MediaLoader loader = new AudioLoader(getActivity());
                // Replaces the items reference with the loader's list. That list is null when the
                // activity is null or the query yields no cursor. The listeners read the field on
                // each call, so they see the new list.
                items = (List<MediaItem>) loader.load();
                return items;
            }
        });
    }

    /**
     * Loading starts from onViewCreated, so load-state changes are not used here.
     */
    @Override
    protected void onLoadStateChanged(int state) {
    }

    @Override
    public void onViewCreated(View view) {
        gridView = (GridView) view.findViewById(ResourceIds.IdResources.music_gridView);
        forwardHeaderClicks(gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatisticsManager.getInstance().onEvent(getContext(),
                        "transfer_send_choose_music");
                // position is used directly as an index into items.
                MediaItem item = items.get(position);
                if (item.isSelected()) {
                    item.setSelected(false);
                } else {
                    item.setSelected(true);
                }
                // Passes the list to the adapter again so the changed selected flag is drawn.
                refreshAdapter();
                notifyItemSelected(item);

            }
        });
        // Built over the empty list from the constructor; refreshAdapter passes in the loaded list
        // afterwards.
        adapter = new MusicListAdapter(getActivity(), items);
        gridView.setAdapter(adapter);
        adapter.setSelectListener(new SelectionListener() {
            @Override
            public void onRangeSelected(int start, int count, boolean isChecked) {
                // Marks count items starting at start. For example, start 2 and count 2 set
                // indexes 2 and 3, and that slice is then reported.
                for (int i = start; i < start + count; i++) {
                    items.get(i).setSelected(isChecked);
                }
                adapter.notifyDataSetChanged();
                notifyItemsChanged(items.subList(start, start + count));
            }
        });
        loadItems();
    }

    void refreshAdapter() {
        if (adapter == null) {
            adapter = new MusicListAdapter(getActivity(), items);
            gridView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
        }
    }

    public void clearSelection() {
        // Does nothing when items is null or empty. Otherwise it unselects all items and reports
        // the whole list.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSelected(false);
            }
            adapter.setItems(items);
            notifyItemsChanged(items);
        }
    }

    /**
     * Returns contentView from createContentView, ignoring the super result.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return contentView;
    }
}
