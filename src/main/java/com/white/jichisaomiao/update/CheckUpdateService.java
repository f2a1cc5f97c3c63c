/*
 * Sends a string GET for the given URL through the application-wide Volley request queue.
 */
package com.white.jichisaomiao.update;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.white.jichisaomiao.MyApplication;

/**
 * <p>描述：检查系统更新的网络服务类</p>
 */

public class CheckUpdateService {
    public void getEvent(String url, Response.Listener<String> listener, Response.ErrorListener error) {
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, error);
        // Returns at once; the listeners fire later, when Volley finishes the request.
        MyApplication.getInstance().addToRequestQueue(request);
    }
}
