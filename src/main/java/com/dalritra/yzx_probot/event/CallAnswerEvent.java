/*
 * Marks the answer stage of a call, carrying only its call id.
 */
package com.dalritra.yzx_probot.event;

public class CallAnswerEvent extends CallEvent {
    public CallAnswerEvent(String callId) {
        super(callId);
    }
}
