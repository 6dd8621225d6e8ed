package com.wh.authsdk;

import org.json.JSONException;
import org.json.JSONObject;

/** The player's real-name state, as the server keeps it: {"verified": bool, "adult": bool}. */
public class AuthInfo {

    private final boolean mVerified;
    private final boolean mAdult;

    private AuthInfo(boolean verified, boolean adult) {
        mVerified = verified;
        mAdult = adult;
    }

    /** Null for an empty or unreadable value. */
    public static AuthInfo parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Both keys are required: a missing or unconvertible value gives null, not a default.
            return new AuthInfo(object.getBoolean("verified"), object.getBoolean("adult"));
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isVerified() {
        return mVerified;
    }

    public boolean isAdult() {
        return mAdult;
    }
}
