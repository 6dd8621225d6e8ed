package psdk.core.base;

import com.seldalia.nativesdk.R;

/** The layout ids that the SDK's screens use, from the resources that aapt compiles. */
public final class LayoutRes {
    /**
     * Read from R when the class loads, not inlined at compile time.
     */
    public static final int psdkm_activity_email = R.layout.psdkm_activity_email;
}
