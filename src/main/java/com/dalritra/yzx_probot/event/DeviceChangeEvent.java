/*
 * Carries no data; subscribers react only to its arrival.
 */
package com.dalritra.yzx_probot.event;

public class DeviceChangeEvent {
	public DeviceChangeEvent() {
	}
}
