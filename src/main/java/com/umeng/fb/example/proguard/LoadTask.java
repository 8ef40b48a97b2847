/*
 * Runs a LoadCallback as an AsyncTask. onPreExecute calls onStart, doInBackground calls loadData
 * off the main thread, and onPostExecute passes the result to onFinish on the main thread. A null
 * callback makes every step a no-op.
 */
package com.umeng.fb.example.proguard;

import android.os.AsyncTask;

public class LoadTask extends AsyncTask<String, String, Object> {
    private LoadCallback callback = null;

    public LoadTask(LoadCallback callback) {
        this.callback = callback;
        // The task starts as soon as it is constructed, so callers only create it. Calling execute
        // again on the same instance would throw.
        execute("");
    }

    protected Object loadInBackground(String ... params) {
        if (callback != null) {
            return callback.loadData();
        }
        return null;
    }

    protected void updateProgress(String... progress){
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        updateProgress(progress);
    }

    @Override
    protected Object doInBackground(String... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) {
            callback.onFinish(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onStart();
        }
    }

}
