/*
 * Posts an email address to the URL in the manifest's "email_server_url" meta-data with "email"
 * appended, then parses the JSON reply and reports the outcome through Callback. Each call does
 * all its work on one new thread, including the callback. A caller that touches views must post
 * back to the main thread itself.
 */
package api;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;

public class EmailApi {

    public interface Callback {
        void onResult(boolean success, JSONObject result);
    }

    /**
     * Sends the address to the reward server on a worker thread and calls back on that thread.
     * A refusal or a failed connection calls back with success false and an "errMsg".
     */
    public static void requestEmailAuth(Context context, String email, Callback callback) {
        new Thread(() -> {
            JSONObject result;
            try {
                // Any exception on this path becomes the failure result built in the catch below,
                // including absent meta-data or a bad URL.
                String baseUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("email_server_url");
                // "email" is appended with no separator, so the meta-data value must end with a
                // slash.
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "email").openConnection();
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(("email=" + URLEncoder.encode(email, "UTF-8")).getBytes(StandardCharsets.UTF_8));
                }
                try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                    result = new JSONObject(in.useDelimiter("\\A").next());
                }
            } catch (Exception e) {
                result = new JSONObject(Collections.singletonMap("errMsg", String.valueOf(e)));
            }
            // Only code 0 succeeds. A reply with no "code" reads as -1 and counts as failure.
            callback.onResult(result.optInt("code", -1) == 0, result);
        }).start();
    }
}
