/*
 * Shows a first-run guide: full-screen images paged in a ViewPager, with an agree button that
 * appears only on the last page. onCreate binds the views and builds the pages, then checks the
 * stored GUIDE_WAS_SHOW flag. If the flag is set, it opens MainActivity and finishes at once.
 * Tapping agree stores the flag and opens MainActivity. onPause finishes the activity, so leaving
 * it by any path ends it.
 */
package com.braterix.www.sharefly.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.shandao.www.sharefly.activity.R;
import com.braterix.www.sharefly.utils.PreferenceUtils;

import java.util.ArrayList;

public class GuideActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    /**
     * Pages follow this array's order, and the last entry is the page that reveals the agree
     * button.
     */
    private static final int[] guideImages = {
            R.mipmap.guide1,
            R.mipmap.guide2,
    };
    @Bind(R.id.vp_guide)
    ViewPager vpGuide;
    @Bind(R.id.btn_agree)
    Button btnAgree;
    /**
     * Shared with pagerAdapter by reference, so the ImageViews added in the loop below are the
     * adapter's pages. The adapter is attached to the pager only after the loop has filled the
     * list.
     */
    private ArrayList<ImageView> pageViews;
    private ImagePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Must run before initViews, which reads the bound vpGuide and btnAgree.
        ButterKnife.bind(this);
        initViews();
        // false is passed as the value for an unset key, and the cast expects a Boolean to be
        // stored under this key.
        boolean guideWasShown = (boolean) PreferenceUtils.getPreference(this, "GUIDE_WAS_SHOW", false);
        if (guideWasShown) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause ends the guide, including the pause caused by onBtnAgree starting
        // MainActivity.
        finish();
    }

    @OnClick(R.id.btn_agree)
    public void onBtnAgree(View view) {
        // The flag is stored before leaving, so the next onCreate skips straight to MainActivity.
        PreferenceUtils.putPreference(this, "GUIDE_WAS_SHOW", true);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void initViews() {
        // Hidden at start because with two images page 0 is not the last page. onPageSelected runs
        // only when the page changes, so it never sets this initial state.
        btnAgree.setVisibility(View.GONE);
        pageViews = new ArrayList<>();
        pagerAdapter = new ImagePagerAdapter(pageViews);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        ImageView imageview;
        for (int i = 0; i < guideImages.length; i++) {
            imageview = new ImageView(this);
            imageview.setLayoutParams(params);
            imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            imageview.setImageResource(guideImages[i]);
            pageViews.add(imageview);
        }
        vpGuide.setAdapter(pagerAdapter);
        // Lets onPageSelected show the button on the last index, which is 1 for two images, and
        // hide it elsewhere.
        vpGuide.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The agree button only shows on the last guide page
        if (position == pageViews.size() - 1) {
            btnAgree.setVisibility(View.VISIBLE);
        } else {
            btnAgree.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Each page is one of the prebuilt ImageViews. instantiateItem returns the view itself as the
     * page key, which is why isViewFromObject compares by identity.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<ImageView> views;

        public ImagePagerAdapter(ArrayList<ImageView> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return views != null ? views.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Adds the stored view at index 0 of the pager and hands it back. destroyItem removes the
         * same instance, so pages are reused, not recreated.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }
    }
}
