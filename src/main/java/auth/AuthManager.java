/*
 * Keeps one non-cancelable progress dialog per activity. show() creates and registers it, and
 * release() is the only path here that dismisses it.
 */
package auth;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.Map;
import java.util.WeakHashMap;

/** Puts a progress UI over an activity while a request runs. */
public class AuthManager {

    private static final AuthManager INSTANCE = new AuthManager();
    /**
     * Weak keys let an entry drop once its activity is garbage collected. release() on an activity
     * with no entry does nothing.
     */
    private final Map<Activity, ProgressDialog> mProgress = new WeakHashMap<>();

    public static AuthManager getInstance() {
        return INSTANCE;
    }

    public static void show(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
        INSTANCE.mProgress.put(activity, dialog);
    }

    public void release(Activity activity) {
        ProgressDialog dialog = mProgress.remove(activity);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
