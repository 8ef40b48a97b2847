/*
 * Drives the first-run guide screen under Robolectric. It pages through the guide and checks that
 * the agree button shows only on the last page. It then checks that agreeing records a preference,
 * so that a later launch goes straight on to the main screen and closes the guide.
 */
package com.braterix.www.sharefly;

import android.content.Intent;
import android.view.View;

import com.braterix.www.sharefly.activity.GuideActivity;
import com.braterix.www.sharefly.activity.MainActivity;
import com.braterix.www.sharefly.utils.PreferenceUtils;
import com.shandao.www.sharefly.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.support.v4.view.ViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /**
     * Builds the launch intent for the app's own package, so each guide instance starts as if it
     * had been opened from the launcher.
     */
    private static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void guideShowsTwoPagesThenAgreeOpensMainAndLaterLaunchSkipsIt() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launcherIntent()).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        View agree = guide.findViewById(R.id.btn_agree);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, agree.getVisibility());

        // Index 1 is the last of the two pages; moving back to index 0 must hide the button again.
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, agree.getVisibility());
        pager.setCurrentItem(0);
        assertEquals(View.GONE, agree.getVisibility());
        pager.setCurrentItem(1);

        agree.performClick();
        // The click must store the flag before the second instance is built, because that instance
        // reads it from the same application's preferences.
        assertTrue((Boolean) PreferenceUtils.getPreference(guide, "GUIDE_WAS_SHOW", false));
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // With the flag already set, setup alone forwards to MainActivity and finishes the guide,
        // with no user action.
        ActivityController<GuideActivity> later = Robolectric.buildActivity(GuideActivity.class, launcherIntent()).setup();
        assertEquals(MainActivity.class.getName(),
                shadowOf(later.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.get().isFinishing());
    }
}
