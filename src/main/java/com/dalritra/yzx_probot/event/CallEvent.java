/*
 * Base for the call events; holds the call id that subclasses pass up.
 */
package com.dalritra.yzx_probot.event;

public class CallEvent {
	public String callId;
	public CallEvent(String callId) {
		this.callId = callId;
	}
}
