/*
 * Backs a sticky-header grid of MediaItem apps. getHeaderId gives every item one of two ids by its
 * isFlag, and the grid groups consecutive positions with the same id under one header. For a
 * header, getHeaderView scans forward from the group's first position to count the run and check
 * whether all of it is selected. It shows the count and a select/unselect label, and on click
 * hands the range to the SelectionListener. getView draws each app's icon, label, formatted size
 * and selection mark.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

/**
 * Grid of apps under two sticky headers: installed apps (isFlag false) and system apps (isFlag
 * true). Each group must be contiguous in the list, as AppListFragment builds it. A header's
 * select-all reports its group as one range.
 */
public class AppGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private static final long HEADER_INSTALLED = 1;
    private static final long HEADER_SYSTEM = 2;

    private Context context;
    private List<MediaItem> items;
    private LayoutInflater inflater;
    /**
     * May stay null; header clicks then do nothing.
     */
    private SelectionListener selectListener;

    public AppGridAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setSelectListener(SelectionListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public long getHeaderId(int position) {
        return items.get(position).isFlag() ? HEADER_SYSTEM : HEADER_INSTALLED;
    }

    /**
     * position is the first item of the group. The label reads "select none" once every item of
     * the group is selected.
     */
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        final HeaderHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_app_item_header, parent, false);
            holder = new HeaderHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv);
            holder.countText = (TextView) convertView.findViewById(R.id.appcount_tv);
            holder.selectText = (TextView) convertView.findViewById(R.id.app_select);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        final boolean system = items.get(position).isFlag();
        // count and allSelected are fixed when the header is bound, and the click listener uses
        // these captured values. The header must be rebound, for example by notifyDataSetChanged,
        // after a selection change, or the label and the range it reports go stale. Example: items
        // 0..4 installed and all selected, 5..7 system: the header at 0 gets count 5 and
        // allSelected true.
        final int count = groupCount(position);
        final boolean allSelected = groupSelected(position, count);
        holder.title.setText(context.getString(system ? R.string.appSystem : R.string.appInstalled));
        holder.countText.setText("(" + count + ")");
        holder.selectText.setText(context.getString(allSelected ? R.string.appAllNoSelcet : R.string.appAllSelect));
        holder.selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    // Passes the opposite of allSelected, so a group with any unselected item gets
                    // selected, and a fully selected group gets cleared. In the example above the
                    // call is onRangeSelected(0, 5, false).
                    selectListener.onRangeSelected(position, count, !allSelected);
                }
            }
        });
        return convertView;
    }

    /** Number of items from start that share its header. */
    private int groupCount(int start) {
        // Stops at the first item with the other flag or at the list's end. With flags 0,0,1,1,1
        // and start 2, end reaches 5 and the count is 3.
        boolean flag = items.get(start).isFlag();
        int end = start;
        while (end < items.size() && items.get(end).isFlag() == flag) {
            end++;
        }
        return end - start;
    }

    private boolean groupSelected(int start, int count) {
        for (int i = start; i < start + count; i++) {
            if (!items.get(i).isSelected()) {
                return false;
            }
        }
        // An empty range reports false, so it is never labeled as fully selected. Ranges from
        // groupCount always hold at least the start item.
        return count > 0;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it does not stay tied to the same app when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_app_item, parent, false);
            holder = new ItemHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.size = (TextView) convertView.findViewById(R.id.size);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        MediaItem item = items.get(position);
        holder.image.setImageDrawable(item.getThumbnail());
        holder.name.setText(item.getLabel());
        holder.size.setText(FileUtils.formatSize(item.getSize()));
        holder.selectImage.setImageResource(item.isSelected() ? R.drawable.app_select : R.drawable.music_unselect);
        return convertView;
    }

    /**
     * Holders keep the row's views in the tag, so reused rows skip findViewById.
     */
    private static final class ItemHolder {
        private ImageView image;
        private TextView name;
        private TextView size;
        private ImageView selectImage;
    }

    private static final class HeaderHolder {
        private TextView title;
        private TextView countText;
        private TextView selectText;
    }
}
