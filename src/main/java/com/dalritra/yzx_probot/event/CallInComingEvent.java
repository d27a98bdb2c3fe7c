/*
 * Incoming call event that adds a user id and a call type string to the call id.
 */
package com.dalritra.yzx_probot.event;

public class CallInComingEvent extends CallEvent {


    public String userId;
    public String callType;

    public CallInComingEvent(String callId, String userId, String callType) {
        super(callId);
        this.userId = userId;
        this.callType = callType;
    }
}
