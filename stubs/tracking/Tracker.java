// Stand-in for the analytics service that the host app brings along: it only logs the init call.
package tracking;

import android.content.Context;
import android.util.Log;

public class Tracker {

    public static void init(Context context) {
        Log.i("Tracker", "init " + context.getPackageName());
    }
}
