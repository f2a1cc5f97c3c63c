/*
 * Stand-in for the analytics SDK's MobclickAgent, which no registry here serves: it only logs the
 * page statistics that the app reports, and sends nothing.
 */
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onPageStart(String page) {
        Log.i(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "onPageEnd " + page);
    }
}
