/*
 * Robolectric tests for the main activity's file pager, run against a fake media provider on
 * in-memory SQLite, files written to external storage and launchable packages registered with the
 * shadow package manager. setUp fills all three, starts MainActivity and waits until pages 1–4
 * have items. Helpers read a page's grid while skipping header and filler positions, tap items or
 * date headers, and print SelectionState.chatList, the static selection that every page shares.
 * That list is cleared before and after each test because it outlives the activity.
 */
package com.braterix.www.sharefly;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braterix.filemanager.FileCategoryActivity;
import com.braterix.filemanager.FileInfo;
import com.braterix.www.sharefly.activity.MainActivity;
import com.shandao.www.sharefly.activity.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapterWrapper;
import com.umeng.fb.example.proguard.FilePagerAdapter;
import com.umeng.fb.example.proguard.ImageGridAdapter;
import com.umeng.fb.example.proguard.MediaItem;
import com.umeng.fb.example.proguard.MusicListAdapter;
import com.umeng.fb.example.proguard.SelectionState;
import com.umeng.fb.example.proguard.VideoListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class FileTabsTest {
    /**
     * Seconds since the epoch, the unit of DATE_ADDED; DAY2 is the later one, so its items come
     * first in the newest-first pages.
     */
    private static final long DAY1 = 1600000000L, DAY2 = 1700000000L;

    /** The "media" provider: one table per kind, as MediaStore's columns. */
    public static class Media extends ContentProvider {
        /**
         * In-memory database (create(null)), so each registered provider starts with empty tables.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String kind : new String[]{"images", "audio", "video"}) {
                // Only _data, _display_name, _size and date_added are ever filled by row(); title
                // and mime_type stay null.
                db.execSQL("CREATE TABLE " + kind + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                        + " title TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return db.query(uri.getPathSegments().get(1), columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the table URI with the new row id appended, as a real provider's insert
            // does.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // Rows are never removed; 0 rows is reported.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            // Rows are never changed; 0 rows is reported.
            return 0;
        }
    }

    private ActivityController<MainActivity> main;
    private ViewPager pager;

    /**
     * Writes a file of the given number of zero bytes under external storage, creating parent
     * folders and overwriting any file already there.
     */
    private static File file(String path, int bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * Adds a store row only; no file is written. Only the DCIM images get files in setUp, so the
     * audio and video rows name paths that do not exist on disk.
     */
    private static void row(Uri table, String path, long size, long date) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, new File(Environment.getExternalStorageDirectory(), path).getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.MediaColumns.DATE_ADDED, date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** Installs a launchable package whose APK file has the given size. */
    private static void app(String pkg, String label, int bytes, boolean system) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The APK is a real file of the given size under apps/, so the apps page can read its
        // length (10 bytes for Notes, 0 for Empty).
        info.applicationInfo.sourceDir = file("apps/" + pkg + ".apk", bytes).getPath();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ResolveInfo launcher = new ResolveInfo();
        launcher.nonLocalizedLabel = label;
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        // Registering the ResolveInfo for MAIN/LAUNCHER makes the package show up as launchable,
        // with the label taken from nonLocalizedLabel.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    @Before
    public void setUp() throws Exception {
        // chatList is static and survives activities, so it is emptied before anything can tick
        // items.
        SelectionState.chatList.clear();
        // The authority "media" is the one the MediaStore URIs use, so the content resolver routes
        // their queries and inserts to this provider.
        Robolectric.setupContentProvider(Media.class, "media");
        for (String image : new String[]{"a.jpg", "b.png", "c.jpg"}) {
            file("DCIM/" + image, 10);
        }
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        row(images, "DCIM/a.jpg", 10, DAY1);
        row(images, "DCIM/b.png", 10, DAY1);
        row(images, "DCIM/c.jpg", 10, DAY2);
        row(images, "DCIM/gone.jpg", 10, DAY2);
        Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        row(audio, "Music/a.mp3", 100, DAY1);
        row(audio, "Music/b.mp3", 100, DAY2);
        row(audio, "Music/c.mp3", 100, DAY2);
        row(audio, "Music/tiny.mp3", 5, DAY2);
        Uri video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        row(video, "Movies/a.mp4", 100, DAY1);
        row(video, "Movies/b.mp4", 100, DAY2);
        row(video, "Movies/tiny.mp4", 4, DAY2);
        app("com.example.notes", "Notes", 10, false);
        app("com.example.clock", "Clock", 10, true);
        app("com.example.empty", "Empty", 0, false);
        // A file outside the media rows for the files page; its upper-case extension is still
        // ticked as type 3, like the mp3 rows.
        file("Docs/Song.MP3", 10);

        // setup() drives the activity through create, start, resume and visible, so the pager and
        // its fragments exist.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        pager = (ViewPager) main.get().findViewById(R.id.viewPager);
        // The pages load on their own threads.
        for (int i = 0; i < 500 && (items(1).isEmpty() || items(2).isEmpty() || items(3).isEmpty() || items(4).isEmpty()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private View page(int index) {
        return ((FilePagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private GridView grid(int page) {
        // The music page (2) has its own grid id; every other page uses gridView.
        return (GridView) page(page).findViewById(page == 2 ? R.id.music_gridView : R.id.gridView);
    }

    private List<MediaItem> items(int page) {
        List<MediaItem> items = new ArrayList<>();
        ListAdapter adapter = grid(page).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Null items are header and filler positions, so only real MediaItems are collected.
            if (adapter.getItem(i) != null) {
                items.add((MediaItem) adapter.getItem(i));
            }
        }
        return items;
    }

    /** Taps the item-th item of the page's grid (the grid's positions also hold headers and fillers). */
    private void tap(int page, int item) {
        GridView grid = grid(page);
        // seen counts only non-null positions, so when it equals item the adapter position i is
        // clicked; for example, with a header at 0 and the first item at 1, tap(p, 0) clicks
        // position 1.
        for (int i = 0, seen = -1; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) != null && ++seen == item) {
                grid.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the header of the page's section-th date, as the grid hands it on. */
    private void selectAll(int page, int section) {
        // Idles first so the grid has laid out its children before headers are looked for.
        ShadowLooper.idleMainLooper();
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) grid(page);
        List<View> headers = new ArrayList<>();
        // Only headers of laid-out children are found, so section indexes the on-screen headers
        // top to bottom; the class's h900dp screen height gives the grid room for them.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getHeaderAt(i) != null) {
                headers.add(grid.getHeaderAt(i));
            }
        }
        grid.performHeaderClick(headers.get(section), section);
        ShadowLooper.idleMainLooper();
    }

    /** SelectionState.chatList as "name:type ...". */
    private static String chat() {
        StringBuilder out = new StringBuilder();
        for (MediaItem item : SelectionState.chatList) {
            // Items appear in chatList order, so the string shows the order in which items were
            // ticked.
            out.append(item.getName()).append(':').append(item.getType()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void tabStripHasATabPerCategoryAndFollowsThePager() {
        // The first child of the hs view holds one TextView per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.hs)).getChildAt(0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.append(((TextView) tabs.getChildAt(i)).getText()).append(' ');
        }
        // Tab labels match the fileCategory array, in order.
        assertEquals(String.join(" ", main.get().getResources().getStringArray(R.array.fileCategory)), names.toString().trim());
        assertEquals(6, pager.getAdapter().getCount());
        // Page 5 is the files browser.
        assertTrue(((FilePagerAdapter) pager.getAdapter()).getItem(5) instanceof FileCategoryActivity);
        assertTrue(tabs.getChildAt(0).isSelected());

        pager.beginFakeDrag();
        // Dragging left by 70% of the width settles on the next page, and the strip follows.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
        // A tab click moves the pager as well, and the selection moves with it.
        tabs.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(4).isSelected() && !tabs.getChildAt(1).isSelected());
    }

    /** Lists the page, then taps item 0 twice, and toggles select-all of date 1, date 0, date 1, date 0. */
    private String pick(int page) {
        // The result reads: names | after the first tap | after the second tap | after each of the
        // four header taps.
        StringBuilder out = new StringBuilder();
        for (MediaItem item : items(page)) {
            out.append(item.getName()).append(' ');
        }
        out.append('|');
        tap(page, 0);
        out.append(chat()).append('|');
        tap(page, 0);
        out.append(chat()).append('|');
        for (int section : new int[]{1, 0, 1, 0}) {
            selectAll(page, section);
            out.append(chat()).append('|');
        }
        return out.toString();
    }

    /**
     * Page 1, traced: the DAY2 section (c.jpg) comes before DAY1 (a.jpg, b.png); tap 0 ticks c.jpg
     * as type 2 and the second tap unticks it; header 1 ticks a and b, header 0 appends c, header
     * 1 unticks a and b, and header 0 unticks c.
     */
    @Test
    public void mediaPagesListStoreRowsByDateAndTickItemsAndWholeDates() {
        // gone.jpg has no file, tiny.mp3 has 5 bytes, tiny.mp4 4: left out
        assertEquals("c.jpg a.jpg b.png |c.jpg:2||a.jpg:2 b.png:2|a.jpg:2 b.png:2 c.jpg:2|c.jpg:2||", pick(1));
        // Audio: the DAY2 section holds b and c, DAY1 holds a; header 1 ticks a, header 0 adds b
        // and c, then header 1 and header 0 untick them again. Video runs the same way with type
        // 4.
        assertEquals("b.mp3 c.mp3 a.mp3 |b.mp3:3||a.mp3:3|a.mp3:3 b.mp3:3 c.mp3:3|b.mp3:3 c.mp3:3||", pick(2));
        assertEquals("b.mp4 a.mp4 |b.mp4:4||a.mp4:4|a.mp4:4 b.mp4:4|b.mp4:4||", pick(3));
    }

    /**
     * Sections here are non-system apps (Notes and the app itself) and then system ones (Clock);
     * header 1 ticks Clock, header 0 adds the other two, and every item has type 1.
     */
    @Test
    public void appsPageListsInstalledAppsBeforeSystemOnesAsTheirApks() {
        // Empty's APK has 0 bytes: left out; ShareFly is the app itself
        assertEquals("Notes.apk ShareFly.apk Clock.apk |Notes.apk:1||Clock.apk:1"
                + "|Clock.apk:1 Notes.apk:1 ShareFly.apk:1|Notes.apk:1 ShareFly.apk:1||", pick(4));
        // The item's path is the package's sourceDir, and its size is the APK file's byte count.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "apps/com.example.notes.apk").getPath(),
                items(4).get(0).getPath());
        assertEquals(10, items(4).get(0).getSize());
    }

    @Test
    public void appsPageMadeAgainShowsLoadingThenTheSameApps() throws Exception {
        // Detaching and attaching rebuilds the apps page's view, which shows the loading view
        // again.
        Fragment apps = ((FilePagerAdapter) pager.getAdapter()).getItem(4);
        MediaItem first = items(4).get(0);
        apps.getFragmentManager().beginTransaction().detach(apps).commitNow();
        apps.getFragmentManager().beginTransaction().attach(apps).commitNow();
        View loading = page(4).findViewById(R.id.loading_rel);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The load runs on its own thread; the shown list changes only once the main thread takes it.
        Thread.sleep(500);
        // The main looper has not been idled, so the adapter still holds the very same first item
        // object.
        assertSame(first, items(4).get(0));
        // Up to 500 rounds of 10 ms, stepping the main looper until the loading view hides.
        for (int i = 0; i < 500 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Notes.apk ShareFly.apk Clock.apk", items(4).stream().map(MediaItem::getName).collect(Collectors.joining(" ")));
    }

    /**
     * Three items dated 2020-02-02, 2020-01-01, 2020-01-01; the wrapper is built first, then the
     * newest is removed and the adapter notified, so header 0 must now be 2020-01-01 with a count
     * of 2. This is checked for each of the three adapter kinds.
     */
    @Test
    public void dateHeadersCountTheirItemsAfterTheNewestDateIsGone() {
        for (int kind = 0; kind < 3; kind++) {
            List<MediaItem> items = new ArrayList<>();
            for (String date : new String[]{"2020-02-02", "2020-01-01", "2020-01-01"}) {
                MediaItem item = new MediaItem();
                item.setDateAdded(date);
                items.add(item);
            }
            BaseAdapter adapter = kind == 0 ? new ImageGridAdapter(main.get(), items)
                    : kind == 1 ? new MusicListAdapter(main.get(), items) : new VideoListAdapter(main.get(), items);
            StickyGridHeadersSimpleAdapterWrapper grid = new StickyGridHeadersSimpleAdapterWrapper((StickyGridHeadersSimpleAdapter) adapter);
            items.remove(0);
            adapter.notifyDataSetChanged();
            // grid(1) only serves as the parent for inflating the header.
            View header = grid.getHeaderView(0, null, grid(1));
            assertEquals("(2)", ((TextView) header.findViewById(R.id.appcount_tv)).getText().toString());
        }
    }

    private ListView files() {
        // Page 5's file list.
        return (ListView) page(5).findViewById(R.id.file_list);
    }

    private String listed() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < files().getCount(); i++) {
            out.append(((FileInfo) files().getItemAtPosition(i)).fileName).append(' ');
        }
        return out.toString().trim();
    }

    private void open(String name) {
        // The position is the name's index in listed(), which splits on spaces, so names with
        // spaces cannot be opened this way; an unknown name gives -1.
        int position = Arrays.asList(listed().split(" ")).indexOf(name);
        files().performItemClick(null, position, position);
    }

    @Test
    public void filesPageBrowsesStorageAndTicksFilesWithTheirType() {
        // The storage root shows only the folders setUp wrote files into: apps, DCIM and Docs.
        // Music and Movies never get files.
        assertEquals("apps DCIM Docs", listed());
        open("Docs");
        // A subfolder lists ".." first; opening it goes back up.
        assertEquals(".. Song.MP3", listed());
        open("Song.MP3");
        // Opening a file ticks it as type 3 with its real size of 10 bytes; opening it again
        // unticks it.
        assertEquals("Song.MP3:3", chat());
        assertEquals(10, SelectionState.chatList.get(0).getSize());
        open("Song.MP3");
        assertEquals("", chat());
        open("..");
        assertEquals("apps DCIM Docs", listed());
    }

    @Test
    public void clearSelectionUnticksEveryPage() {
        for (int page = 1; page <= 4; page++) {
            selectAll(page, 0);
        }
        open("Docs");
        open("Song.MP3");
        assertEquals(7, SelectionState.chatList.size());

        // Clearing must empty chatList and untick the items on every media page, not only the
        // list.
        main.get().getFileManangerFragment().clearSelection();
        assertEquals("", chat());
        for (int page = 1; page <= 4; page++) {
            for (MediaItem item : items(page)) {
                assertFalse(item.getName(), item.isSelected());
            }
        }
        // Ticking still works after the clear.
        open("Song.MP3");
        assertEquals("Song.MP3:3", chat());
    }

    @Test
    public void pagesComeBackOnceWhenTheFileAreaIsMadeAgain() {
        FragmentManager fragments = main.get().getSupportFragmentManager();
        Fragment files = fragments.findFragmentById(R.id.file_container);
        fragments.beginTransaction().detach(files).commitNow();
        fragments.beginTransaction().attach(files).commitNow();
        ShadowLooper.idleMainLooper();
        pager = (ViewPager) main.get().findViewById(R.id.viewPager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, ((ViewGroup) ((ViewGroup) main.get().findViewById(R.id.hs)).getChildAt(0)).getChildCount());
        assertEquals(6, pager.getChildCount());
    }

    @After
    public void tearDown() {
        // Destroys the activity and empties the static selection so the next test starts clean.
        main.destroy();
        SelectionState.chatList.clear();
    }
}
