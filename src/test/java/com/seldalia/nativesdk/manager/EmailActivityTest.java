/*
 * Drives EmailActivity under Robolectric against a StandInServer that starts before each test and
 * stops after it. Each activity is built from an intent carrying a JSON mail-info string. The
 * tests cover the reward texts and icon, the address checks with their three-second tip, the
 * check-mail and support dialogs, and focus and close handling. Server replies arrive on other
 * threads, so the tests wait for them with await rather than only idling the main looper.
 */
package com.seldalia.nativesdk.manager;

import static host.Host.await;
import static host.Host.mailIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldalia.nativesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmailActivityTest {

    private StandInServer server;
    private EmailActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer("need_auth", 3600, "").start();
        // orientation_landscape 1 asks for landscape, and itemPic points the icon download at the
        // server.
        activity = open("{\"appName\":\"Farm\",\"itemPic\":\"http://127.0.0.1:18765/mail/icon.png\",\"rewardTitle\":\"Gift\","
                + "\"rewardDesc\":\"100 gems\",\"orientation_landscape\":1}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static EmailActivity open(String mailInfo) {
        return Robolectric.buildActivity(EmailActivity.class, mailIntent(mailInfo)).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void submit(String email) {
        ((EditText) activity.findViewById(R.id.psdkm_et_mail)).setText(email);
        activity.findViewById(R.id.psdkm_btn_submit).performClick();
    }

    @Test
    public void showsTheRewardAndItsRoundedIcon() throws Exception {
        // The app name fills the hint view, the reward title fills the title view and the
        // description fills the notice view.
        assertEquals("Farm Gift 100 gems", text(R.id.psdkm_tv_hint_other_email) + " " + text(R.id.psdkm_tv_title) + " " + text(R.id.psdkm_tv_notice));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        ImageView icon = activity.findViewById(R.id.psdkm_ic_reward);
        // The icon arrives asynchronously, so the test waits until the drawable is a bitmap.
        await(() -> icon.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // A fully transparent corner with an opaque center shows the icon was clipped to rounded
        // corners.
        assertEquals(0, bitmap.getPixel(0, 0));
        assertEquals(0xFFFF8F00, bitmap.getPixel(32, 32));
    }

    @Test
    public void missingOrBrokenMailInfoGivesEmptyTexts() {
        // Both unparseable JSON and an absent extra must fall back to empty texts and no forced
        // orientation. Each pass rebinds activity, so text() reads the new one.
        for (String mailInfo : new String[]{"not json", null}) {
            activity = open(mailInfo);
            assertEquals("", text(R.id.psdkm_tv_title));
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        }
    }

    @Test
    public void goodAddressReachesTheServerThenTheCheckMailDialog() throws Exception {
        submit("player@games.org");
        // Right after submit, the latest dialog is the progress overlay shown while the request
        // runs.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> !progress.isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.email_check_msg), shadowOf(dialog).getMessage().toString());
        // The check-mail dialog offers only confirm, with no cancel button.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // No app here handles the mail composer, so confirming shows the fallback toast and still
        // finishes the activity.
        assertEquals(activity.getString(R.string.not_open_email_app), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badRefusedOrUnsentAddressesShowATipThatClearsAfterThreeSeconds() throws Exception {
        Button button = activity.findViewById(R.id.psdkm_btn_submit);
        // An address without '@' is refused before any request. The hint appears at once, and the
        // button is disabled with the expected text color.
        submit("player.games.org");
        assertEquals(activity.getString(R.string.please_input_correct_email), text(R.id.psdkm_tv_msg_hint));
        assertFalse(button.isEnabled());
        assertEquals(0xFFC1C1C1, button.getCurrentTextColor());
        // After three seconds the hint clears and the button is enabled again, which each later
        // step relies on.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(button.isEnabled() && text(R.id.psdkm_tv_msg_hint).isEmpty());
        // A refused domain is also caught at once, and the hint names the domain.
        submit("me@mailinator.com");
        assertEquals("Addresses at mailinator.com can not receive rewards. Please use another one.", text(R.id.psdkm_tv_msg_hint));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        submit("player@localhost");
        // This refusal comes back from the server, so the test awaits it.
        await(() -> text(R.id.psdkm_tv_msg_hint).equals("Can not deliver mail to localhost"));
        // With the server stopped, the connection fails and the exception text reaches the hint.
        // The server is restarted afterwards for tearDown.
        server.stop();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        submit("player@games.org");
        await(() -> text(R.id.psdkm_tv_msg_hint).contains("Connection refused"));
        server.start();
    }

    @Test
    public void supportDialogMailsOrCopiesTheAddress() {
        activity.findViewById(R.id.psdkm_tv_btn_support).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need help with your reward? Write to us at support@example.org.", shadowOf(dialog).getMessage().toString());
        // Confirm starts a mail to the support address, and cancel copies the address to the
        // clipboard. The intent is checked after idling the main looper.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:support@example.org Support: ", mail.getDataString() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("support@example.org", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void touchClearsTheFocusAndCloseFinishes() {
        EditText mail = activity.findViewById(R.id.psdkm_et_mail);
        mail.requestFocus();
        shadowOf(activity).setCurrentFocus(mail);
        // A touch at (1, 1), away from the field, must clear its focus.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(mail.hasFocus());
        activity.findViewById(R.id.psdkm_iv_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
