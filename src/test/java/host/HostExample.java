/*
 * Runs one Robolectric test that starts StandInServer on loopback port 18765 and attaches
 * AuthApplication to the test application. It then opens EmailActivity with a reward payload,
 * waits until some dialog has been shown, and prints the visible texts of the activity window and
 * of that dialog.
 */
package host;

import android.view.View;
import android.widget.TextView;

import com.seldalia.nativesdk.manager.EmailActivity;
import com.wh.authsdk.AuthApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The start: a game opens the reward screen under Robolectric, and the auth check runs on it. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // The server answers /auth/sync with support_real_name "need_auth" and an empty notice,
        // and gives each device 3600 seconds of remaining time.
        StandInServer server = new StandInServer("need_auth", 3600, "").start();
        AuthApplication.attach(RuntimeEnvironment.getApplication());
        // itemPic points at the same loopback port, so the server started above serves the icon
        // from stubs/icon.png.
        View screen = Robolectric.buildActivity(EmailActivity.class, Host.mailIntent("{\"appName\":\"Star Farm\","
                + "\"itemPic\":\"http://127.0.0.1:18765/mail/icon.png\",\"rewardTitle\":\"Your daily gift\","
                + "\"rewardDesc\":\"100 gems\"}")).setup().get().getWindow().getDecorView();
        // Runs main-looper tasks due in the next 500 ms of looper time. After that, await polls
        // every 20 ms of real time for up to 5 s so that replies from the network threads get
        // posted.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Host.await(() -> ShadowDialog.getLatestDialog() != null);
        print("The e-mail screen", screen);
        print("The auth check's dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        server.stop();
    }

    /**
     * Walks the views depth-first through Host.texts and skips any TextView whose text is empty.
     */
    private static void print(String title, View root) {
        System.out.println("== " + title);
        for (TextView view : Host.texts(root)) {
            if (view.getText().length() > 0) {
                System.out.println(view.getText());
            }
        }
    }
}
