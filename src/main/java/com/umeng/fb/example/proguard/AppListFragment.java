/*
 * Lists the device's launcher apps in a grid so the user can select them, each item pointing at
 * its app's installed APK file. onViewCreated sets up the grid, its adapter and the click and
 * range-select listeners, shows the loading view and starts a background thread. That thread
 * queries the launcher activities sorted by label and builds one MediaItem per app with its label,
 * icon, APK path and size. It then posts the list through LoadHandler, which on the main thread
 * hides the loading view and copies the items into the list the adapter reads. Selection changes
 * go to the base class listener either as one item or as a list.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppListFragment extends BaseListFragment {

    private GridView gridView;
    private View contentView;
    private AppGridAdapter adapter;
    private LoadHandler loadHandler;
    /**
     * The adapter holds this same list object. The loading thread builds a new list, and the
     * loaded message puts its items into this one on the main thread before notifyDataSetChanged.
     */
    private List<MediaItem> apps = new ArrayList<MediaItem>();
    /**
     * Collects the system apps during each build so they can be appended after the user apps. It
     * is cleared at the start of every build, so a reload does not keep old entries.
     */
    private List<MediaItem> systemApps = new ArrayList<MediaItem>();
    private PackageManager packageManager;
    private Context context;
    /**
     * Message code that the loading thread sets and LoadHandler switches on.
     */
    private final int loadedWhat = 1;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_app, container, false);
        return contentView;
    }

    /**
     * Deselects every loaded app, redraws the grid and reports the whole list to the listener.
     * With no apps loaded it does nothing, not even a notify. apps only gains items through the
     * load handler, which runs after onViewCreated has created the adapter.
     */
    public void clearSelection() {
        if (apps != null && apps.size() > 0) {
            for (int i = 0; i < apps.size(); i++) {
                apps.get(i).setSelected(false);
            }
            adapter.notifyDataSetChanged();

            notifyItemsChanged(apps);
        }
    }


    @Override
    protected void onLoadStateChanged(int loadCount) {
    }


    @Override
    public void onViewCreated(View view) {
        context = getActivity();
        packageManager = context.getPackageManager();
        loadHandler = new LoadHandler(this);
        gridView = (GridView) view.findViewById(R.id.gridView);
        forwardHeaderClicks(gridView);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new AppGridAdapter(getActivity(), apps);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatisticsManager.getInstance().onEvent(getContext(), "transfer_send_choose_app");
                MediaItem item = (MediaItem) adapter.getItem(position);
                // Toggles only the tapped item, reports that item alone through
                // notifyItemSelected, then redraws so its selected look updates.
                if (item.isSelected()) {
                    item.setSelected(false);
                } else {
                    item.setSelected(true);
                }
                notifyItemSelected(item);
                adapter.notifyDataSetChanged();
            }
        });

        adapter.setSelectListener(new SelectionListener() {
            @Override
            public void onRangeSelected(int position, int count, boolean isSelected) {
                // Marks the half-open range [position, position + count). Example: position 4 and
                // count 3 set items 4, 5 and 6, and the listener receives subList(4, 7), a view
                // over those same items.
                for (int i = position; i < position + count; i++) {
                    MediaItem item = apps.get(i);
                    item.setSelected(isSelected);
                }
                adapter.notifyDataSetChanged();
                notifyItemsChanged(apps.subList(position, position + count));
            }
        });

        showLoading();
        loadAppsInBackground();
    }

    /**
     * The base class inflates through createContentView, which stores contentView, and runs
     * onViewCreated before this returns it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return contentView;
    }

    private void loadAppsInBackground() {
        new Thread() {
            public void run() {
                // Rebuilt from scratch on each load. The handler hands the new list to the main
                // thread.
                List<ResolveInfo> ris = queryLauncherActivities();
                Message msg = Message.obtain();
                msg.what = loadedWhat;
                msg.obj = buildAppItems(ris);
                // Sent through the handler so that apps and the adapter are changed on the main
                // thread, where onViewCreated created the handler.
                loadHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Returns the activities that resolve MAIN with category LAUNCHER, sorted in place by display
     * label using the platform comparator.
     */
    private List<ResolveInfo> queryLauncherActivities() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 256);
        Collections.sort(activities, new ResolveInfo.DisplayNameComparator(packageManager));
        return activities;
    }

    /**
     * Skips an activity whose package can no longer be found, whose sourceDir is null, or whose
     * APK length is 0. File.length also gives 0 for a missing file. User apps stay in label order,
     * and system apps follow them in label order. A null input gives an empty list.
     */
    private List<MediaItem> buildAppItems(List<ResolveInfo> ris) {
        List<MediaItem> items = new ArrayList<MediaItem>();
        systemApps.clear();
        if (ris == null) return items;
        int count = ris.size();
        for (int i = 0; i < count; i++) {
            ResolveInfo ri = ris.get(i);
            ApplicationInfo ai = ri.activityInfo.applicationInfo;
            MediaItem item = new MediaItem();
            // String concatenation turns the CharSequence label into a String. The item name adds
            // .apk, so the label Camera gives Camera.apk.
            String appName = "" + ri.loadLabel(packageManager);
            item.setLabel(appName);
            item.setName(appName + ".apk");
            Drawable ico = ai.loadIcon(packageManager);
            item.setThumbnail(ico);
            String apkPath = null;
            try {
                // A second lookup by package name supplies sourceDir, the installed APK's path. If
                // the package is gone, the entry is skipped.
                apkPath = packageManager.getApplicationInfo(ai.packageName, 0).sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                continue;
            }

            if (apkPath == null) continue;
            item.setPath(apkPath);
            long size = new File(apkPath).length();
            if (size > 0) {
                item.setSize(size);
                item.setType(1);
                // The two checks are complementary, so each item lands in exactly one group. If
                // the FLAG_SYSTEM bit is set, the item is flagged and goes to systemApps;
                // otherwise it goes into items.
                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    item.setFlag(true);
                    systemApps.add(item);
                }
                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    item.setFlag(false);
                    items.add(item);
                }
            }
        }
        // system apps are listed after the user-installed ones
        items.addAll(systemApps);
        return items;
    }

    /**
     * Holds the fragment weakly and drops the message once the fragment is gone or its activity is
     * missing or finishing, so a load that outlives the screen touches no views.
     */
    private class LoadHandler extends Handler {
        private WeakReference<AppListFragment> fragmentRef;

        public LoadHandler(AppListFragment fragment) {
            fragmentRef = new WeakReference<AppListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AppListFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }

            switch (msg.what) {
                case loadedWhat:
                    hideLoading();
                    apps.clear();
                    apps.addAll((List<MediaItem>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
