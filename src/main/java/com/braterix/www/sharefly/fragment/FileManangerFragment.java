package com.braterix.www.sharefly.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.shandao.www.sharefly.activity.R;
import com.umeng.fb.example.proguard.mh;
import com.umeng.fb.example.proguard.ml;
import com.umeng.fb.example.proguard.mm;
import com.umeng.fb.example.proguard.mn;
import com.umeng.fb.example.proguard.mo;
import com.umeng.fb.example.proguard.mp;
import com.umeng.fb.example.proguard.mr;
import com.umeng.fb.example.proguard.np;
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

public class FileManangerFragment extends BaseFragment implements mm.a, FileViewActivity.OnFileItemCheckedListener{
    private ml listFragment;
    private mn imageFragment;
    private mo audioFragment;
    private mp videoFragment;
    private CategoryFragment categoryFragment;
    private FileViewActivity fileViewActivity;
    private FileCategoryActivity categoryActivity;
    private SyncHorizontalScrollView tabScrollView;
    private List<Fragment> pages = new ArrayList<Fragment>();
    private ViewPager viewPager;
    private int currentPage = 0;
    private mh pagerAdapter;
    private ViewPager.OnPageChangeListener pageListener;
    private String[] categoryNames;
    private List<String> categoryList = new ArrayList<String>();
    @Override
    protected void onLazyLoad() {

    }

    /**
     * Before initViews this only stores the index, which initViews then applies to both the tab
     * strip and the pager.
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
     * Needs initViews to have run; viewPager is null before that.
     */
    public int getCurrentPage(){
        return viewPager.getCurrentItem();
    }

    public void initViews(View rootView){
        tabScrollView = (SyncHorizontalScrollView) rootView.findViewById(R.id.hs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Six pages with a limit of 5 means every page stays within range of any selected
        // position, so none is destroyed while swiping.
        viewPager.setOffscreenPageLimit(5);
        categoryFragment = new CategoryFragment();
        fileViewActivity = new FileViewActivity();
        listFragment = new ml();
        imageFragment = new mn();
        audioFragment = new mo();
        videoFragment = new mp();
        categoryActivity = new FileCategoryActivity();
        // All four pages and categoryActivity report selection changes back to this fragment.
        listFragment.a(this);
        imageFragment.a(this);
        audioFragment.a(this);
        videoFragment.a(this);
        categoryActivity.setOnFileItemCheckedListener(this);
        // The order added here is the pager position order. It should match the order of names in
        // R.array.fileCategory used for the tabs.
        pages.add(categoryFragment);
        pages.add(imageFragment);
        pages.add(audioFragment);
        pages.add(videoFragment);
        pages.add(listFragment);
        pages.add(categoryActivity);

        categoryNames = getResources().getStringArray(R.array.fileCategory);
        for (int i = 0;i < categoryNames.length;i ++){
            categoryList.add(categoryNames[i]);
        }
        tabScrollView.setup(viewPager,categoryList,4,getActivity());
        tabScrollView.setCurrentTab(currentPage);
        pagerAdapter = new mh(getFragmentManager(),pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);

        // pageListener is read on every event rather than captured here, so a listener set after
        // initViews still receives events.
        viewPager.a(new ViewPager.OnPageChangeListener(){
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
                // Keeps the tab strip in step when the page changes by swiping.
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
    public void a(final mr item) {
        if (item == null)
            return;

        mr mi = new mr();
        mi.a(item.c());
        mi.a(item.a());
        mi.a(item.f());
        mi.b(item.d());

        if (!np.b.contains(mi)) {
            if (item.e()) {
                np.b.add(mi);

            }
        } else {
            if (!item.e()) {
                np.b.remove(mi);
            }
        }
    }

    @Override
    public void a(List<mr> items) {
        if (items == null) {
            return;
        }
        int len = items.size();
        for (int i = 0; i < len; i++) {
            mr item = items.get(i);
            a(item);
        }
    }

    /**
     * Each page is checked for null because the pages are only created in initViews. Before that,
     * this does nothing.
     */
    public void clearSelection(){
        if (categoryActivity != null) {
            categoryActivity.clearAllSelectFile();
        }
        if (listFragment != null) {
            listFragment.a();
        }
        if (imageFragment != null) {
            imageFragment.f();
        }
        if (audioFragment != null) {
            audioFragment.g();
        }
        if (videoFragment != null) {
            videoFragment.g();
        }
    }

    private void updateFileSelection(FileInfo item, boolean isAdd) {
        mr mi = new mr();
        mi.a(item.fileName);
        mi.b(item.filePath);
        mi.a(item.fileSize);

        // The type comes from the lowercased extension. For example, "Song.MP3" becomes "song.mp3"
        // and gets type 3. Names with any other extension keep type 0.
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
        mi.a = type;
        if (!np.b.contains(mi)) {
            if (isAdd) {
                np.b.add(mi);
            }
            AppLogger.info("添加文件：" + mi.toString());
        } else {
            if (!isAdd) {
                np.b.remove(mi);
            }
        }

    }

    @Override
    public void onFileItemAdd(FileInfo item) {
        updateFileSelection(item, true);
    }

    @Override
    public void onFileItemRemove(FileInfo item) {
        updateFileSelection(item, false);
    }
}
