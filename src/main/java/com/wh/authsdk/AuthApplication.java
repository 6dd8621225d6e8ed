/*
 * Lazily created singleton that holds the application context and brings up the SDK. attach stores
 * the application context and then runs onCreate, which initialises AuthConfig, DeviceManager and
 * AuthSDK with it, in that order. setVS stores a flag that AuthSDK reads to skip its checks on
 * resume.
 */
package com.wh.authsdk;

import android.content.Context;

public class AuthApplication {

    private static volatile AuthApplication mIns = null;
    private static Context mApplication;
    private boolean vs;

    public static AuthApplication getIns() {
        synchronized (AuthApplication.class) {
            if (mIns == null) {
                mIns = new AuthApplication();
            }
        }
        return mIns;
    }

    public void onCreate() {
        AuthConfig.getInstance().init(mApplication);
        DeviceManager.getInstance().init(mApplication);
        AuthSDK.getInstance().init(mApplication);
    }

    protected void attachBaseContext(Context context) {
        mApplication = context;
    }

    public static void attach(Context context) {
        Logger.log("AuthSDK", "attach");
        // The context must be stored before onCreate, otherwise the components would get a null
        // context.
        getIns().attachBaseContext(context.getApplicationContext());
        getIns().onCreate();
    }

    public static void setVS(boolean enabled) {
        getIns().vs = enabled;
    }

    public boolean isVs() {
        return vs;
    }
}
