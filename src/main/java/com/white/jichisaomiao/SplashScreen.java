/*
 * Gates entry to KnowledgeActivity on acceptance of a user agreement and privacy policy. onCreate
 * reads a long stored under splash_ad through utils; a positive value goes straight on. Otherwise
 * checkDeal reads the agree flag from the configuration preference file and either requests
 * network permissions or shows a non-cancelable dialog. In the dialog, two buttons and two
 * clickable spans expand a WebView with a local HTML asset. Agreeing stores the flag, a positive
 * splash_ad and the time, then checks permissions; refusing clears both and ends the process.
 */
package com.white.jichisaomiao;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 启动页，未同意用户协议时弹出协议对话框
 * 如果用户协议拒绝，退出应用
 */
public class SplashScreen extends AppCompatActivity {

    private Context context;
    private static final String TAG = "SPLASH";
    private static final String DEAL = "main_agree_deal";
    private TextView tvDeal;//协议说明文本
    /**
     * 1 means the privacy page ys.html is shown and 2 the user agreement yh.html. Each of the four
     * toggle handlers updates this together with the expanded view's visibility.
     */
    private int openedPage = 0; //当前展开的协议页，0为未展开
    private LinearLayout agreementView;
    private WebView agreementWebView;

    /**
     * Holds the last time formatted as yyyy/MM/dd HH:mm, set both when permissions are checked and
     * when the user agrees.
     */
    private String currentTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置全屏状态，不显示标题，显示状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        super.onCreate(savedInstanceState);
        context = this;

        // In this class, agreeing sets this to 300000 and refusing sets it to 0. A positive value
        // skips both the dialog and the permission request.
        long splashTime = utils.instance(getApplicationContext()).getLong("splash_ad", 0L);
        if(splashTime>0){
            goToMain();
        }else {
            checkDeal();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    private void goToMain() {
        // finish removes the splash from the back stack, so back from the next screen does not
        // return here.
        startActivityForResult(new Intent(this, KnowledgeActivity.class), 1000);
        finish();
    }

    private void checkDeal() {
        // When the file or key is missing, the default "0" routes to the dialog.
        String agree = readSharedPreferences("0", "agree", "configuration", Context.MODE_PRIVATE);
        if (agree.equals("1")) {
            checkAndRequestPermission();
        } else {
            showDealDialog();
        }
    }

    private void checkAndRequestPermission() {
        List<String> listPermission = new ArrayList<>();

        String agreeDate = readSharedPreferences("the fist time", "date", "configuration", Context.MODE_PRIVATE); // 读取同意协议的日期

/**
 SimpleDateFormat：
 一个具体的类，用于以区域设置敏感的方式格式化和解析日期。
 SimpleDateFormat 允许进行格式化（日期 -> 文本）、解析（文本 -> 日期）和规范化。
 */
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = new Date(System.currentTimeMillis());
        currentTime = simpleDateFormat.format(date);

        // Only permissions not yet granted are collected, so an empty list means the app moves on
        // at once.
        if (checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            listPermission.add(Manifest.permission.ACCESS_WIFI_STATE);
        }

        if (checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            listPermission.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }

        if (listPermission.size() == 0) {
            goToMain();
        } else {
            String[] permissionArray = new String[listPermission.size()];
            listPermission.toArray(permissionArray);
            // Request code 1024 is not checked in the result callback, which treats every request
            // the same way.
            requestPermissions(permissionArray, 1024);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Proceeds whether or not anything was granted; grantResults is not inspected.
        goToMain();
    }

    /**
     * Reads a string preference. Any exception while reading returns
     * defaultValue.
     */
    private String readSharedPreferences(String defaultValue, String key, String fileName, int mode) {
        try {
            SharedPreferences sp = getSharedPreferences(fileName, mode);
            String result = sp.getString(key, defaultValue);
            Log.d("read_agree_date=", key + ":" + result);
            return result;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The result reflects only whether an exception was thrown; commit's own return value is not
     * used.
     */
    private boolean writeSharedPreferences(String value, String key, String fileName, int mode) {
        try {
            Log.d("write_agree_date=", key + ":" + value);
            SharedPreferences sp = getSharedPreferences(fileName, mode);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void showDealDialog() {
        final AlertDialog.Builder ad = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.main_dialog_people_guide, null);
        Button btnRefuse = view.findViewById(R.id.btn_refuse);
        final Button btnAgree = view.findViewById(R.id.btn_agree);
        tvDeal = view.findViewById(R.id.tv_deal);
        agreementView = view.findViewById(R.id.ll_agreement_View);
        agreementWebView = view.findViewById(R.id.wv_agreement_webView);
        final Button btnUser = view.findViewById(R.id.btn_user);
        final Button btnPolicy = view.findViewById(R.id.btn_policy);
        // Not cancelable, so back and outside taps cannot dismiss it; only the agree and refuse
        // buttons close it.
        ad.setCancelable(false);
        final Dialog dialog = ad.create();
        dialog.show();
        // The custom view is set on the window after show, replacing the default dialog content.
        dialog.getWindow().setContentView(view);
        tvDeal.setText(getDealSpan());
        // LinkMovementMethod is what routes taps on the ClickableSpans from getDealSpan to their
        // onClick.
        tvDeal.setMovementMethod(LinkMovementMethod.getInstance());
        btnPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When collapsed, this expands with the privacy page. When expanded, a tap
                // collapses it if the privacy page is shown, or switches to the privacy page if
                // the user agreement is shown.
                if (agreementView.getVisibility() == View.GONE) {
                    agreementView.setVisibility(View.VISIBLE);
                    openedPage = 1;
                    agreementWebView.loadUrl("file:///android_asset/ys.html");
                } else {
                    if (openedPage == 1) {
                        agreementView.setVisibility(View.GONE);
                        openedPage = 0;
                    } else if (openedPage == 2) {
                        agreementWebView.loadUrl("file:///android_asset/ys.html");
                        openedPage = 1;
                    }
                }
            }
        });

        btnUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors the privacy button for the user agreement, page 2.
                if (agreementView.getVisibility() == View.GONE) {
                    agreementView.setVisibility(View.VISIBLE);
                    agreementWebView.loadUrl("file:///android_asset/yh.html");
                    openedPage = 2;
                } else {
                    if (openedPage == 2) {
                        agreementView.setVisibility(View.GONE);
                        openedPage = 0;
                    } else if (openedPage == 1) {
                        agreementWebView.loadUrl("file:///android_asset/yh.html");
                        openedPage = 2;
                    }
                }
            }
        });


        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeSharedPreferences("1", "agree", "configuration", Context.MODE_PRIVATE);
                dialog.dismiss();
                // 1000*60*5 evaluates to 300000; any positive value makes the next onCreate skip
                // the dialog and permission checks.
                utils.instance(getApplicationContext()).setLong("splash_ad", 1000*60*5);
                //记录同意日期
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                Date date = new Date(System.currentTimeMillis());
                currentTime = simpleDateFormat.format(date);
                // The agreement time is saved under date in the same file as the agree flag.
                writeSharedPreferences(currentTime, "date", "configuration", Context.MODE_PRIVATE);

