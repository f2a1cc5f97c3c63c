package com.white.jichisaomiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantNormalPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    private Dialog firstRunDialog() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private SharedPreferences configuration() {
        return app.getSharedPreferences("configuration", Context.MODE_PRIVATE);
    }

    private long splashAd() {
        return app.getSharedPreferences("splash_ad", Context.MODE_PRIVATE).getLong("splash_ad", -1);
    }

    @Test
    public void firstRunAgreementStoresConsentAndOpensMainScreen() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spanned deal = (Spanned) ((TextView) dialog.findViewById(R.id.tv_deal)).getText();
        assertTrue(deal.toString().contains("即时扫描"));
        ClickableSpan[] links = deal.getSpans(0, deal.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("《用户协议》", deal.subSequence(deal.getSpanStart(links[0]), deal.getSpanEnd(links[0])).toString());
        boolean[] bold = new boolean[1];
        TextPaint paint = new TextPaint() {
            @Override
            public void setFakeBoldText(boolean fakeBoldText) {
                bold[0] = fakeBoldText;
            }
        };
        links[1].updateDrawState(paint);
        assertEquals(app.getColor(R.color.main_blue_57), paint.getColor());
        assertTrue(bold[0]);

        dialog.findViewById(R.id.btn_agree).performClick();

        assertEquals("1", configuration().getString("agree", null));
        assertTrue(configuration().getString("date", "").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        assertTrue(splashAd() > 0);
        assertEquals(KnowledgeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void linksUseTheButtonsPagesInThePanel() {
        Dialog dialog = firstRunDialog();
        TextView deal = dialog.findViewById(R.id.tv_deal);
        View panel = dialog.findViewById(R.id.ll_agreement_View);
        WebView page = dialog.findViewById(R.id.wv_agreement_webView);
        ClickableSpan userLink = ((Spanned) deal.getText()).getSpans(0, deal.length(), ClickableSpan.class)[0];
        assertTrue(deal.getMovementMethod() instanceof LinkMovementMethod);

        dialog.findViewById(R.id.btn_policy).performClick();
        assertEquals("file:///android_asset/ys.html", shadowOf(page).getLastLoadedUrl());
        userLink.onClick(deal);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("file:///android_asset/yh.html", shadowOf(page).getLastLoadedUrl());
        dialog.findViewById(R.id.btn_user).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void refusalStoresRefusalAndEndsTheApp() {
        Dialog dialog = firstRunDialog();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.btn_refuse).performClick();
            fail("refusing should end the app");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals("0", configuration().getString("agree", null));
        assertEquals(0, splashAd());
    }

    @Test
    public void returningLaunchGoesStraightToMainScreen() {
        utils.instance(app).setLong("splash_ad", 300000);
        Robolectric.buildActivity(SplashScreen.class).setup();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(KnowledgeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
