package com.white.jichisaomiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.white.jichisaomiao.update.Web;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GamePlayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GamePlayActivity game;

    @Before
    public void openGame() {
        // no update server listens here: the update check fails and the game goes on
        Web.root = "http://127.0.0.1:1/config/pkg?pkg=";
        MyApplication.isForceUpdate = false;
        game = Robolectric.buildActivity(GamePlayActivity.class).setup().get();
    }

    /** The WebView's part: a request that the page makes. */
    private WebResourceResponse request(String url) {
        return game.cachedWebViewClient.shouldInterceptRequest(game.findViewById(R.id.webView), new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    @Test
    public void startScreenOpensTheGame() {
        GameLoadActivity load = Robolectric.buildActivity(GameLoadActivity.class).setup().get();
        load.findViewById(R.id.game_play).performClick();

        assertEquals(GamePlayActivity.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bundledGameIsServedAndItsScoreOpensGameOver() throws Exception {
        WebView webView = game.findViewById(R.id.webView);
        assertEquals("http://www.wesane.com/game/876/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(1, app.getSharedPreferences("count", Context.MODE_PRIVATE).getInt("count", 0));
        WebResourceResponse page = request("http://www.wesane.com/game/876/");
        assertEquals("text/html", page.getMimeType());
        assertEquals("utf-8", page.getEncoding());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        page.getData().transferTo(body);
        assertTrue(body.toString(StandardCharsets.UTF_8).contains("http://localhost/gameScore="));

        assertNull(request("http://localhost/gameScore=7"));
        Intent over = shadowOf(game).getNextStartedActivity();
        assertEquals(GameOverActivity.class.getName(), over.getComponent().getClassName());
        GameOverActivity gameOver = Robolectric.buildActivity(GameOverActivity.class, over).setup().get();
        assertTrue(((TextView) gameOver.findViewById(R.id.game_score)).getText().toString().contains("7"));
    }

    @Test
    public void googleIsBlockedAndUnbundledFilesAreLeftToTheWebView() {
        WebResourceResponse blocked = request("https://www.googletagmanager.com/gtag/js");
        assertEquals("application/javascript", blocked.getMimeType());
        assertNull(blocked.getData());
        assertNull(request("http://www.wesane.com/game/876/unbundled.png"));
    }

    @Test
    public void loadingViewsGoAwayWhenTheBarIsFull() throws Exception {
        TextView status = game.findViewById(R.id.status_load);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(status.getText().toString().startsWith("游戏生成中 ."));

        assertTrue(Idle.until(() -> status.getVisibility() == View.GONE, 20000));
        assertEquals(View.GONE, game.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.img).getVisibility());
    }

    @Test
    public void adButtonRefusesWhileForcedUpdateIsPending() {
        MyApplication.isForceUpdate = true;
        game.findViewById(R.id.ad_btn).performClick();

        assertEquals("请更新最新版！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyHintsOnceInTwoSecondsAndKeepsTheGame() {
        game.onBackPressed();
        game.onBackPressed();

        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.game_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
    }
}
