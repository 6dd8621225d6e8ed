/*
 * Re-exports the view ids of the email reward screen from the generated R class, so other packages
 * can use them as plain int constants. The tests find the same views through R.id directly.
 */
package psdk.core.base;

import com.seldalia.nativesdk.R;

public final class IdRes {
    public static final int psdkm_iv_close = R.id.psdkm_iv_close;
    public static final int psdkm_ic_reward = R.id.psdkm_ic_reward;
    public static final int psdkm_tv_hint_other_email = R.id.psdkm_tv_hint_other_email;
    public static final int psdkm_tv_title = R.id.psdkm_tv_title;
    public static final int psdkm_tv_notice = R.id.psdkm_tv_notice;
    public static final int psdkm_et_mail = R.id.psdkm_et_mail;
    public static final int psdkm_btn_submit = R.id.psdkm_btn_submit;
    public static final int psdkm_tv_btn_support = R.id.psdkm_tv_btn_support;
    public static final int psdkm_tv_msg_hint = R.id.psdkm_tv_msg_hint;
}
