package com.wh.authsdk;

import android.app.Activity;

/** Tells a guest to verify: one button exits the game, the other goes to verification. */
public class AuthTipDialog extends BaseDialog {

    public interface Listener {
        void onExit();

        void onRetry();
    }

    public AuthTipDialog(Activity activity, String msg, Listener listener) {
        super(activity);
        addText(msg);
        addButton("退出游戏", v -> listener.onExit());
        // Neither button dismisses the dialog; the listener must close or replace it.
        addButton("去实名认证", v -> listener.onRetry());
    }
}
