package com.white.jichisaomiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int storedCount() {
        return app.getSharedPreferences("count", Context.MODE_PRIVATE).getInt("count", -1);
    }

    @Test
    public void launchOpensSplashScreenAndStoresOpenCount() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(1, storedCount());
        Intent[] started = new Intent[1];
        assertTrue(Idle.until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 3000));
        assertEquals(SplashScreen.class.getName(), started[0].getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("onPageStart ht_MainScreen")));
    }

    @Test
    public void thirdOpenWrapsCountToZeroAndBackKeyKeepsScreen() {
        app.getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", 2).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(0, storedCount());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
