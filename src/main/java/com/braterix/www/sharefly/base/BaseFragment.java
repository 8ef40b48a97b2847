package com.braterix.www.sharefly.base;

import android.support.v4.app.Fragment;

/**
 * A support Fragment that loads its content lazily: onLazyLoad() runs when the page becomes
 * visible to the user and its view exists.
 */
public abstract class BaseFragment extends Fragment {

    /** Loads the page's content. */
    protected abstract void onLazyLoad();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            onLazyLoad();
        }
    }
}
