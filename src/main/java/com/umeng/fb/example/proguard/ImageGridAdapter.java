/*
 * Adapts image MediaItems to a sticky-header grid, grouping consecutive items that share a date
 * string into sections. getHeaderId expects positions in ascending order and builds the section
 * state as it goes: section start positions, one select-all flag per section and, on reaching the
 * last position, item counts keyed by start position. getHeaderView reads that state to show the
 * date, the count and a select-all toggle that reports its range to the SelectionListener. getView
 * loads each image through Glide into a square cell a quarter of the screen wide, dimmed and
 * marked when selected.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageGridAdapter  extends BaseAdapter implements StickyGridHeadersSimpleAdapter{
    private Context context;
    private List<MediaItem> items;
    private LayoutInflater inflater;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private int screenWidth ;
    private int sectionCount =0 ;
    private String lastKey="";
    /**
     * Start position of each section in the current pass. It is emptied whenever position 0 is
     * asked for.
     */
    private List<Integer>  headerPositions=  new ArrayList<Integer>();
    private List<Integer> groupCounts =new ArrayList<Integer>();
    /**
     * Maps a section's start position to its item count. It is replaced only when a pass reaches
     * the last position.
     */
    private HashMap<Integer,Integer> groupCountMap =new HashMap<Integer, Integer>();
    /**
     * One select-all flag per section index. The flags survive passes and are cleared only by
     * setItems.
     */
    private List<Boolean>  selectedFlags=  new ArrayList<Boolean>(); //是否已选中
    /**
     * currentItem and imageHolder are overwritten by each getView call and carry nothing between
     * calls.
     */
    private MediaItem currentItem;
    private ItemHolder imageHolder;
    private SelectionListener selectListener;
    public ImageGridAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        screenWidth = DisplayUtils.getScreenWidth(context);
    }

    /**
     * Builds section state as a side effect, so positions must be asked for in ascending order
     * from 0, where each pass starts over. A repeated key only returns the current id. A new key
     * appends a header position and, for a section not seen before, an unselected flag, then bumps
     * the id, so ids run 1, 2, 3.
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
        // Example with dates A, A, B: position 0 records header 0 and flag 0 and returns 1.
        // Position 1 returns 1. Position 2 records header 2 and flag 1, returns 2 and, being last,
        // rebuilds the counts. A later pass finds both flags present and adds none.
        if (!lastKey.equals(key)) {
            lastKey = key;
            headerPositions.add(position);
            if (selectedFlags.size() == sectionCount) selectedFlags.add(false);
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
        final HeaderHolder holder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.fragment_image_item_header, parent, false);
            holder = new HeaderHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv);
            holder.countText = (TextView) convertView.findViewById(R.id.appcount_tv);
            holder.selectText = (TextView) convertView.findViewById(R.id.app_select);
            holder.selectText.setTag(""+position);
            convertView.setTag(holder);
        }else{
            holder = (HeaderHolder) convertView.getTag();
        }
        MediaItem item =  (MediaItem) getItem(position);
        holder.title.setText(item.getDateAdded());
        // The count stays 0 until a pass has reached the last position and filled groupCountMap.
        if(groupCountMap.containsKey(position)){
            count = groupCountMap.get(position);
        }
        holder.countText.setText("("+count+")");
        // The flag is found by this position's index in headerPositions, so the position must be a
        // section start recorded in the current pass.
        final int flagIndex =  IntegerListUtils.indexOf(headerPositions,position);
        final int count_=count;

        if(selectedFlags.get(flagIndex)){
            holder.selectText.setText(context.getString(R.string.appAllNoSelcet));
        }else{
            holder.selectText.setText(context.getString(R.string.appAllSelect));
        }

        // The start position and count are captured when the header is bound. With no listener
        // set, a tap changes nothing. Otherwise the flag and label flip at once, and the listener
        // gets, for example, (2, 3, true) to select positions 2 to 4.
        holder.selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectListener !=null){
                    if(selectedFlags.get(flagIndex)){
                        holder.selectText.setText(context.getString(R.string.appAllSelect));
                        selectedFlags.set(flagIndex,false);
                        selectListener.onRangeSelected(position,count_, false);   //全不选
                    }else{
                        holder.selectText.setText(context.getString(R.string.appAllNoSelcet));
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
     * A new list resets every section to not selected. Header positions and counts are rebuilt on
     * the next pass from 0.
     */
    public void setItems(List<MediaItem> items) {
        this.items = items;
        selectedFlags.clear();
        notifyDataSetChanged();
    }

    /**
     * Called for every header id but acts only at the last position, when headerPositions is
     * complete for the pass.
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
        // Sizing happens only when a cell is inflated, and recycled cells keep it. The image is a
        // square a quarter of the screen wide, so 270 px on a 1080 px screen.
        if(convertView==null){
            imageHolder = new ItemHolder();
            convertView = View.inflate(context,
                    R.layout.fragment_image_item, null);
            imageHolder.image = (ImageView) convertView.findViewById(R.id.image);
            imageHolder.spaceText = (TextView) convertView.findViewById(R.id.tv_space);
            itemLayoutParams = (RelativeLayout.LayoutParams)imageHolder.image.getLayoutParams();
            itemLayoutParams.width = screenWidth /4;
            itemLayoutParams.height = screenWidth /4;

            imageHolder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
            convertView.setTag(imageHolder);
        }else{
            imageHolder = (ItemHolder) convertView.getTag();
        }


        currentItem = items.get(position);
        Glide.with(context)
                .load(currentItem.getPath())
                .into(imageHolder.image);


        // A selected item is drawn at 30% opacity with the select mark shown; otherwise it is
        // opaque and the mark is removed from layout.
        if(currentItem.isSelected()){
            imageHolder.image.setAlpha(0.3f);
            imageHolder.selectImage.setVisibility(View.VISIBLE);
        }else{
            imageHolder.image.setAlpha(1.0f);
            imageHolder.selectImage.setVisibility(View.GONE);
        }


        Log.e("=>yc", "tv_space list.size:" + items.size());
        // Only the last item shows the spacer text view.
        if (position == items.size()-1) {
            Log.e("=>yc", "tv_space visible position:" + position);
            imageHolder.spaceText.setVisibility(View.VISIBLE);
        } else {
            Log.e("=>yc", "tv_space gone position:" + position);
            imageHolder.spaceText.setVisibility(View.GONE);
        }

        return convertView;
    }


    private static final class ItemHolder {
        private ImageView image;
        private TextView spaceText;
        private ImageView selectImage;
    }

    protected class HeaderHolder {
        public TextView title;
        public TextView countText;
        public TextView selectText;

    }


}
