/*
 * Collects a name and an ID number and posts them to the "auth" path. On success it stores the
 * response through AuthConfig.save, then reads the adult flag back from the stored auth_info.
 * Because the flag comes from storage, a response without auth_info leaves the earlier stored
 * value to decide the result. An unreadable value gives adult false.
 */
package com.wh.authsdk;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Real-name verification: the name and ID number go to the server, whose auth info is kept in
 * AuthConfig before onResult. A refusal is shown in the dialog, which stays.
 */
public class AuthDialog extends BaseDialog {

    public interface Listener {
        void onResult(boolean adult);
    }

    public AuthDialog(Activity activity, Listener listener) {
        super(activity);
        addText("实名认证");
        EditText name = add(new EditText(activity), "");
        name.setHint("请输入真实姓名");
        EditText idNumber = add(new EditText(activity), "");
        idNumber.setHint("请输入身份证号码");
        TextView message = addText("");
        addButton("提交", v -> {
            // Empty fields are refused here with a message, and no request is sent.
            if (TextUtils.isEmpty(name.getText()) || TextUtils.isEmpty(idNumber.getText())) {
                message.setText("请输入姓名和身份证号码");
                return;
            }
            Request request = new Request("auth");
            request.mParams.put("name", name.getText().toString());
            request.mParams.put("id_number", idNumber.getText().toString());
            request.setListener(new Request.Listener() {
                @Override
                public void onSuccess(Object data) {
                    AuthConfig.getInstance().save((JSONObject) data);
                    AuthInfo info = AuthInfo.parse(AuthConfig.getInstance().getAuthInfo());
                    // The dialog closes only on success; onError below leaves it open so the
                    // player can try again.
                    dismiss();
                    listener.onResult(info != null && info.isAdult());
                }

                @Override
                public void onError(int errorCode, String msg) {
                    message.setText(msg);
                }
            });
            request.send();
        });
    }
}
