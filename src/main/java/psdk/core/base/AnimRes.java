/*
 * Re-exports the slide-out-right animation id from the generated R class.
 */
package psdk.core.base;

import com.seldalia.nativesdk.R;

public final class AnimRes {
    public static final int slide_out_right = R.anim.slide_out_right;
}
