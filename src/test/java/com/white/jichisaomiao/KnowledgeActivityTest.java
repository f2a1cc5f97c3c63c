package com.white.jichisaomiao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;

import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<KnowledgeActivity> controller;
    private PrinterTextView printer;

    @Before
    public void openMainScreen() {
        MyApplication.web_url = null;
        controller = Robolectric.buildActivity(KnowledgeActivity.class).setup();
        printer = controller.get().findViewById(R.id.printer_view);
    }

    @After
    public void stopTyping() {
        printer.stopPrint();
    }

    @Test
    public void typingFinishesThenScanOpensFiveSecondsLater() throws Exception {
        String content = app.getString(R.string.main_str_yl_printer_content);
        assertTrue(Idle.until(() -> printer.getText().toString().equals(content), 10000));
        Spanned typed = (Spanned) printer.getText();
        ForegroundColorSpan white = typed.getSpans(0, typed.length(), ForegroundColorSpan.class)[0];
        assertEquals(5, typed.getSpanStart(white));
        assertEquals(0xFFFFFFFF, white.getForegroundColor());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(YLScanTextActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scannedUrlIsLoadedAfterTheScanScreenCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        controller.get().findViewById(R.id.ad_btn).performClick();
        Intent scanText = shadowOf(app).getNextStartedActivity();
        YLScanTextActivity scan = Robolectric.buildActivity(YLScanTextActivity.class, scanText).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(YLScanActivity.class.getName(), capture.intent.getComponent().getClassName());
        assertEquals("请扫描二维码", capture.intent.getStringExtra(Intents.Scan.PROMPT_MESSAGE));
        Robolectric.buildActivity(YLScanActivity.class, capture.intent).setup().pause().stop().destroy();

        shadowOf(scan).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "http://127.0.0.1/page"));
        assertTrue(scan.isFinishing());
        controller.pause().stop().restart().start().resume();

        assertEquals(View.INVISIBLE, printer.getVisibility());
        WebView webView = controller.get().findViewById(R.id.webView);
        assertEquals("http://127.0.0.1/page", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void leavingTheMainScreenStopsItsTicks() {
        Handler handler = ReflectionHelpers.getField(controller.get(), "handler");
        assertTrue(handler.hasMessages(2001));
        controller.pause().stop().destroy();

        assertFalse(handler.hasMessages(2001));
    }

    @Test
    public void scanWaitsForTheCameraAnswer() {
        YLScanTextActivity scan = Robolectric.buildActivity(YLScanTextActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(scan).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(scan).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(scan).getNextStartedActivityForResult());

        scan.onRequestPermissionsResult(0x0400 + 1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(YLScanActivity.class.getName(), shadowOf(scan).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(shadowOf(scan).getNextStartedActivityForResult());
    }

    @Test
    public void cameraRefusedBeforeShowsHintWithoutAskingOrScanning() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        YLScanTextActivity scan = Robolectric.buildActivity(YLScanTextActivity.class).setup().get();

        assertEquals("请至权限中心打开本应用的相机访问权限", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivityForResult());
    }

    @Test
    public void refusedCameraShowsHintAndClosesScan() {
        YLScanTextActivity scan = Robolectric.buildActivity(YLScanTextActivity.class).setup().get();
        scan.onRequestPermissionsResult(0x0400 + 1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("请至权限中心打开本应用的相机访问权限", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }
}
