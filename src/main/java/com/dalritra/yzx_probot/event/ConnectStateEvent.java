/*
 * Carries an integer connection state and, unlike the call events, no call id.
 */
package com.dalritra.yzx_probot.event;

public class ConnectStateEvent {
	public int connectState;

	public ConnectStateEvent(int connectState) {
		this.connectState = connectState;
	}
}
