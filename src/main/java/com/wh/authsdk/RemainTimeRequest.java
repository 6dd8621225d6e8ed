/*
 * Posts to "remain_time" and turns the reply data into a RemainTimeBean. Absent fields read as 0
 * and false.
 */
package com.wh.authsdk;

import android.content.Context;

import org.json.JSONObject;

public class RemainTimeRequest extends Request {

    public RemainTimeRequest(Context context) {
        super("remain_time");
    }

    @Override
    protected Object parse(JSONObject data) {
        return new RemainTimeBean(data.optLong("remain_time"), data.optBoolean("time_up"));
    }
}
