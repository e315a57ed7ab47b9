package com.melrivio.socall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsTabsWithSplashOnTop() throws Exception {
        TestPhone.server(); // before the call tab fixes AsyncHttp's addresses for the whole run
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velrania.vietnamcall");
        ActMain main = Robolectric.buildActivity(com.velrania.vietnamcall.ActMain.class, launch).setup().get();

        assertNotNull((TabHost) main.findViewById(android.R.id.tabhost));
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(ActIntro.class.getName(), splash.getComponent().getClassName());
    }
}
