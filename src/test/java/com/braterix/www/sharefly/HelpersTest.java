/*
 * Exercises the app's small helpers under Robolectric: section-size arithmetic, file size and name
 * formatting, file-type detection, a background load task, typed preferences and settings, the
 * tag-based event bus, logging, toast reuse, click debouncing and view animations. Several helpers
 * keep static state, such as the shared chat list, the logger switch, the toast and the debounce
 * clock. The teardown and the tests' own reset steps handle that state.
 */
package com.braterix.www.sharefly;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.braterix.filemanager.FileInfo;
import com.braterix.www.sharefly.fragment.FileManangerFragment;
import com.braterix.www.sharefly.model.ServerPeopleInfo;
import com.braterix.www.sharefly.utils.AnimationUtils;
import com.braterix.www.sharefly.utils.AppLogger;
import com.braterix.www.sharefly.utils.ClickDebouncer;
import com.braterix.www.sharefly.utils.EventBus;
import com.braterix.www.sharefly.utils.PreferenceUtils;
import com.braterix.www.sharefly.utils.SystemSettings;
import com.braterix.www.sharefly.utils.ToastUtils;
import com.shandao.www.sharefly.activity.R;
import com.umeng.fb.example.proguard.ChatDatabase;
import com.umeng.fb.example.proguard.DrawableLoader;
import com.umeng.fb.example.proguard.FileUtils;
import com.umeng.fb.example.proguard.IntegerListUtils;
import com.umeng.fb.example.proguard.LoadCallback;
import com.umeng.fb.example.proguard.LoadTask;
import com.umeng.fb.example.proguard.MediaItem;
import com.umeng.fb.example.proguard.SelectionState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Resets the static state the tests change: the chat list filled by the file-type test, and
     * the logger switch, which the logger test expects to be off when it starts.
     */
    @After
    public void tearDown() {
        SelectionState.chatList.clear();
        AppLogger.enabled = false;
    }

    @Test
    public void sectionSizesHoldWhenTheHeaderPassRepeatsAndFileSizesRead() {
        // Intervals are the gaps between consecutive starts plus the tail up to the total:
        // 10-0=10, 25-10=15, 40-25=15. A single start 0 with total 7 gives one interval of 7, and
        // null input gives null.
        assertEquals(Arrays.asList(10, 15, 15), IntegerListUtils.toIntervals(Arrays.asList(0, 10, 25), 40));
        assertEquals(Collections.singletonList(7), IntegerListUtils.toIntervals(Collections.singletonList(0), 7));
        assertNull(IntegerListUtils.toIntervals(null, 7));
        // The date adapters append every header again on each data change: sizes must stay right.
        List<Integer> twice = Arrays.asList(0, 2, 5, 0, 2, 5);
        // Each distinct header maps to its size: 0 to 2, 2 to 3 and 5 to 9-5=4. The repeated
        // headers must not add extra or negative sizes.
        assertEquals("{0=2, 2=3, 5=4}", IntegerListUtils.zipToMap(twice, IntegerListUtils.toIntervals(twice, 9)).toString());
        // Six keys against two sizes do not line up, so the map comes back empty rather than
        // partly filled.
        assertTrue(IntegerListUtils.zipToMap(twice, Arrays.asList(1, 2)).isEmpty());
        // The value 2 sits at index 1; 4 is not in the list and yields 0.
        assertEquals(1, IntegerListUtils.indexOf(twice, 2));
        assertEquals(0, IntegerListUtils.indexOf(twice, 4));

        // Sizes step by 1024. 1536 is 1.5 KB, 1048576 is exactly 1 MB with no trailing fraction,
        // and 2621440 is 2.5 MB.
        assertEquals("1.5KB", FileUtils.formatSize(1536));
        assertEquals("1MB", FileUtils.formatSize(1048576));
        assertEquals("2.5MB", FileUtils.formatSize(2621440));
        assertEquals("c.jpg", FileUtils.getFileName("/a/b/c.jpg"));
    }

    @Test
    public void fileTypeComesFromTheLowerCasedExtension() {
        // Each added file becomes a MediaItem in the static SelectionState.chatList, which
        // tearDown clears.
        FileManangerFragment files = new FileManangerFragment();
        for (String name : new String[]{"a.APK", "b.wav", "c.flv", "d.Gif", "e.txt", "e.txt"}) {
            FileInfo info = new FileInfo();
            info.fileName = name;
            info.filePath = "/sdcard/" + name;
            files.onFileItemAdd(info);
        }
        StringBuilder types = new StringBuilder();
        for (MediaItem item : SelectionState.chatList) {
            types.append(item.getType());
        }
        // Mixed-case extensions such as APK and Gif must give the same type as lower case. The six
        // names yield five digits, so the repeated e.txt adds no second item.
        assertEquals("13420", types.toString());
    }

    @Test
    public void loadTaskStartsLoadsInTheBackgroundAndFinishesWithTheResult() throws Exception {
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        // The task starts its work when it is constructed. Each callback records whether it ran on
        // the main thread by comparing the current looper with the main one.
        new LoadTask(new LoadCallback() {
            @Override
            protected void onStart() {
                steps.add("start " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            protected Object loadData() {
                steps.add("load " + (Looper.myLooper() == Looper.getMainLooper()));
                return "data";
            }

            @Override
            protected void onFinish(Object result) {
                steps.add("finish " + result);
            }
        });
        // Polls for up to 500 rounds of 10 ms and idles the main looper each time, so the finish
        // callback posted from the background thread gets to run.
        for (int i = 0; i < 500 && steps.size() < 3; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Arrays.asList("start true", "load false", "finish data"), steps);
    }

    @Test
    public void preferencesKeepTheirTypeAndSavedOnlineListsSaveTheirContacts() {
        // Each value is stored under a key built from itself and read back with a default of the
        // same type (an empty string for text). Equality also compares the boxed type, so 3 must
        // come back as an Integer and 7L as a Long.
        Object[] values = {"text", 3, true, 1.5f, 7L};
        for (Object value : values) {
            PreferenceUtils.putPreference(context, "key" + value, value);
            assertEquals(value, PreferenceUtils.getPreference(context, "key" + value, value instanceof String ? "" : value));
        }
        // A Double comes back as the string 2.5, and a read with a Double default yields null.
        PreferenceUtils.putPreference(context, "double", 2.5d);
        assertEquals("2.5", PreferenceUtils.getPreference(context, "double", ""));
        assertNull(PreferenceUtils.getPreference(context, "double", 2.5d));

        SystemSettings settings = new SystemSettings(context);
        // An unset setting reads as an empty string.
        assertEquals("", settings.getSetting("onLineServer"));
        String list = new ServerPeopleInfo().serializeList(Arrays.asList(new ServerPeopleInfo("127.0.0.9", "Ann", "3")));
        settings.saveSetting("onLineServer", list);
        assertEquals(list, settings.getSetting("onLineServer"));
        // Saving the online list also records each contact in the chat database, keyed by address.
        assertEquals("Ann", ChatDatabase.getInstance().getPeerInfo("127.0.0.9").name);
    }

    @Test
    public void eventBusFansOutToEveryObserverUntilUnregistered() {
        final List<String> got = new ArrayList<>();
        EventBus bus = EventBus.getInstance();
        // Both observables listen on the same tag, so one post reaches both of them.
        Observable<String> first = bus.observe("h5", String.class);
        Observable<String> second = bus.observe("h5", String.class);
        first.subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                got.add("1" + s);
            }
        });
        second.subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                got.add("2" + s);
            }
        });
        bus.post("h5", "a");
        // After the first one unregisters, b reaches only the second. Then c is posted with no
        // observer left and reaches nobody.
        bus.unregister("h5", first);
        bus.post("h5", "b");
        bus.unregister("h5", second);
        bus.post("h5", "c");
        // An observer that unregisters while a post is delivered leaves the others their event.
        final Observable<String> leaving = bus.observe("h6", String.class);
        // This observer removes itself during its own delivery of d; the observer registered after
        // it must still receive d.
        leaving.subscribe(s -> bus.unregister("h6", leaving));
        bus.observe("h6", String.class).subscribe(s -> got.add("3" + s));
        bus.post("h6", "d");
        assertEquals(Arrays.asList("1a", "2a", "2b", "3d"), got);
    }

    @Test
    public void loggerWritesOnlyWhenEnabledToastIsReusedAndRapidClicksAreCaught() throws Exception {
        // Logging is off at the start, so this message is not written.
        AppLogger.info("hidden");
        AppLogger.enabled = true;
        AppLogger.info("shown");
        AppLogger.error("failed");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("weshare");
        assertEquals(2, logs.size());
        // Each message carries the calling source file name and ends with a dash and the text.
        assertTrue(logs.get(0).msg, logs.get(0).msg.contains("HelpersTest.java") && logs.get(0).msg.endsWith(" - shown"));
        assertEquals(android.util.Log.ERROR, logs.get(1).type);

        // Clears the static toast through reflection, so the first show creates a fresh toast
        // whatever earlier tests left behind.
        Field toast = ToastUtils.class.getDeclaredField("toast");
        toast.setAccessible(true);
        toast.set(null, null);
        ToastUtils.showToast(context, "one");
        android.widget.Toast first = ShadowToast.getLatestToast();
        ToastUtils.showToast(context, "two");
        // The second call reuses the same Toast object and only replaces its text.
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals("two", ShadowToast.getTextOfLatestToast());

        // Waiting past the window makes the first check count as a fresh click, whenever the last
        // click happened.
        Thread.sleep(510);
        assertFalse(ClickDebouncer.isRapidClick());
        Thread.sleep(50);
        assertTrue(ClickDebouncer.isRapidClick());
        Thread.sleep(300);
        // Rapid checks do not restart the window. This call comes 300 ms after the previous one
        // but 350 ms after the accepted click, and the next call, 510 ms after that click, passes.
        // So the window lies between 350 and 510 ms, counted from the last accepted click.
        assertTrue(ClickDebouncer.isRapidClick());
        Thread.sleep(160);
        assertFalse(ClickDebouncer.isRapidClick());
    }

    /** Runs ms of 10 ms frames (with the choreographer paused frames come with the clock, not all at once). */
    private static void frames(int ms) {
        for (int t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void flipShowsTheHiddenViewOnlyAfterTheFirstHalfAndSlideInEndsInPlace() {
        ShadowChoreographer.setPaused(true);
        View shown = new View(context);
        View hidden = new View(context);
        AnimationUtils.flipViews(shown, hidden);
        frames(300);
        // At 300 ms the first half is still running: the hidden view stays gone, and the shown
        // view is partway round, between 10 and 80 degrees.
        assertEquals(View.GONE, hidden.getVisibility());
        assertTrue(shown.getRotationX() > 10 && shown.getRotationX() < 80);
        // By 900 ms both halves have ended: the shown view rests edge-on at 90 degrees, and the
        // hidden one is visible and flat at 0.
        frames(600);
        assertEquals(View.VISIBLE, hidden.getVisibility());
        assertEquals(90f, shown.getRotationX(), 0.01);
        assertEquals(0f, hidden.getRotationX(), 0.01);

        View sliding = new View(context);
        AnimationUtils.slideIn(sliding);
        frames(100);
        // The slide starts below the view's place, so early on the offset is positive; by 600 ms
        // it has settled at 0.
        assertTrue(sliding.getTranslationY() > 0);
        frames(500);
        assertEquals(0f, sliding.getTranslationY(), 0.01);

        // Resolves a drawable by resource id and theme; the test checks only that the result is
        // not null.
        assertNotNull(DrawableLoader.getDrawable(context.getResources(), R.drawable.app_select, context.getTheme()));
    }
}
