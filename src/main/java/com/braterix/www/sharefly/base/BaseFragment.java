package com.braterix.www.sharefly.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A support Fragment that loads its content lazily: onLazyLoad() runs once per view, as soon as
 * the page is visible to the user and its view exists.
 */
public abstract class BaseFragment extends Fragment {
    private boolean lazyLoaded;

    /** Loads the page's content; called once per created view. */
    protected abstract void onLazyLoad();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            lazyLoadOnce();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            lazyLoadOnce();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lazyLoaded = false;
    }

    private void lazyLoadOnce() {
        if (!lazyLoaded) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }
}
