/*
 * Marks the alerting stage of a call, carrying only its call id.
 */
package com.dalritra.yzx_probot.event;

public class CallAlertingEvent extends CallEvent {
	public CallAlertingEvent(String callId) {
		super(callId);
	}
}
