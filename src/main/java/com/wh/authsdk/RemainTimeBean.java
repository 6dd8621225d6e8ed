/*
 * Immutable pair of remaining play time and a time-up flag, which RemainTimeRequest builds from
 * the server's reply.
 */
package com.wh.authsdk;

public class RemainTimeBean {

    private final long mRemainTime;
    private final boolean mTimeUp;

    public RemainTimeBean(long remainTime, boolean timeUp) {
        mRemainTime = remainTime;
        mTimeUp = timeUp;
    }

    /** In seconds. */
    public long getRemainTime() {
        return mRemainTime;
    }

    public boolean isTimeUp() {
        return mTimeUp;
    }
}
