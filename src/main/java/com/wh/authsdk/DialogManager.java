/*
 * Holds at most one check dialog: each show first dismisses the current one, then records the new
 * dialog and its class. Lookups only return a dialog owned by the given activity. release() closes
 * a dialog only when the leaving activity owns it, and it keeps the last class, so a later
 * activity can show that kind again. reset() clears both the dialog and the class.
 */
package com.wh.authsdk;

import android.app.Activity;

/** Shows the check dialogs one at a time, and remembers the kind last shown until reset. */
public class DialogManager {

    private static final DialogManager INSTANCE = new DialogManager();
    private BaseDialog mCurrent;
    private Class mLastDialog;

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void showAuthTipDialog(Activity activity, String msg, AuthTipDialog.Listener listener) {
        show(new AuthTipDialog(activity, msg, listener));
    }

    public void showAuthDialog(Activity activity, AuthDialog.Listener listener) {
        show(new AuthDialog(activity, listener));
    }

    public void showTimeOverDialog(Activity activity, String msg, AdultTimeOverDialog.Listener listener) {
        show(new AdultTimeOverDialog(activity, msg, listener));
    }

    private void show(BaseDialog dialog) {
        dismiss();
        mCurrent = dialog;
        mLastDialog = dialog.getClass();
        dialog.show();
    }

    public BaseDialog getCurrentDialog(Activity activity) {
        return mCurrent != null && mCurrent.getOwnerActivity() == activity ? mCurrent : null;
    }

    public BaseDialog getDialog(Activity activity, Class type) {
        BaseDialog dialog = getCurrentDialog(activity);
        // isInstance(null) is false, so both no dialog and a dialog of another kind give null.
        return type.isInstance(dialog) ? dialog : null;
    }

    public Class getLastDialog() {
        return mLastDialog;
    }

    public void reset() {
        dismiss();
        mLastDialog = null;
    }

    /** The activity is going away and its dialog with it; the kind last shown is kept. */
    public void release(Activity activity) {
        if (getCurrentDialog(activity) != null) {
            dismiss();
        }
    }

    private void dismiss() {
        if (mCurrent != null) {
            mCurrent.dismiss();
            // Clearing the field means a later release or reset finds nothing to close.
            mCurrent = null;
        }
    }
}
