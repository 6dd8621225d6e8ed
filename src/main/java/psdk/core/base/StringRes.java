/*
 * Re-exports string ids for the email screen from the generated R class: address validation hints,
 * the check-mail dialog and its result, and the support dialog.
 */
package psdk.core.base;

import com.seldalia.nativesdk.R;

public final class StringRes {
    /**
     * Shown as a toast when no app can open the mail composer, as the activity test checks.
     */
    public static final int not_open_email_app = R.string.not_open_email_app;
    public static final int please_input_correct_email = R.string.please_input_correct_email;
    public static final int invalid_email_domains = R.string.invalid_email_domains;
    public static final int invalid_email_detail = R.string.invalid_email_detail;
    public static final int email_check = R.string.email_check;
    public static final int email_check_msg = R.string.email_check_msg;
    public static final int email_check_finished = R.string.email_check_finished;
    public static final int support_title = R.string.support_title;
    public static final int support_email = R.string.support_email;
    public static final int support_msg = R.string.support_msg;
    public static final int support_copy = R.string.support_copy;
    public static final int support_email_btn = R.string.support_email_btn;
}
