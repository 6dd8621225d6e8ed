/*
 * Collects an e-mail address for a reward and submits it for verification. onCreate parses the
 * "mail_info" intent extra as JSON, using an empty object if it is missing or invalid.
 * loadMailInfo then posts the fields to the UI thread, where setupViews fills the texts, starts a
 * background icon download and wires the close, submit and support buttons. submitEmail disables
 * the button, validates the address locally and calls EmailApi. postAuthResult moves the result
 * back to the UI thread: success offers to open a mail app, and failure shows a tip that hides
 * itself after three seconds and re-enables the button.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import psdk.core.base.AnimRes;
import psdk.core.base.IdRes;
import psdk.core.base.LayoutRes;
import psdk.core.base.StringRes;
import psdk.core.base.util.ToastUtil;

import api.EmailApi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import auth.AuthManager;

import dialog.DialogHelper;

import clipboard.ClipUtil;

import tracking.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailActivity extends Activity {

    /**
     * Main-looper handler used for the delayed hiding of tips; onDestroy clears every pending
     * callback on it, so no hide runs after the screen is gone.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public Button confirmButton;
    /**
     * Pending hide task for the visible tip. showTip cancels it before posting a new one, so only
     * the latest tip's timer is live.
     */
    public Runnable hideTipRunnable;
    /**
     * Captured in setupViews before any greying, so setSubmitEnabled(true) can restore the
     * button's original colours.
     */
    public ColorStateList buttonTextColors;

    /**
     * Draws an opaque rounded rectangle the size of the source into a new transparent ARGB_8888
     * bitmap, then draws the source with SRC_IN so only pixels inside the rounded shape remain;
     * the paint colour matters only for the mask's alpha, and pixels is used as both the x and y
     * corner radius.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Looks for any activity in the e-mail app category and shows a toast when none exists; this
     * screen closes in both cases.
     */
    private void openEmailApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_EMAIL);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ToastUtil.show(EmailActivity.this, getString(StringRes.not_open_email_app));
        }
        finish();
    }

    private void showIcon(Bitmap iconBitmap) {
        ((ImageView)findViewById(IdRes.psdkm_ic_reward)).setImageBitmap(iconBitmap);
    }

    private void closeActivity(View v) {
        finish();
    }

    private void clearTextView(TextView tv) {
        tv.setText("");
        setSubmitEnabled(true);
    }

    /**
     * Runs on the worker thread started in setupViews, because fetching the URL does network I/O.
     * A stream that does not decode gives a null bitmap and leaves the icon unchanged; an
     * IOException is only printed.
     */
    private void loadRemoteImage(String url) {
        try {
            InputStream is = (InputStream)new URL(url).getContent();
            Bitmap iconBitmap = BitmapFactory.decodeStream(is);
            is.close();
            if (iconBitmap != null) {
                Bitmap rounded = roundCorners(iconBitmap, 30);
                if (rounded != null) {
                    iconBitmap = rounded;
                }
                final Bitmap ficonBitmap = iconBitmap;
                // Views may only be touched on the UI thread, so the finished bitmap is handed
                // over there.
                EmailActivity.this.runOnUiThread(() -> {
                    EmailActivity.this.showIcon(ficonBitmap);
                });
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread via postAuthResult and first releases the progress shown by
     * submitEmail. On failure the button stays disabled until the tip's timer calls clearTextView;
     * a result without "errMsg" shows "unknown error".
     */
    private void handleAuthResult(boolean success, JSONObject result) {
        AuthManager.getInstance().release(EmailActivity.this);
        if (success) {
            setSubmitEnabled(true);
            showOpenEmailDialog();
        } else {
            showTip(result.optString("errMsg", "unknown error"));
        }
    }

    private void onSubmitClick(View v) {
        submitEmail();
    }

    private void copyText(String content) {
        if (!TextUtils.isEmpty(content)) {
            ClipUtil.copy(EmailActivity.this, content);
        }
    }

    private void showRewardInfo(String appName, String itemPic, String rewardTitle, String rewardDesc) {
        setupViews(appName, itemPic, rewardTitle, rewardDesc);
    }

    private void postAuthResult(boolean success, JSONObject result) {
        EmailActivity.this.runOnUiThread(() -> {
            EmailActivity.this.handleAuthResult(success, result);
        });
    }

    private void onSupportClick(View v) {
        showSupportDialog();
    }

    /**
     * Empty addresses are ignored; otherwise the address and the "Support: " string go to
     * ClipUtil.sendMail.
     */
    private void contactSupport(String content) {
        if (!TextUtils.isEmpty(content)) {
            ClipUtil.sendMail(EmailActivity.this, content, "Support: ");
        }
    }

    // Touching anywhere on the screen takes the focus away from the e-mail field.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is cleared only on the initial touch, not on moves or release, and the event is
        // still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && EmailActivity.this.getCurrentFocus() != null) {
            EditText emailInfo = EmailActivity.this.findViewById(IdRes.psdkm_et_mail);
            if (emailInfo.hasFocus()) {
                emailInfo.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void setupViews(String appName, String picUrl, String title, String notice) {
        findViewById(IdRes.psdkm_iv_close).setOnClickListener(v -> {
            EmailActivity.this.closeActivity(v);
        });
        ((TextView)EmailActivity.this.findViewById(IdRes.psdkm_tv_hint_other_email)).setText(appName);
        if (!TextUtils.isEmpty(picUrl)) {
            // The icon is fetched off the UI thread; an empty URL skips the download and leaves
            // the layout's default image.
            new Thread(() -> {EmailActivity.this.loadRemoteImage(picUrl);}).start();
        }
        ((TextView)findViewById(IdRes.psdkm_tv_title)).setText(title);
        ((TextView)findViewById(IdRes.psdkm_tv_notice)).setText(notice);
        confirmButton = findViewById(IdRes.psdkm_btn_submit);
        // remember the button's default text colors
        buttonTextColors = confirmButton.getTextColors();
        confirmButton.setOnClickListener(v -> {
            EmailActivity.this.onSubmitClick(v);
        });
        findViewById(IdRes.psdkm_tv_btn_support).setOnClickListener(v -> {
            EmailActivity.this.onSupportClick(v);
        });
    }

    /**
     * optString yields "" for absent keys, so missing fields become empty texts, not nulls; the
     * values are read on the calling thread and only the view work runs on the UI thread.
     */
    public void loadMailInfo(JSONObject data) {
        final String appName = data.optString("appName");
        final String itemPic = data.optString("itemPic");
        final String rewardTitle = data.optString("rewardTitle");
        final String rewardDesc = data.optString("rewardDesc");
        runOnUiThread(() -> {
            EmailActivity.this.showRewardInfo(appName, itemPic, rewardTitle, rewardDesc);
        });
    }

    /**
     * Does nothing until setupViews has found the button. Disabling greys the text with a fixed
     * colour, and enabling restores the saved colours only if they were captured.
     */
    public final void setSubmitEnabled(boolean bEnabled) {
        if (confirmButton == null) return;
        if (!bEnabled) {
            confirmButton.setEnabled(false);
            confirmButton.setTextColor(0xFFC1C1C1);
        } else {
            confirmButton.setEnabled(true);
            if (buttonTextColors != null) {
                confirmButton.setTextColor(buttonTextColors);
            }
        }
    }

    /**
     * The button is disabled first so repeated taps do not send twice; each local rejection goes
     * through showTip, whose timer re-enables it.
     */
    public final void submitEmail() {
        setSubmitEnabled(false);
        EditText emailInput = findViewById(IdRes.psdkm_et_mail);
        String email = emailInput.getText().toString();
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            showTip(getString(StringRes.please_input_correct_email));
        } else {
            // comma separated list of domains that are not accepted
            String denyList = getString(StringRes.invalid_email_domains);
            if (!TextUtils.isEmpty(denyList)) {
                String[] blockedDomains = denyList.split(",");
                for (String domain : blockedDomains) {
                    domain = domain.trim();
                    if (email.contains(domain)) {
                        showTip(String.format(getString(StringRes.invalid_email_detail), domain));
                        return;
                    }
                }
            }
            // The progress shown here is released in handleAuthResult once the request answers.
            AuthManager.show(this);
            // The callback goes through postAuthResult, so the handling runs on the UI thread
            // whichever thread invokes it.
            EmailApi.requestEmailAuth(EmailActivity.this, email, (success, result) -> {
                EmailActivity.this.postAuthResult(success, result);
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker.init(this);
        setContentView(LayoutRes.psdkm_activity_email);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String rawData = getIntent().getStringExtra("mail_info");
        JSONObject data = new JSONObject();
        if (rawData != null) {
            try {
                data = new JSONObject(rawData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        loadMailInfo(data);
        // Only the presence of the key matters; its value is never read.
        if (data.has("orientation_landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0, AnimRes.slide_out_right);
        uiHandler.removeCallbacksAndMessages(null);
    }

    public final void showOpenEmailDialog() {
        String title = getString(StringRes.email_check);
        String message = getString(StringRes.email_check_msg);
        String cancelText = getString(StringRes.email_check_finished);
        // The confirm action opens a mail app, and the other action closes this screen.
        DialogHelper.getInstance().showDialog(EmailActivity.this, title, message, "gone", cancelText, false, EmailActivity.this::openEmailApp, EmailActivity.this::finish);
    }

    public final void showSupportDialog() {
        String title = getString(StringRes.support_title);
        String mail = getString(StringRes.support_email);
        String message = getString(StringRes.support_msg);
        // The #MAIL# placeholder in the message is replaced with the support address.
        if (message.contains("#MAIL#")) {
            message = message.replace("#MAIL#", mail);
        }
        String cancelText = getString(StringRes.support_copy);
        String confirmText = getString(StringRes.support_email_btn);
        // The first action sends mail to the support address, and the second copies it to the
        // clipboard.
        DialogHelper.getInstance().showDialog(EmailActivity.this, title, message, cancelText, confirmText, true, () -> {
            EmailActivity.this.contactSupport(mail);
        }, () -> {
            EmailActivity.this.copyText(mail);
        });
    }

    /**
     * Replaces any visible tip and restarts the 3000 ms hide timer. For example, with tips posted
     * one second apart, the first hide is cancelled and the text clears three seconds after the
     * second tip.
     */
    public final synchronized void showTip(String msg) {
        if (hideTipRunnable != null) {
            uiHandler.removeCallbacks(hideTipRunnable);
            hideTipRunnable = null;
        }
        TextView messageHint = EmailActivity.this.findViewById(IdRes.psdkm_tv_msg_hint);
        messageHint.setText(msg);
        hideTipRunnable = () -> {
            EmailActivity.this.clearTextView(messageHint);
        };
        uiHandler.postDelayed(hideTipRunnable, 3000);
    }

}
