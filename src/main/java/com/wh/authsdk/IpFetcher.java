/*
 * Asks the "ip" path for the device's address and hands the "ip" field of the reply to the
 * callback. A successful reply without that field also gives "", so a caller can't tell it from a
 * failure.
 */
package com.wh.authsdk;

import org.json.JSONObject;

/** Calls back on the main thread, with "" on a failure. */
public class IpFetcher {

    public interface Callback {
        void onIp(String ip);
    }

    private static final IpFetcher INSTANCE = new IpFetcher();

    public static IpFetcher getInstance() {
        return INSTANCE;
    }

    public void fetch(Callback callback) {
        Request request = new Request("ip");
        request.setListener(new Request.Listener() {
            @Override
            public void onSuccess(Object data) {
                callback.onIp(((JSONObject) data).optString("ip"));
            }

            @Override
            public void onError(int errorCode, String msg) {
                callback.onIp("");
            }
        });
        request.send();
    }
}
