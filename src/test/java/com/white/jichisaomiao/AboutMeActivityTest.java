package com.white.jichisaomiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutMeActivityTest {

    @Test
    public void showsAgreementsAndGoesBackToLauncher() {
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        WebView page = about.findViewById(R.id.tv_agreement_webView);

        about.findViewById(R.id.User_agreement).performClick();
        assertEquals("file:///android_asset/yh.html", shadowOf(page).getLastLoadedUrl());
        about.findViewById(R.id.Privacy_policy).performClick();
        assertEquals("file:///android_asset/ys.html", shadowOf(page).getLastLoadedUrl());
        about.findViewById(R.id.mine_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
    }
}
