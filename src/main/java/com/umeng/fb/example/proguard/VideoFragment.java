/*
 * Shows the device's video files in a grid and tracks the user's selection. onViewCreated wires
 * the tap and range-selection listeners and sets an adapter over the current items. It then starts
 * a LoadTask, whose background step replaces items with VideoLoader's list and whose finish step
 * hides the loading view and refreshes the adapter. Selection changes reach the base class through
 * notifyItemSelected and notifyItemsChanged.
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

public class VideoFragment extends BaseListFragment {

    private List<MediaItem> items;

    private VideoListAdapter adapter;

    private GridView gridView;

    private View contentView;

    public VideoFragment() {
        items = new ArrayList<MediaItem>();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {

        // Stored so that onCreateView can return it.
        contentView = inflater.inflate(ResourceIds.LayoutResources.fragment_video, container, false);
        return contentView;
    }

    void loadItems() {
        // LoadTask starts in its constructor, so nothing else is needed to begin loading.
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
                MediaLoader loader = new VideoLoader(getActivity());
                try {
                    // If VideoLoader throws, for example on a null activity or a missing column,
                    // the exception is printed and items keeps its previous list. On success,
                    // items becomes the loader's list, which can be null.
                    items = (List<MediaItem>) loader.load();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return items;
            }
        });
    }

    @Override
    protected void onLoadStateChanged(int state) {
    }

    @Override
    public void onViewCreated(View view) {
        gridView = (GridView) view.findViewById(ResourceIds.IdResources.gridView);
        forwardHeaderClicks(gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatisticsManager.getInstance().onEvent(getContext(),
                        "transfer_send_choose_video");

                // position indexes items directly, the same list the adapter shows.
                MediaItem item = items.get(position);
                if (item.isSelected()) {
                    item.setSelected(false);
                } else {
                    item.setSelected(true);
                }
                // Hands the list to the adapter again so that the new selected flag is drawn.
                refreshAdapter();
                notifyItemSelected(item);

            }
        });
        // Created over the constructor's empty list; refreshAdapter supplies the loaded list
        // afterwards.
        adapter = new VideoListAdapter(getActivity(), items);
        gridView.setAdapter(adapter);
        adapter.setSelectListener(new SelectionListener() {
            @Override
            public void onRangeSelected(int start, int count, boolean isChecked) {
                // Sets every index from start up to start + count - 1. For example, start 0 and
                // count 5 set indexes 0 to 4.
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
            adapter = new VideoListAdapter(getActivity(), items);
            gridView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
        }
    }

    public void clearSelection() {
        // A null or empty list is left alone. Otherwise every item is unselected and the full list
        // is reported.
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
