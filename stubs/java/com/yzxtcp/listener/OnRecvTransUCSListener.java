// Stand-in for the video-call SDK's OnRecvTransUCSListener: not the real SDK, see stubs/ in
// README.
package com.yzxtcp.listener;

/**
 * Told about a pass-through message from another user.
 */
public interface OnRecvTransUCSListener {
    void onRecvTranslate(String fromUserId, String data, String callid, String imageUrl);
}
