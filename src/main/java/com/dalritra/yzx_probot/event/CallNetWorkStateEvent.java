/*
 * Network state event; its constructor takes the integer state before the call id.
 */
package com.dalritra.yzx_probot.event;

/**
 * 网络状态
 */
public class CallNetWorkStateEvent extends CallEvent {
	public int state;
	public CallNetWorkStateEvent(int state, String callId) {
		super(callId);
		this.state = state;
	}
}
