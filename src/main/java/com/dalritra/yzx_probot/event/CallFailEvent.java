/*
 * Call failure event that adds an integer error code to the call id.
 */
package com.dalritra.yzx_probot.event;

public class CallFailEvent extends CallEvent {
	public int errorCode;
	public CallFailEvent(String callId, int errorCode) {
		super(callId);
		this.errorCode = errorCode;
	}
}
