/*
 * Adapts video MediaItems to a sticky-header grid, splitting them into sections wherever the date
 * string differs from the previous item's. getHeaderId expects ascending positions and collects
 * the section starts, adds a select-all flag for each new section and, at the last position, has
 * updateHeaders compute per-section counts. getHeaderView displays the date, the count and a
 * select-all toggle that passes its range of positions to the SelectionListener. getView shows a
 * fixed video icon, a select image chosen by the item's state, the name and the formatted size.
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

public class VideoListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private Context context;
    private List<MediaItem> items;
    private LayoutInflater inflater;

    private int sectionCount =0 ;
    private String lastKey="";
    /**
     * Start positions of the sections found so far in the current pass. Position 0 empties it.
     */
    private List<Integer>  headerPositions=  new ArrayList<Integer>();
    private List<Integer> groupCounts =new ArrayList<Integer>();
    /**
     * One select-all flag per section number, kept across passes until setItems clears them.
     */
    private List<Boolean>  selectedFlags=  new ArrayList<Boolean>(); //是否已选中
    /**
     * Section start position to item count. It is replaced only when a pass reaches the final
     * position.
     */
    private HashMap<Integer,Integer> groupCountMap =new HashMap<Integer,Integer>();
    /**
     * currentItem and holder are reassigned by every getView call.
     */
    private MediaItem currentItem;
    private ItemHolder   holder;	//内部类
    private SelectionListener selectListener;

    public VideoListAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }
    /**
     * Mutates section state on every call. It relies on passes over positions in ascending order
     * from 0, each starting over. A new date adds one header, and one false flag for a section not
     * seen before, then returns the next id; a repeated date returns the current id.
     */
    @Override
    public long getHeaderId(int position) {
        MediaItem item = items.get(position);
        String key = item.getDateAdded();
        long  currentId=0l;
        if (position == 0) {
            // Each pass of the grid starts again at 0; the select-all flags outlive it.
            lastKey = "";
            sectionCount = 0;
            headerPositions.clear();
        }
        // Example with dates P, Q, Q, R: headers are recorded at 0, 1 and 3 with ids 1, 2, 2, 3.
        // Flags 0 to 2 are added on the first pass only. At position 3, the last, the counts for
        // the three sections are computed.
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
        int count=0;
        final HeaderHolder headerHolder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.fragment_video_item_header, parent, false);
            headerHolder = new HeaderHolder();
            headerHolder.title = (TextView) convertView.findViewById(R.id.tv);
            headerHolder.countText = (TextView) convertView.findViewById(R.id.appcount_tv);
            headerHolder.selectText = (TextView) convertView.findViewById(R.id.app_select);
            convertView.setTag(headerHolder);
        }else{
            headerHolder = (HeaderHolder) convertView.getTag();
        }

        MediaItem item =  (MediaItem) getItem(position);
        headerHolder.title.setText(item.getDateAdded());

        // Shows 0 when no count is stored for this start position, as before a pass has reached
        // the end.
        if(groupCountMap.containsKey(position)){
            count = groupCountMap.get(position);
        }
        headerHolder.countText.setText("("+count+")");



        // Maps this start position to its section number to pick the flag, so the position must be
        // among those recorded in the current pass.
        final int flagIndex =  IntegerListUtils.indexOf(headerPositions,position);
        final int count_=count;


        if(selectedFlags.get(flagIndex)){
            headerHolder.selectText.setText(context.getString(R.string.appAllNoSelcet));
        }else{
            headerHolder.selectText.setText(context.getString(R.string.appAllSelect));
        }

        // A tap flips the section's flag and label and sends the captured start and count. For
        // example, (0, 2, false) deselects positions 0 and 1. Nothing happens while no listener is
        // set.
        headerHolder.selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectListener !=null){
                    if(selectedFlags.get(flagIndex)) {
                        headerHolder.selectText.setText(context.getString(R.string.appAllSelect));
                        selectedFlags.set(flagIndex,false);
                        selectListener.onRangeSelected(position,count_, false);   //全不选
                    }else{
                        headerHolder.selectText.setText(context.getString(R.string.appAllNoSelcet));
                        selectedFlags.set(flagIndex,true);
                        selectListener.onRangeSelected(position,count_,true);   //全部选中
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
     * A new list starts every section unselected, and the next pass from 0 rebuilds the starts and
     * counts.
     */
    public void setItems(List<MediaItem> items) {
        this.items = items;
        selectedFlags.clear();
        notifyDataSetChanged();
    }

    /**
     * Skips every position except the last, where the section starts for the pass are complete.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = View.inflate(context,
                    R.layout.fragment_video_item, null);

            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.size = (TextView) convertView.findViewById(R.id.size);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // The icon is the same for every row; the select image follows the item's selected state.
        currentItem = items.get(position);


        Glide.with(context)
                .load(R.drawable.video_icon)
                .into(holder.image);


        if(currentItem.isSelected()){
            Glide.with(context)
                    .load(R.drawable.app_select)
                    .into(holder.selectImage);
        }else{
            Glide.with(context)
                    .load(R.drawable.music_unselect)
                    .into(holder.selectImage);
        }

        // The row shows the item's name and its size formatted by FileUtils.formatSize.
        holder.name.setText(currentItem.getName());
        holder.size.setText(FileUtils.formatSize(currentItem.getSize()));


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
