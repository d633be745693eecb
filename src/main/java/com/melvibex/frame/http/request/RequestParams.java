package com.melvibex.frame.http.request;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.melvibex.YSMall.constant.API;

/**
 * One call to the shop server: the action ("Module@method") and its values, built into the JSON
 * body the server reads, with the token, cookie and user agent that API gives.
 */
public class RequestParams {
    private final String action;
    private final JSONObject params = new JSONObject(true);

    public RequestParams(String action) {
        this.action = action;
    }

    public RequestParams with(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public String build(Context context) {
        JSONObject body = new JSONObject(true);
        body.put("interface", action);
        body.put("params", params);
        body.put("token", API.getToken(context));
        body.put("cookie", API.getCookie(context));
        body.put("user_agent", API.getUserAgent(context));
        return body.toJSONString();
    }
}
