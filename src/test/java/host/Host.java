package host;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldalia.nativesdk.manager.EmailActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host app's part for the tests and the example. */
public final class Host {

    /**
     * Builds an intent for EmailActivity in the Robolectric application, with the JSON string
     * under the "mail_info" extra.
     */
    public static Intent mailIntent(String mailInfo) {
        return new Intent(RuntimeEnvironment.getApplication(), EmailActivity.class).putExtra("mail_info", mailInfo);
    }

    /** Runs the main looper while the network threads answer, until the condition holds (5 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms caps the wait at 5 s. Sleeping lets the network threads answer, and
        // idling then runs what they posted to the main looper. A condition that already holds
        // returns without a sleep.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Checks once more after the loop, so a condition met in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper for half a second, time enough for any answer from this machine. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        // The 500 ms deadline lies well inside the 5 s cap, so this never hits the timeout.
        await(() -> System.currentTimeMillis() > end);
    }

    public static List<TextView> texts(View view) {
        List<TextView> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add((TextView) view);
        }
        // Depth first, each view before its children, in child order. A view that is neither a
        // TextView nor a ViewGroup adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    public static TextView find(Dialog dialog, String text) {
        // Takes the first exact, case-sensitive match in that order and throws AssertionError when
        // none matches.
        return texts(dialog.getWindow().getDecorView()).stream().filter(view -> view.getText().toString().equals(text))
                .findFirst().orElseThrow(() -> new AssertionError("no " + text));
    }
}
