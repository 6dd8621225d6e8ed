/*
 * Enforces real-name and playtime rules around the host app's activities. init registers lifecycle
 * callbacks that track live activities, and the last one in the list hosts dialogs. On each
 * resume, unless the AuthApplication flag is set, it either syncs or re-shows a dialog that is no
 * longer visible. sync waits 500 ms, does nothing more for a verified adult, and otherwise fetches
 * an IP and sends SyncAuthRequest; check then picks the tip, auth or time-check flow. For verified
 * minors, the remaining time is fetched and counted down once per second to the time-over dialog,
 * whose only action exits the process.
 */
package com.wh.authsdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AuthSDK {

    private static final String[] SPACE_P = new String[]{};
    public static final long SECOND = 1000;
    private static volatile AuthSDK mInstance;
    private List<Activity> mActivityList = new ArrayList<>();
    private Context mContext;
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;
    /**
     * Stays true until sync's delayed task runs; after that, resumes go to resumeDlg instead.
     */
    private boolean mNeedSync = true;
    private Handler mHandler;
    /**
     * Set once and never cleared, so sync schedules its delayed task at most once per instance.
     */
    private boolean mReq = false;

    private Timer mTimer;
    /**
     * Decremented once per one-second tick, so it is treated as seconds.
     */
    private long mSurplusTime;
    private boolean mTimerRunning = false;

    public AuthSDK() {
    }

    public static AuthSDK getInstance() {
        synchronized (AuthSDK.class) {
            if (mInstance == null) {
                mInstance = new AuthSDK();
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        Logger.log("AuthSDK", "init");
        this.mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Logger.log("AuthSDK", "onActivityCreated", activity);
                if (!mActivityList.contains(activity)) {
                    mActivityList.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.log("AuthSDK", "onActivityStarted", activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.log("AuthSDK", "onActivityResumed", activity);
                // Adding on resume as well also picks up activities created before the callbacks
                // were registered.
                if (!mActivityList.contains(activity)) {
                    mActivityList.add(activity);
                }
                if (AuthApplication.getIns().isVs()) {
                    return;
                }
                if (mNeedSync) {
                    sync();
                } else {
                    resumeDlg();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.log("AuthSDK", "onActivityPaused", activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.log("AuthSDK", "onActivityStopped", activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.log("AuthSDK", "onActivityDestroyed", activity);
                // Removing destroyed activities keeps getContext from handing one out and lets
                // DialogManager drop its dialogs for it.
                mActivityList.remove(activity);
                DialogManager.getInstance().release(activity);
            }
        };
        // If the application context is not an Application, no callbacks are registered, the list
        // stays empty and getContext returns null.
        if (context.getApplicationContext() instanceof Application) {
            Application application = (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }

    }

    /**
     * Returns the most recently added activity, or null when none is tracked.
     */
    private Activity getContext() {
        Logger.log("AuthSDK", mActivityList);
        if (mActivityList.isEmpty()) {
            return null;
        }
        int size = mActivityList.size();
        return mActivityList.get(size - 1);
    }

    // Shows the last dialog again if it is no longer visible.
    private void resumeDlg() {

        // If the last dialog is not showing, the state is reset and the dialog is rebuilt by its
        // class; an unknown class shows nothing.
        Class lastDialog = DialogManager.getInstance().getLastDialog();
        if (lastDialog != null) {
            boolean showing = false;
            Dialog d = DialogManager.getInstance().getDialog(getContext(), lastDialog);
            if (d != null && d.isShowing()) showing = true;
            if (!showing) {
                DialogManager.getInstance().reset();
                if (lastDialog == AuthDialog.class) {
                    showAuthDlg();
                } else if (lastDialog == AuthTipDialog.class) {
                    showAuthTipDlg();
                } else if (lastDialog == AdultTimeOverDialog.class) {
                    showAdultTimeOverDlg();
                }
            }
        }
    }

    private void showAuthTipDlg() {
        Activity context = getContext();
        if (context == null || context.isFinishing()) {
            return;
        }
        String msg = AuthConfig.getInstance().getAuthTipNotice();
        if (TextUtils.isEmpty(msg)) {
            // Built-in message used when the config supplies none.
            msg = "游客（未实名用户）请完成实名认证才\n可游戏。";
        }
        DialogManager.getInstance().showAuthTipDialog(context, msg, new AuthTipDialog.Listener() {

            @Override
            public void onExit() {
                System.exit(-1);
            }

            @Override
            public void onRetry() {
                showAuthDlg();
            }
        });
    }

    private void showAuthDlg() {
        Activity context = getContext();
        if (context == null || context.isFinishing()) {
            return;
        }
        DialogManager.getInstance().showAuthDialog(context, new AuthDialog.Listener() {

            @Override
            public void onResult(boolean adult) {
                // After a result, only a non-adult goes on to the remaining-time check.
                DialogManager.getInstance().reset();
                if (!adult) {
                    checkTeenagerGameTime();
                }
            }
        });
    }

    private void showAdultTimeOverDlg() {
        Activity context = getContext();
        // With no host activity this exits the process instead of returning, unlike the other show
        // methods.
        if (context == null || context.isFinishing()) {
            System.exit(-1);
            return;
        }
        String msg = AuthConfig.getInstance().getTimeOverNotice();
        if (TextUtils.isEmpty(msg)) {
            msg = "根据未成年人防沉迷保护法，您今日不\n允许进行登陆，您可在周五，周六，周\n日及节假日20:00-21:00进行游戏。";
        }
        DialogManager.getInstance().showTimeOverDialog(context, msg, new AdultTimeOverDialog.Listener() {

            @Override
            public void onExit() {
                System.exit(-1);
            }
        });
    }

    public void checkTeenagerGameTime() {
        RemainTimeRequest request = new RemainTimeRequest(mContext);
        request.setListener(new Request.Listener() {

            @Override
            public void onSuccess(Object data) {
                RemainTimeBean bean = (RemainTimeBean) data;
                checkRemainTime(bean);
            }

            // A failed request also shows the time-over dialog, so play is blocked when the time
            // cannot be fetched.
            @Override
            public void onError(int errorCode, String msg) {
                showAdultTimeOverDlg();
            }
        });
        request.send();
    }

    private void checkRemainTime(RemainTimeBean bean) {
        // A missing bean counts as time used up.
        if (bean == null || bean.isTimeUp()) {
            showAdultTimeOverDlg();
        } else {
            mSurplusTime = bean.getRemainTime();
            startCountDown();
        }
    }

    /**
     * Decides in order: an unset or "no_need_auth" setting does nothing, unparsable auth info
     * shows the tip, unverified shows the auth dialog, and a verified minor gets the time check.
     */
    private void check() {
        DialogManager.getInstance().reset();
        String supportRealName = AuthConfig.getInstance().getSupportRealName();
        if (TextUtils.isEmpty(supportRealName)) {
            return;
        } else if (TextUtils.equals(supportRealName, "no_need_auth")) {
            return;
        }

        AuthInfo bean = AuthInfo.parse(AuthConfig.getInstance().getAuthInfo());
        if (bean == null) {
            showAuthTipDlg();
            return;
        }
        if (!bean.isVerified()) {
            showAuthDlg();
            return;
        }
        if (!bean.isAdult()) {
            checkTeenagerGameTime();
        }
    }

    private void sync() {
        // Any exception from the lookup, including a null dialog, is swallowed and treated as not
        // showing.
        try {
            BaseDialog dialog = DialogManager.getInstance().getCurrentDialog(getContext());
            Logger.log("AuthSDK", dialog);
            if (dialog.isShowing()) {
                return;
            }
        } catch (Exception e) {
        }
        if (mReq) {
            return;
        }
        mReq = true;
        ThreadUtil.postDelayed(mHandler, new Runnable() {

            @Override
            public void run() {
                AuthInfo bean = AuthInfo.parse(AuthConfig.getInstance().getAuthInfo());
                // A verified adult needs no network call; clearing mNeedSync sends later resumes
                // to resumeDlg.
                if (bean != null && bean.isVerified() && bean.isAdult()) {
                    mNeedSync = false;
                    return;
                }
                IpFetcher.getInstance().fetch(new IpFetcher.Callback() {
                    @Override
                    public void onIp(String ip) {
                        // Cleared before the request is sent, so later resumes use resumeDlg even
                        // if the sync fails.
                        mNeedSync = false;
                        syncGameAuthInfo(ip);
                    }
                });
            }
        }, 500);

    }

    private void syncGameAuthInfo(String ip) {
        SyncAuthRequest request = new SyncAuthRequest(mContext, ip);
        request.setListener(new Request.Listener() {

            @Override
            public void onSuccess(Object data) {
                check();
            }

            @Override
            public void onError(int errorCode, String msg) {
                showTeenagerGameTimeByAuthForNotAdult();
            }
        });
        request.send();
    }

    /**
     * Fallback after a failed sync: only locally stored info for a verified minor leads to the
     * time check.
     */
    private void showTeenagerGameTimeByAuthForNotAdult() {
        AuthInfo bean = AuthInfo.parse(AuthConfig.getInstance().getAuthInfo());
        if (bean != null && bean.isVerified()) {
            if (!bean.isAdult()) {
                checkTeenagerGameTime();
            }
        }
    }

    private void cancelCountDown() {
        if (mTimer != null && mTimerRunning) {
            mTimerRunning = false;
            mTimer.cancel();
        }
    }

    /**
     * The guard prevents a second timer. The first tick runs at once, so a remaining time of 3
     * reaches 0 on the third tick, about two seconds later.
     */
    private void startCountDown() {
        if (mTimerRunning) {
            return;
        }
        mTimerRunning = true;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mSurplusTime--;
                if (mSurplusTime < 1) {
                    // Timer tasks run on the timer's own thread, so the dialog is posted to the
                    // main-looper handler.
                    ThreadUtil.post(mHandler, new Runnable() {

                        @Override
                        public void run() {
                            showAdultTimeOverDlg();
                        }
                    });
                    // Resets mTimerRunning so a later startCountDown can create a new timer.
                    cancelCountDown();
                }
            }
        }, 0, SECOND);
    }

}
