/*
 * Shows a full-screen intro whose text is typed out by PrinterTextView, with a scan button that
 * opens YLScanTextActivity. The handler ties the pieces together: message 2000 schedules the scan
 * screen five seconds later, and message 2001 reposts itself every second until onDestroy clears
 * the queue. On returning to this activity with a non-empty MyApplication.web_url, the intro is
 * hidden and that URL is loaded in the WebView.
 */
package com.white.jichisaomiao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/***
 *  网页浏览
 */
public class KnowledgeActivity extends AppCompatActivity {

    private Button scanBtn;
    private WebView webView;
    private PrinterTextView mPrinterTextView;
    private ImageView bgImg;

    private MyDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge);

        hiddenNav();
        initWebView();
        initNavBtn();
        contentPrinter();

        handler.sendEmptyMessageDelayed(2001, 1 * 1000);
    }

    private void hiddenNav() {
        //隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 隐藏标题栏
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    private void initNavBtn() {
        // 扫码按钮
        scanBtn = findViewById(R.id.ad_btn);
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YLScanTextActivity.start(KnowledgeActivity.this);
            }
        });
    }

    private void initWebView() {
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient(){
            // Loading the URL in the same view keeps link navigation inside this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void contentPrinter() {
        bgImg = findViewById(R.id.bg_img);
        // An alpha of 10 out of 255 leaves the background image nearly transparent behind the
        // typed text.
        bgImg.setImageAlpha(10);
        mPrinterTextView = findViewById(R.id.printer_view);
        mPrinterTextView.setVisibility(View.VISIBLE);
        mPrinterTextView.setPrintText(getString(R.string.main_str_yl_printer_content), 100, "|");
        // Gives the view this activity's handler; the 2000 case below is what starts the timed
        // jump to the scan screen.
        mPrinterTextView.setHandler(handler);
        mPrinterTextView.startPrint();
    }

    private void fall() {

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2000: //打印完成
                    timer();
                    break;
                case 2001:
                    // Reposting from inside the handler turns 2001 into a one-second tick that
                    // only the clear in onDestroy stops.
                    handler.sendEmptyMessageDelayed(2001, 1 * 1000);
                    break;
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a non-null, non-empty web_url replaces the intro; otherwise the screen stays as it
        // was.
        if (MyApplication.web_url != null && MyApplication.web_url.length() > 0) {
            bgImg.setVisibility(View.INVISIBLE);
            mPrinterTextView.setVisibility(View.INVISIBLE);
            webView.loadUrl(MyApplication.web_url);
        }
    }
    @Override
    protected void onDestroy() {
        // Clears the pending 2001 ticks before destruction so the handler stops reposting. The
        // five-second runnable from timer is posted to a separate Handler and is not cleared here.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Each 2000 message schedules its own launch, so the scan screen opens once for every message
     * received.
     */
    private void timer() {

        // 5 秒后打开扫码界面
        new Handler().postDelayed(new Runnable() {
            public void run() {
                YLScanTextActivity.start(KnowledgeActivity.this);
            }
        }, 5000);

    }

    int[] sky = {
            R.drawable.sky1,
            R.drawable.sky2,
            R.drawable.sky3,
            R.drawable.sky4,
            R.drawable.sky5,
            R.drawable.sky6,
            R.drawable.sky7,
            R.drawable.sky8,
    };

}
