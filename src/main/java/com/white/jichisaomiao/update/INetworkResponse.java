/*
 * Callback pair receiving either an update-check response body or its Volley error.
 */
package com.white.jichisaomiao.update;

import com.android.volley.VolleyError;

/**
 * <p>描述：网络相应接口</p>
 */

public interface INetworkResponse {
    void onSuccessResponse(String response);

    void onErrorResponse(VolleyError error);
}
