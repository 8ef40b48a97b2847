/*
 * Hooks for LoadTask: onStart runs first, then loadData in the background, then onFinish with its
 * result.
 */
package com.umeng.fb.example.proguard;

public class LoadCallback {
    protected Object loadData(){
        return null;
    }
    protected void onStart(){}
    protected void onFinish(Object object){}
}
