/*
 * Adapts audio MediaItems to a sticky-header grid whose sections are runs of consecutive items
 * with the same date string. getHeaderId expects ascending positions and records section starts
 * and per-section select-all flags as it goes. When a pass reaches the last position, it derives
 * each section's item count through updateHeaders. getHeaderView shows the date, the count and a
 * select-all toggle that hands its position range to the SelectionListener. getView draws a fixed
 * music icon, a select image chosen by the item's state, the name and the formatted size.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**   音频列表
 *  MusicListAdapter
 */
public class MusicListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter{
    private Context context;
    private List<MediaItem> items;
    private LayoutInflater inflater;
    private int sectionCount =0 ;
    private String lastKey="";
    /**
     * Section start positions for the current pass, cleared when position 0 is asked for.
     */
    private List<Integer>  headerPositions=  new ArrayList<Integer>();
    /**
     * Select-all flags indexed by section number. They outlive passes and are reset only by
     * setItems.
     */
    private List<Boolean>  selectedFlags=  new ArrayList<Boolean>(); //是否已选中
    private List<Integer> groupCounts =new ArrayList<Integer>();
    /**
     * Item count per section, keyed by the section's start position. It is refreshed only at the
     * end of a pass.
     */
    private HashMap<Integer,Integer> groupCountMap =new HashMap<Integer,Integer>();
    /**
     * Per-call scratch fields that getView overwrites each time.
     */
    private MediaItem currentItem;
    private ItemHolder imageHolder;	//内部类
    private SelectionListener selectListener;
    public MusicListAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }
    /**
     * Section ids come from comparing each item's date with the previous one. Each pass must
     * therefore run in ascending order from 0, where it starts over, and equal dates must be
     * adjacent. Only a changed key appends a header, and a flag for a section not seen before.
     */
    @Override
    public long getHeaderId(int position) {
        MediaItem item = items.get(position);
        String key = item.getDateAdded();
        long currentId=0l;
        if (position == 0) {
            // Each pass of the grid starts again at 0; the select-all flags outlive it.
            lastKey = "";
            sectionCount = 0;
            headerPositions.clear();
        }
        // Example with dates X, Y, Y: position 0 records header 0 and flag 0 and returns 1.
        // Position 1 records header 1 and flag 1 and returns 2. Position 2 returns 2 and, as the
        // last position, computes the counts. A second pass adds no flags because two already
        // exist.
        if (!lastKey.equals(key)) {
            lastKey = key;
            if (selectedFlags.size() == sectionCount) selectedFlags.add(false);
            headerPositions.add(position);
            updateHeaders(position);
            currentId = ++sectionCount;
        } else {
            updateHeaders(position);
            currentId = sectionCount;
        }
        return  currentId;
    }
    @Override
    public View getHeaderView(final int position, View convertView, final ViewGroup parent) {
        final HeaderHolder holder;
        int count=0;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.fragment_music_item_header, parent, false);
            holder = new HeaderHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv);
            holder.countText = (TextView) convertView.findViewById(R.id.appcount_tv);
            holder.selectText = (TextView) convertView.findViewById(R.id.app_select);
            convertView.setTag(holder);
        }else{
            holder = (HeaderHolder) convertView.getTag();
        }
        MediaItem item =  (MediaItem) getItem(position);
        holder.title.setText(item.getDateAdded());


        // Before any pass has reached the last position the map is empty or stale, and the count
        // shown falls back to 0 when the key is absent.
        if(groupCountMap.containsKey(position)){
            count = groupCountMap.get(position);
        }
        holder.countText.setText("("+count+")");
        // The section's flag index is the position's place among the recorded start positions, so
        // this must be a start position from the current pass.
        final int flagIndex =  IntegerListUtils.indexOf(headerPositions,position);
        final int count_=count;
        if(selectedFlags.get(flagIndex)){
            holder.selectText.setText(context.getString(R.string.appAllNoSelcet));
        }else{
            holder.selectText.setText(context.getString(R.string.appAllSelect));
        }

        // The captured start and count define the range. For example, a section starting at 5 with
        // 4 items reports (5, 4, ...), covering positions 5 to 8. With no listener set, the tap
        // changes neither flag nor label.
        holder.selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectListener !=null){
                    if(selectedFlags.get(flagIndex)){//全不选
                        holder.selectText.setText(context.getString(R.string.appAllSelect));
                        selectedFlags.set(flagIndex,false);
                        selectListener.onRangeSelected(position,count_, false);
                    }else{
                        holder.selectText.setText(context.getString(R.string.appAllNoSelcet));   //全部选中
                        selectedFlags.set(flagIndex,true);
                        selectListener.onRangeSelected(position,count_,true);
                    }
                }
            }
        });





        return convertView;
    }
    public void setSelectListener(SelectionListener selectListener) {
        this.selectListener = selectListener;
    }
    /**
     * Replacing the list clears all select-all flags, and the next pass from position 0 rebuilds
     * the section starts and counts.
     */
    public void setItems(List<MediaItem> items) {
        this.items = items;
        selectedFlags.clear();
        notifyDataSetChanged();
    }
    /**
     * Acts only at the last position, once the pass has recorded every section start.
     */
    void updateHeaders(int position){
        if(position == items.size()-1){
            groupCounts = IntegerListUtils.toIntervals(headerPositions,items.size());
            groupCountMap = IntegerListUtils.zipToMap(headerPositions,groupCounts);
        }
    }

    @Override
    public int getCount() {
        return items != null? items.size() : 0;
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            imageHolder = new ItemHolder();
            convertView = View.inflate(context,
                    R.layout.fragment_music_item, null);

            imageHolder.image=(ImageView)convertView.findViewById(R.id.image);
            imageHolder.name = (TextView) convertView.findViewById(R.id.name);
            imageHolder.size = (TextView) convertView.findViewById(R.id.size);
            imageHolder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
            convertView.setTag(imageHolder);
        }else{
            imageHolder = (ItemHolder) convertView.getTag();
        }
        // Every row gets the same music icon; only the select image reflects the item's state.
        currentItem = items.get(position);
        Glide.with(context)
                .load(R.drawable.music_icon)
                .into(imageHolder.image);

        if(currentItem.isSelected()){
            Glide.with(context)
                    .load(R.drawable.app_select)
                    .into(imageHolder.selectImage);
        }else{
            Glide.with(context)
                    .load(R.drawable.music_unselect)
                    .into(imageHolder.selectImage);
        }

        imageHolder.name.setText(currentItem.getName());
        // Size comes from the item and is turned into display text by FileUtils.formatSize.
        imageHolder.size.setText(FileUtils.formatSize(currentItem.getSize()));

        return convertView;
    }

    private static final class ItemHolder {
        private ImageView image;
        private TextView name;
        private TextView size;
        private ImageView selectImage;
    }
    protected class HeaderHolder {
        public TextView title;
        public TextView countText;
        public TextView selectText;

    }
}