                checkAndRequestPermission();
            }
        });

        btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeSharedPreferences("0", "agree", "configuration", Context.MODE_PRIVATE);
                utils.instance(getApplicationContext()).setLong("splash_ad", 0L);
                dialog.dismiss();
                // Ends the process right after the refusal has been written.
                System.exit(0);
            }
        });
    }

    private SpannableString getDealSpan() {
        String text = getString(R.string.main_str_people_guide_explain, getAppName(context));  // 获取字符串
        // Both markers must occur in the formatted string; otherwise indexOf returns -1 and
        // setSpan rejects the negative start.
        int userAgreementStart = text.indexOf("《用户协议》");
        int privacyPolicyStart = text.indexOf("《隐私政策》");
        SpannableString spannableString = new SpannableString(text);  // 做成富文本
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {   //重写方法，进行具体触发动作
                //  展开用户协议页
                if (agreementView.getVisibility() == View.GONE) {
                    agreementView.setVisibility(View.VISIBLE);
                    agreementWebView.loadUrl("file:///android_asset/yh.html");
                    openedPage = 2;
                } else {
                    if (openedPage == 2) {
                        agreementView.setVisibility(View.GONE);
                        openedPage = 0;
                    } else if (openedPage == 1) {
                        agreementWebView.loadUrl("file:///android_asset/yh.html");
                        openedPage = 2;
                    }
                }
                // A transparent highlight hides the colour a clickable span otherwise shows while
                // pressed.
                tvDeal.setHighlightColor(Color.TRANSPARENT);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Link styling: colour from resources, fake bold, no underline.
                ds.setColor(getResources().getColor(R.color.main_blue_57));
                ds.setFakeBoldText(true);
                ds.setUnderlineText(false);
            }
        }, userAgreementStart, userAgreementStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //  展开隐私政策页
                if (agreementView.getVisibility() == View.GONE) {
                    agreementView.setVisibility(View.VISIBLE);
                    agreementWebView.loadUrl("file:///android_asset/ys.html");
                    openedPage = 1;
                } else {
                    if (openedPage == 1) {
                        agreementView.setVisibility(View.GONE);
                        openedPage = 0;
                    } else if (openedPage == 2) {
                        agreementWebView.loadUrl("file:///android_asset/ys.html");
                        openedPage = 1;
                    }
                }
                tvDeal.setHighlightColor(Color.TRANSPARENT);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.main_blue_57));
                ds.setFakeBoldText(true);
                ds.setUnderlineText(false);
            }

        }, privacyPolicyStart, privacyPolicyStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * 获取应用名称
     *
     * @param context Context
     * @return 应用名称，获取失败时为null
     */
    public static String getAppName(Context context) {
        if (context == null)
            return null;
        try {
            // The label is a CharSequence that String.valueOf turns into a String; any Throwable
            // while reading it yields null.
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Throwable e) {

        }
        return null;
    }
}
