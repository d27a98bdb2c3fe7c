// Stand-in for the video-call SDK's UcsReason: not the real SDK; a plain code and message pair,
// see stubs/ in README.
package com.yzxtcp.data;

/**
 * A reason code with its message, as carried by the SDK's listener reports.
 */
public class UcsReason {
    private final int reason;
    private final String msg;

    public UcsReason(int reason, String msg) {
        this.reason = reason;
        this.msg = msg;
    }

    public int getReason() {
        return reason;
    }

    public String getMsg() {
        return msg;
    }
}
