/*
 * Launches ActMain the way the launcher does. It checks that the tab bar is visible and that the
 * ActIntro splash is started over the tabs.
 */
package com.melrivio.socall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsTabsWithSplashOnTop() throws Exception {
        TestPhone.server(); // tabs send requests at start: AsyncHttp's address must be the local server's
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velrania.vietnamcall");
        // The launcher intent for the app's package is what builds the activity.
        ActMain main = Robolectric.buildActivity(com.velrania.vietnamcall.ActMain.class, launch).setup().get();

        assertTrue(main.findViewById(R.id.tab_bar).isShown());
        // The splash is the first activity ActMain starts.
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(ActIntro.class.getName(), splash.getComponent().getClassName());
    }
}
