// Stand-in for the video-call SDK's ConnectionListener: not the real SDK, see stubs/ in README.
package com.yzx.listenerInterface;

import com.yzxtcp.data.UcsReason;

/**
 * Told whether a connect attempt succeeded.
 */
public interface ConnectionListener {
    void onConnectionSuccessful();

    void onConnectionFailed(UcsReason r);
}
