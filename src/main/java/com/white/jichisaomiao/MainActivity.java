/*
 * Counts app launches in a private preference file, then hands off to the splash activity.
 * onCreate makes the window fullscreen, hides the action bar and loads the layout. It then
 * advances the stored counter, which cycles 0, 1, 2 and back to 0, saves it, and starts
 * SplashScreen from a background thread. Resume and pause report a page start and end to the
 * analytics agent under one page name.
 */
package com.white.jichisaomiao;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

public class MainActivity extends AppCompatActivity{
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    private static final String TAG = "WEB_SPIDER";

    /*
    记录打开次数后跳转开屏页
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置全屏状态，不显示标题，显示状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.main_activity);

        getIntent();
        //获取本地保存的次数
        preferences = getSharedPreferences("count", Context.MODE_PRIVATE);

        int count = preferences.getInt("count", 0);

        editor = preferences.edit();

        //次数+1，达到3次后归零
        if (++count >= 3) {
            editor.putInt("count", 0);
        } else {
            editor.putInt("count", count);
        }
        // commit writes synchronously, so the new count is saved before the splash activity is
        // started.
        editor.commit();
        splashSAc();

    }

    /*
        在新线程中跳转开屏页
      */

    private void splashSAc() {
        // The intent is built with the application context and started from a background thread;
        // any exception is only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    Intent splashScreenIntent = new Intent(getApplicationContext(), SplashScreen.class);

                    startActivity(splashScreenIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }






    @Override
    public void onRestart() {
        super.onRestart();
    }

    private void receiveReward(){
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟页面统计
        MobclickAgent.onPageStart("ht_MainScreen");

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so each visible period is reported under the same
        // page name.
        MobclickAgent.onPageEnd("ht_MainScreen");
    }

    //返回键监听事件
    @Override
    public void onBackPressed() {
        // super is not called, so pressing back only logs and leaves the activity open.
        Log.i(TAG,"重新物理键返回方法");
    }

}
