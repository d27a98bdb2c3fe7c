/*
 * Hang-up event that pairs the call id with a reason string.
 */
package com.dalritra.yzx_probot.event;

public class CallHangUpEvent extends CallEvent {
	public String reason;
	public CallHangUpEvent(String callId, String reason) {
		super(callId);
		this.reason = reason;
	}
}
