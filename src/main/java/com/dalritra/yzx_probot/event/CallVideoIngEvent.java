/*
 * Event holding a user id; the constructor sets its call id to empty.
 */
package com.dalritra.yzx_probot.event;

public class CallVideoIngEvent extends CallEvent {

    public String userId;

    public CallVideoIngEvent(String userId) {
        super("");
        this.userId = userId;
    }
}
