package com.white.jichisaomiao;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 应用入口：保存全局状态和唯一的 Volley 请求队列
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    // 有强制更新时为 true，游戏界面据此禁用广告按钮
    public static boolean isForceUpdate = false;

    // 扫码得到的网址，浏览页返回时加载
    public static String web_url;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}
