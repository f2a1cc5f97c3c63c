/*
 * Runs a web game full screen in a WebView whose client routes each request. Some URLs get an
 * empty reply, and a local score URL ends the round and opens GameOverActivity with the score.
 * Resources with an md5 entry come from bundled assets, cached ones come from WebCache, and the
 * rest load normally after being registered with WebCache, with one script's text rewritten there.
 * onCreate starts a timed progress display and dot animation over the page, configures the
 * WebView, loads the game, counts launches in shared preferences and runs an update check.
 */
package com.white.jichisaomiao;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.white.jichisaomiao.update.Update;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/***
 *  游戏
 */
public class GamePlayActivity extends AppCompatActivity {
    private static final String TAG = "WEB_SPIDER";

    private WebView webView;
    private Activity mContext;
    ValueAnimator valueAnimator;
    /**
     * The dot animation picks one entry by animated value modulo the length, so values 0, 1, 2, 3
     * show one, two, three, then again one dot.
     */
    private String[] dotText = {" . ", " . . ", " . . ."};
    private String loadingTxt = "游戏生成中";
    /**
     * Assigned by both playGameCount and show_ad_or_animation, which open the same "count"
     * preferences file.
     */
    SharedPreferences preferences;
    private Button ad_btn;



    /**
     * configWebView installs this client only after WebCache is initialised, so
     * shouldInterceptRequest can use the cache from the first request on.
     */
    WebViewClient cachedWebViewClient = new WebViewClient() {

        // The game script's score-saving ajax call as literal source text, handed to
        // WebCache.hackCache with its replacement when project.js has been fetched.
        private String tohack = "this.ajaxLoad(\"http://www.wesane.com/admin.php/Gamescore/saveGamescore\",\"gameScore=\"+t+\"&gameId=\"+this.gameHttpId+\"&gameType=\"+e,this.scoreResult)";
        // Replacement call that carries only the score t in a localhost URL, which
        // shouldInterceptRequest recognises by its prefix to end the round.
        private String hacked = "this.ajaxLoad(\"http://localhost/gameScore=\"+t,this.scoreResult)";

        @Override
        public final WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {

            String url = request.getUrl().toString();

            Log.i(TAG, WebCache.INSTANCE.urlMIME(url) + " -> " + url);

            // block google requests
            if (url.contains("google")) {
                // A response with a null stream gives the page an empty body for these URLs, so
                // the request does not go out.
                return new WebResourceResponse("application/javascript", null, null);
            }

            // 得分
            if (url.startsWith("http://localhost/gameScore=")) {
                // Everything after the prefix is taken as the score text: the prefix followed by
                // 42 gives "42". It is passed on as a string and never parsed.
                String score = url.replace("http://localhost/gameScore=", "");
                Log.i(TAG, "shouldInterceptRequest: 得分= " + score);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 刷新网页
                        webView.reload();
                        // 活动跳转
                        Intent intent = new Intent(GamePlayActivity.this, GameOverActivity.class);
                        intent.putExtra("gameScore", score);
                        startActivity(intent);
                    }
                });
                // Returning null leaves this request to the WebView's own handling; the round has
                // already been handed off above.
                return null;
            }


            Log.i(TAG, "缓存图片地址：" + url);

            // 获取当前图片的 md5
            String md5StrUrl = WebCache.INSTANCE.md5hash(url);

            // A non-empty md5 means the resource is served from assets under bb, skipping WebCache
            // entirely. If the asset or its .inf file cannot be read, null comes back and the
            // WebView loads the URL itself.
            if(md5StrUrl.length()!=0){
                Log.d(TAG, "shouldInterceptRequest: " + "url ==== " +url +" md5hash ==== " + md5StrUrl );
                return getResourceFromAssetsFile(view.getContext(),"bb/" + md5StrUrl);
            }
            // Only an entry that has an open stream is served; otherwise the request falls through
            // to registration and default loading.
            WebResource obj = WebCache.INSTANCE.getCache(url);
            if (obj != null && obj.inputStream != null) {
                Log.d(TAG, "loadCache " + obj.hash + " -> " + url);
                return new WebResourceResponse(obj.mime, obj.encoding, obj.inputStream);
            }

            Log.d(TAG, "loadUrl " + url);

            // Registers the URL with WebCache. The callback gets the URL and response text, and
            // only a URL ending in project.js has its text passed to hackCache with the two
            // strings above.
            WebCache.INSTANCE.addCache(url, new WebCache.onCache() {
                @Override
                public void over(String url, String responseText) {
                    if (url.endsWith("project.js")) {
                        WebCache.INSTANCE.hackCache(responseText, tohack, hacked);
                    }
                }
            });

            // The default implementation returns null, so the WebView loads this request itself.
            return super.shouldInterceptRequest(view, request);
        }

        //  从 assets 读取资源
        public WebResourceResponse getResourceFromAssetsFile(Context context, String url) {
            AssetManager assetManager = context.getResources().getAssets();
            WebResourceResponse response = null;
            InputStream inputStream = null;

            try {
                // 从 .inf 读取配置文件内容
                InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(url + ".inf"));
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                String result = "";
                while((line = bufReader.readLine()) != null)
                    result += line;
                bufReader.close();
                if(result != null){
                    String[] s = result.split(",");
                    Log.i(TAG, "getImageFromAssetsFile: 读取内容"+ s[0] +"内容2"+s[1]+"文件名字："+url);
                    // This stream is not closed here, because WebResourceResponse reads from it
                    // after the method returns.
                    inputStream = assetManager.open(url);
                    response = new WebResourceResponse(s[0],s[1],inputStream);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return response;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading " + url);
            // Loading the URL in this view and returning true keeps navigation inside this WebView
            // instead of passing links to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a reported load error, the failing page is replaced by a bundled error page.
            view.loadUrl("file:///android_asset/error.html");
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // 隐藏标题栏
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_game_play);

        mContext = this;

        // 加载动画视图


        show_ad_or_animation();
        webView = findViewById(R.id.webView);


        // The intercepting client has to be installed before loadUrl, so that the very first
        // request of the game page passes through it.
        configWebView();
        // 加载链接，打开 web 页面游戏界面
        webView.loadUrl("http://www.wesane.com/game/876/");

        ad_btn = findViewById(R.id.ad_btn);
        ad_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While MyApplication.isForceUpdate is set, the button only shows a toast and
                // returns.
                if (MyApplication.isForceUpdate) {
                    Toast toast = Toast.makeText(mContext, "请更新最新版！", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                showAd(false);

            }
        });


        // 播放游戏次数统计
        playGameCount();

        initBackAc();

        // 更新检查
        Update.getInstance().checkUpdate(this);

        timer();


    }

    /**
     * Counts launches in the "count" preferences. The stored value is incremented and wraps to 0
     * once it would exceed 3, so launches from an empty file store 1, 2, 3, 0, 1 and so on.
     */
    private void playGameCount() {

        preferences = getSharedPreferences("count", MODE_PRIVATE);
        int count = preferences.getInt("count", 0);


        SharedPreferences.Editor editor = preferences.edit();


        count++;
        Log.i(TAG, "playGameCount: " + count);
        // 超过 3 次，重置为 0

        if (count > 3) {

            editor.putInt("count", 0);


        } else {
            editor.putInt("count", count);

        }
        // commit writes synchronously on the UI thread, and its boolean result is ignored.
        editor.commit();

    }


    private void showAd(boolean doactive) {

    }

    private void initBackAc() {
    }


    /**
     * Walks every package returned by getInstalledPackages, comparing each name to one fixed
     * package name with case ignored, and returns true at the first match.
     */
    public boolean isMobile_spExist() {
        PackageManager pm = getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            String packName = packageInfos.get(i).packageName;
            if (packName.equalsIgnoreCase("com.taihe.metaverse.discover")) {
                return true;
            }
        }

        return false;

    }

    private void timer() {

    }

    /**
     * Time of the last exit toast shown by onBackPressed. Starting at 0 makes the first press
     * always show it.
     */
    private long mInterval = 0;

    @Override
    public void onRestart() {
        super.onRestart();
        timer();
    }

    /**
     * Shows progress tied to a timer, not to page loading. A worker thread sleeps 100 ms per step
     * and sends steps 0 to 99 through the handler, so the bar fills over about ten seconds. After
     * step 99 it hides the bar, image and status text and stops the dot animation on the UI
     * thread.
     */
    private void show_ad_or_animation() {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        ImageView img = findViewById(R.id.img);
        TextView status_load = findViewById(R.id.status_load);

        preferences = getSharedPreferences("count", MODE_PRIVATE);
        loadingTxt();

        // Created on the UI thread, so the handler's messages from the worker thread update the
        // progress bar there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                progressBar.setProgress(msg.what);
            }
        };


        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int k = 0; k < 100; k++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(k);
                    if (k == 100 - 1) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                img.setVisibility(View.GONE);
                                status_load.setVisibility(View.GONE);
                                // valueAnimator was created by the loadingTxt call earlier in this
                                // method, so it is not null here.
                                valueAnimator.cancel();
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Builds the animator once and restarts the same one on later calls. It counts 0 to 3 every
     * second without end, and each update appends one to three dots to loadingTxt.
     */
    private void loadingTxt() {
        TextView textView = findViewById(R.id.status_load);
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofInt(0, 3).setDuration(1000);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    textView.setText(loadingTxt + dotText[value % dotText.length]);
                }
            });
        }
        valueAnimator.start();
    }

    private void configWebView() {
        final WebSettings settings = webView.getSettings();
        if (settings != null) {
            // 如果访问的页面中要与 Javascript 交互，则 webview 必须设置支持 Javascript
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);

            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);

            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);

            // 允许访问文件
            settings.setAllowFileAccess(true);

            // 设置存储模式
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
        }
        // WebCache is initialised with the application context before the client is set, because
        // the client uses WebCache on its first request.
        WebCache.INSTANCE.init(getApplicationContext());
        webView.setWebViewClient(cachedWebViewClient);
    }


    @Override
    public void onBackPressed() {
        // 两秒内重复按返回键只提示一次
        if ((System.currentTimeMillis() - mInterval) >= 2000) {
            String res = getString(R.string.game_exit);
            Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT).show();
            mInterval = System.currentTimeMillis();
        }
    }

    // 统计======
    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause are paired under one page name, so the
        // analytics library times visits to this screen.
        MobclickAgent.onPageStart("ht_GamePlay");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ht_GamePlay");
    }
}
