package com.braterix.www.sharefly.application;

import android.app.Application;
import android.content.Context;

import com.umeng.fb.example.proguard.ChatDatabase;
import com.umeng.fb.example.proguard.StatisticsManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The application: keeps the instance for code without a context, sets up the analytics and
 * marks the transfers a previous run left unfinished as failed.
 */
public class APP extends Application {
    private static APP instance;

    public static APP getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        StatisticsManager statistics = StatisticsManager.getInstance();
        statistics.initAnalytics(this);
        statistics.initAdjust(this);
        statistics.setTrackTypes(new ArrayList<>(Arrays.asList(1, 3, 4)));
        ChatDatabase.getInstance().resetUnfinishedStatus();
    }
}
