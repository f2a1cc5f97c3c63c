/*
 * Shared helper for long values. instance replaces the stored Context on each call, and each key
 * lives in its own private SharedPreferences file named after the key.
 */
package com.white.jichisaomiao;

import android.content.Context;

/**
 * 一些辅助工具类
 */
public class utils {
    private static utils self=new utils();

    private Context context;

    private utils(){
    }

    public static utils instance(Context context) {
        self.context=context;
        return self;
    }

    public long getLong(String key,long def){
        return context.getSharedPreferences(key,Context.MODE_PRIVATE).getLong(key,def);
    }

    public void setLong(String key,long value){
        // commit writes synchronously, so the value is stored before setLong returns.
        context.getSharedPreferences(key,Context.MODE_PRIVATE).edit().putLong(key,value).commit();
    }
}
