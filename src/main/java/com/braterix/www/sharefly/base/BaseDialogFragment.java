package com.braterix.www.sharefly.base;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs (support DialogFragment).
 */
public class BaseDialogFragment extends DialogFragment {
}
