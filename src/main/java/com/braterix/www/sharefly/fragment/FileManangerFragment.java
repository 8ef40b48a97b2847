/*
 * Hosts a tabbed file browser: a ViewPager with six pages kept in step with a horizontal tab
 * strip, whose selection events become entries in the shared SelectionState.chatList. The four
 * media pages report MediaItem selections through onItemSelected and onItemsChanged. The
 * categoryActivity page instead reports FileInfo add and remove events, which updateFileSelection
 * converts to MediaItem with a type taken from the file extension. Page-change events go to an
 * optional outside listener and also move the tab highlight.
 */
package com.braterix.www.sharefly.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.shandao.www.sharefly.activity.R;
import com.umeng.fb.example.proguard.AppListFragment;
import com.umeng.fb.example.proguard.BaseListFragment;
import com.umeng.fb.example.proguard.FilePagerAdapter;
import com.umeng.fb.example.proguard.ImageFragment;
import com.umeng.fb.example.proguard.MediaItem;
import com.umeng.fb.example.proguard.MusicFragment;
import com.umeng.fb.example.proguard.SelectionState;
import com.umeng.fb.example.proguard.VideoFragment;
import com.braterix.filemanager.FileCategoryActivity;
import com.braterix.filemanager.FileInfo;
import com.braterix.filemanager.FileViewActivity;
import com.braterix.files.view.SyncHorizontalScrollView;
import com.braterix.www.sharefly.base.BaseFragment;
import com.braterix.www.sharefly.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件管理界面的fragment
 */

public class FileManangerFragment extends BaseFragment implements BaseListFragment.OnItemSelectListener, FileViewActivity.OnFileItemCheckedListener{
    private AppListFragment listFragment;
    private ImageFragment imageFragment;
    private MusicFragment audioFragment;
    private VideoFragment videoFragment;
    private CategoryFragment categoryFragment;
    private FileViewActivity fileViewActivity;
    private FileCategoryActivity categoryActivity;
    private SyncHorizontalScrollView tabScrollView;
    private List<Fragment> pages = new ArrayList<Fragment>();
    private ViewPager viewPager;
    /**
     * Page to show; it may be set before the view exists, and initViews then applies it to both
     * the tab strip and the pager.
     */
    private int currentPage = 0;
    private FilePagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageListener;
    private String[] categoryNames;
    private List<String> categoryList = new ArrayList<String>();
    @Override
    protected void onLazyLoad() {

    }

    /**
     * Stores the page and moves the pager at once if it already exists; otherwise the value waits
     * for initViews.
     */
    public void setCurrentPage(int page){
        currentPage = page;
        if (viewPager != null){
            viewPager.setCurrentItem(currentPage);
        }
    }

    public void setPageListener(ViewPager.OnPageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Reads the pager directly, so this works only after onCreateView has run initViews.
     */
    public int getCurrentPage(){
        return viewPager.getCurrentItem();
    }

    public void initViews(View rootView){
        tabScrollView = (SyncHorizontalScrollView) rootView.findViewById(R.id.hs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // With six pages, a limit of 5 on each side keeps every page other than the visible one
        // alive, so switching tabs does not recreate child fragments or lose their selections.
        viewPager.setOffscreenPageLimit(5);
        categoryFragment = new CategoryFragment();
        fileViewActivity = new FileViewActivity();
        listFragment = new AppListFragment();
        imageFragment = new ImageFragment();
        audioFragment = new MusicFragment();
        videoFragment = new VideoFragment();
        categoryActivity = new FileCategoryActivity();
        // This fragment receives the selection callbacks of the four media pages; the
        // file-category page uses a separate FileInfo listener.
        listFragment.setListener(this);
        imageFragment.setListener(this);
        audioFragment.setListener(this);
        videoFragment.setListener(this);
        categoryActivity.setOnFileItemCheckedListener(this);
        // Clearing first keeps the list at six entries if initViews runs again on a recreated
        // view; the add order fixes each page's pager index, for example images at 1 and
        // categoryActivity at 5.
        pages.clear();
        pages.add(categoryFragment);
        pages.add(imageFragment);
        pages.add(audioFragment);
        pages.add(videoFragment);
        pages.add(listFragment);
        pages.add(categoryActivity);

        categoryNames = getResources().getStringArray(R.array.fileCategory);
        // Cleared for the same reason as pages, so a second initViews does not duplicate tab
        // names.
        categoryList.clear();
        for (int i = 0;i < categoryNames.length;i ++){
            categoryList.add(categoryNames[i]);
        }
        tabScrollView.setup(viewPager,categoryList,4,getActivity());
        // Tab strip and pager both start at currentPage, so a page chosen with setCurrentPage
        // before the view existed takes effect here.
        tabScrollView.setCurrentTab(currentPage);
        pagerAdapter = new FilePagerAdapter(getChildFragmentManager(),pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);

        // Forwards every pager callback to pageListener when one is set; on selection it also
        // moves the tab highlight, so swiping the pager keeps the tabs in step.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null){
                    pageListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                if (pageListener != null){
                    pageListener.onPageScrolled(position,positionOffset,positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageListener != null){
                    pageListener.onPageSelected(position);
                }
                tabScrollView.setCurrentTab(position);
            }
        });
    }

    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_file_manager, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onItemSelected(final MediaItem item) {
        if (item == null)
            return;

        // The list stores a fresh copy holding only name, type, size and path; contains and remove
        // compare with MediaItem.equals, so whether the copy matches an earlier entry depends on
        // how that class defines equality.
        MediaItem mediaItem = new MediaItem();
        mediaItem.setName(item.getName());
        mediaItem.setType(item.getType());
        mediaItem.setSize(item.getSize());
        mediaItem.setPath(item.getPath());

        // Adds only when the item is absent and selected, and removes only when it is present and
        // deselected; a repeated select or deselect event changes nothing, so the list gets no
        // duplicates.
        if (!SelectionState.chatList.contains(mediaItem)) {
            if (item.isSelected()) {
                SelectionState.chatList.add(mediaItem);

            }
        } else {
            if (!item.isSelected()) {
                SelectionState.chatList.remove(mediaItem);
            }
        }
    }

