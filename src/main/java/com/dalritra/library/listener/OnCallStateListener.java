/*
 * Callbacks for call progress: network-state changes pass an int, while the call events pass a
 * call id, and hangup and dial failure also pass a reason.
 */
package com.dalritra.library.listener;

/**
 * 呼叫状态回调
 */
public interface OnCallStateListener {

    /**
     * 网络状态变化回调通知
     */
    public void onNetStateChange(int state);

    public void onAlerting(String callid);

    public void onCallAnswer(String callid);

    public void onHangup(String callid, String reason);

    public void onDialFailed(String callid, String reason);
}
