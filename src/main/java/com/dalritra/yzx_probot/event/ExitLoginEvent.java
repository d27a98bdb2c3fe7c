/*
 * Empty event; posting it is the whole signal to its subscribers.
 */
package com.dalritra.yzx_probot.event;

public class ExitLoginEvent {
}
