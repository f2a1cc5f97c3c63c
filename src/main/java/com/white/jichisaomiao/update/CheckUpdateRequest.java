/*
 * Bridges an update-check GET to the app's own INetworkResponse callback, so callers never see the
 * Volley listener types.
 */
package com.white.jichisaomiao.update;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * <p>描述：用于检查更新信息的网络请求类</p>
 */
public class CheckUpdateRequest {
    CheckUpdateService service = new CheckUpdateService();

    /**
     * Forwards the raw response string or the VolleyError unchanged; nothing is parsed here.
     */
    public void fnCheckUpdate(String url, final INetworkResponse listener) {
        service.getEvent(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onSuccessResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        });
    }

}
