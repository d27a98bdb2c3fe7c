/*
 * Callbacks for call progress, each keyed by call ID, plus network state changes.
 */
package com.dalritra.yzx_probot.listener;

public interface OnCallStateListener {
    void onDialFailed(String callId, String reason);

    void onAlerting(String callId);

    void onCallAnswer(String callId);

    void onHangup(String callId, String reason);

    void onNetStateChange(int netState);
}