    @Override
    public void onItemsChanged(List<MediaItem> items) {
        if (items == null) {
            return;
        }
        // Each item goes through onItemSelected, so a batch follows the same add and remove rules
        // one item at a time, and null entries are skipped there.
        int len = items.size();
        for (int i = 0; i < len; i++) {
            MediaItem item = items.get(i);
            onItemSelected(item);
        }
    }

    /**
     * Each page clears its own selection state; this method itself does not modify
     * SelectionState.chatList.
     */
    public void clearSelection(){
        if (categoryActivity != null) {
            categoryActivity.clearAllSelectFile();
        }
        if (listFragment != null) {
            listFragment.clearSelection();
        }
        if (imageFragment != null) {
            imageFragment.clearSelection();
        }
        if (audioFragment != null) {
            audioFragment.clearSelection();
        }
        if (videoFragment != null) {
            videoFragment.clearSelection();
        }
    }

    /**
     * Turns a FileInfo into a MediaItem and applies the same add-if-absent and remove-if-present
     * rule as onItemSelected, with isAdd taking the place of the selected flag.
     */
    private void updateFileSelection(FileInfo item, boolean isAdd) {
        MediaItem mediaItem = new MediaItem();
        mediaItem.setName(item.fileName);
        mediaItem.setPath(item.filePath);
        mediaItem.setSize(item.fileSize);

        // Type codes come from the lower-cased extension: .apk gives 1, .jpg/.gif/.png give 2,
        // .mp3/.wma/.wav give 3, .avi/.mp4/.rmvb/.flv give 4, and anything else stays 0. For
        // example "Song.MP3" becomes "song.mp3" and gets type 3.
        int type = 0;
        String name = item.fileName.toLowerCase();
        if (name.endsWith(".apk")) {
            type = 1;
        } else if (name.endsWith(".mp3") || name.endsWith(".wma") || name.endsWith(".wav")) {
            type = 3;
        } else if (name.endsWith(".avi") || name.endsWith(".mp4") || name.endsWith(".rmvb") || name.endsWith(".flv")) {
            type = 4;
        } else if (name.endsWith(".jpg") || name.endsWith(".gif") || name.endsWith(".png")) {
            type = 2;
        }
        mediaItem.type = type;
        if (!SelectionState.chatList.contains(mediaItem)) {
            if (isAdd) {
                SelectionState.chatList.add(mediaItem);
            }
            AppLogger.info("添加文件：" + mediaItem.toString());
        } else {
            if (!isAdd) {
                SelectionState.chatList.remove(mediaItem);
            }
        }

    }

    /**
     * Both FileInfo callbacks come from categoryActivity, which was registered in initViews.
     */
    @Override
    public void onFileItemAdd(FileInfo item) {
        updateFileSelection(item, true);
    }

    @Override
    public void onFileItemRemove(FileInfo item) {
        updateFileSelection(item, false);
    }
}
