package com.braterix.files.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shandao.www.sharefly.activity.R;

import java.util.List;

/**
 * Tab strip above a ViewPager: one tab per page name, visibleCount tabs fit the screen width.
 * Tapping a tab selects its page; the owner calls setCurrentTab when the page changes.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
    private LinearLayout tabContainer;
    private int tabWidth;

    public SyncHorizontalScrollView(Context context) {
        super(context);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the tabs, replacing any built before. Tab i shows names.get(i) and selects page i.
     */
    public void setup(final ViewPager pager, List<String> names, int visibleCount, Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        tabWidth = dm.widthPixels / visibleCount;

        setHorizontalScrollBarEnabled(false);
        removeAllViews();
        tabContainer = new LinearLayout(activity);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        for (int i = 0; i < names.size(); i++) {
            TextView tab = new TextView(activity);
            tab.setText(names.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            tabContainer.addView(tab, new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        setCurrentTab(pager.getCurrentItem());
    }

    /**
     * Marks tab index as selected, the others plain, and scrolls it towards the middle of the strip.
     */
    public void setCurrentTab(int index) {
        if (tabContainer == null) {
            return;
        }
        Context context = getContext();
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabContainer.getChildAt(i);
            boolean selected = i == index;
            tab.setSelected(selected);
            tab.setTextColor(ContextCompat.getColor(context, selected ? R.color.tab_text_selected : R.color.tab_text));
            tab.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.tab_bg_selected : R.color.tab_bg));
        }
        final int left = index * tabWidth;
        // Posted so the scroll also works before the first layout.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(Math.max(0, left - (getWidth() - tabWidth) / 2), 0);
            }
        });
    }
}
