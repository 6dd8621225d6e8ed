/*
 * Loads the device id from the "auth_sdk" preferences, or on first run creates a random UUID and
 * stores it. init() must run before any Request is built, because the Request constructor reads
 * getDeviceId().
 */
package com.wh.authsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The device id that the requests send, made once and kept across starts. */
public class DeviceManager {

    private static final DeviceManager INSTANCE = new DeviceManager();
    private String mDeviceId;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("auth_sdk", Context.MODE_PRIVATE);
        mDeviceId = prefs.getString("device_id", null);
        if (mDeviceId == null) {
            mDeviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", mDeviceId).apply();
        }
    }

    String getDeviceId() {
        return mDeviceId;
    }
}
