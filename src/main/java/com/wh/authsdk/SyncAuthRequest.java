/*
 * Posts the device id and ip to "sync", then stores the reply data in AuthConfig on the worker
 * thread before the listener runs.
 */
package com.wh.authsdk;

import android.content.Context;

import org.json.JSONObject;

public class SyncAuthRequest extends Request {

    public SyncAuthRequest(Context context, String ip) {
        super("sync");
        mParams.put("ip", ip);
    }

    @Override
    protected Object parse(JSONObject data) {
        AuthConfig.getInstance().save(data);
        return data;
    }
}
