/*
 * Shows short toasts through one shared Toast, so a new message replaces the text of the current
 * toast instead of queuing another. The context from the first call stays in use for all later
 * toasts.
 */
package com.braterix.www.sharefly.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils
{
        private static Toast toast;

        public static void showToast(Context context, CharSequence message)
        {
                if(toast==null)
                {
                        toast=Toast.makeText(context, message, Toast.LENGTH_SHORT);
                }
                else
                {
                        toast.setText(message);
                }
                toast.show();
        }
}
