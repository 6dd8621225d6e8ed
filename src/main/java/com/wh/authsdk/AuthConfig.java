/*
 * Singleton over the "auth_sdk" preferences file, which DeviceManager also uses for the device id.
 * init() must run first, because it opens the preferences and reads the server URL that Request
 * puts before every path. save() copies only the four listed keys from a server response and
 * stores each as a string. A stored value stays as it was when the response lacks that key. The
 * getters return "" for a key that was never saved.
 */
package com.wh.authsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/** The server's settings and the player's auth info, kept across starts; the server is the manifest's "auth_server_url". */
public class AuthConfig {

    private static final String[] KEYS = {"support_real_name", "auth_info", "auth_tip_notice", "time_over_notice"};
    private static final AuthConfig INSTANCE = new AuthConfig();
    private SharedPreferences mPrefs;
    private String mServerUrl;

    public static AuthConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mPrefs = context.getSharedPreferences("auth_sdk", Context.MODE_PRIVATE);
        try {
            mServerUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("auth_server_url");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("AuthConfig", e);
        }
    }

    void save(JSONObject data) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String key : KEYS) {
            if (data.has(key)) {
                // optString turns a nested object or a boolean into its string form, which is why
                // auth_info is read back through AuthInfo.parse.
                editor.putString(key, data.optString(key));
            }
        }
        editor.apply();
    }

    String getServerUrl() {
        return mServerUrl;
    }

    public String getSupportRealName() {
        return mPrefs.getString("support_real_name", "");
    }

    public String getAuthInfo() {
        return mPrefs.getString("auth_info", "");
    }

    public String getAuthTipNotice() {
        return mPrefs.getString("auth_tip_notice", "");
    }

    public String getTimeOverNotice() {
        return mPrefs.getString("time_over_notice", "");
    }
}
