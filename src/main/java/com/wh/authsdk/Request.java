/*
 * Base for each server call. The constructor seeds the parameters with the device id, and
 * subclasses add more and may override parse. send() posts the parameters form-encoded to the
 * server URL plus the path. A reply "code" of 0 calls onSuccess with the parsed "data". Any other
 * code calls onError with that code and "errMsg".
 */
package com.wh.authsdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/** One request to the server off the main thread; the answer, or a failed connection, comes back on the main thread. */
public class Request {

    public interface Listener {
        void onSuccess(Object data);

        void onError(int errorCode, String msg);
    }

    protected final Map<String, String> mParams = new HashMap<>();
    private final String mPath;
    private Listener mListener;

    public Request(String path) {
        mPath = path;
        // DeviceManager.init must already have run. Otherwise encoding the null id in send()
        // throws, and the request ends in onError(-1, ...).
        mParams.put("device_id", DeviceManager.getInstance().getDeviceId());
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    protected Object parse(JSONObject data) {
        return data;
    }

    public void send() {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Runnable answer;
            try {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> param : mParams.entrySet()) {
                    // Each pair ends with '&', so a single parameter device_id=d1 gives the body
                    // "device_id=d1&". HashMap gives the pairs no fixed order.
                    body.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(AuthConfig.getInstance().getServerUrl() + mPath).openConnection();
                // Asking for output makes HttpURLConnection send a POST.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                JSONObject result;
                try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                    // The \\A delimiter reads the whole reply as one token. An empty reply throws
                    // and ends like a failed connection.
                    result = new JSONObject(in.useDelimiter("\\A").next());
                }
                int code = result.optInt("code", -1);
                String msg = result.optString("errMsg");
                // parse runs on this worker thread. An exception from it also ends in onError(-1,
                // ...).
                Object data = code == 0 ? parse(result.optJSONObject("data")) : null;
                answer = code == 0 ? () -> mListener.onSuccess(data) : () -> mListener.onError(code, msg);
            } catch (Exception e) {
                Logger.log("Request", mPath, e);
                answer = () -> mListener.onError(-1, String.valueOf(e));
            }
            ThreadUtil.post(handler, answer);
        }).start();
    }
}
