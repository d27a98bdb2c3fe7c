// Stand-in for the video-call SDK's OnSendTransRequestListener: not the real SDK, see stubs/ in
// README.
package com.yzxtcp.listener;

/**
 * Told how a UCSManager.sendTransData() call ended.
 */
public interface OnSendTransRequestListener {
    void onSuccess(String callid, String s1);

    void onError(int i, String s);
}
