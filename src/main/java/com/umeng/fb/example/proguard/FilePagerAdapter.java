/*
 * Serves a pager's pages from the list passed in at construction: position i returns that list's
 * fragment, and the page count follows the list's size.
 */
package com.umeng.fb.example.proguard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of pages; position i shows pages.get(i).
 */
public class FilePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> pages;

    public FilePagerAdapter(FragmentManager fm, List<Fragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager asks for no items.
        return pages != null ? pages.size() : 0;
    }
}
