package com.wh.authsdk;

import android.app.Activity;

/** Tells a minor that play time is over; its only button exits the game. */
public class AdultTimeOverDialog extends BaseDialog {

    public interface Listener {
        void onExit();
    }

    public AdultTimeOverDialog(Activity activity, String msg, Listener listener) {
        super(activity);
        addText(msg);
        // The dialog does not dismiss itself; exiting is left to the listener.
        addButton("退出游戏", v -> listener.onExit());
    }
}
