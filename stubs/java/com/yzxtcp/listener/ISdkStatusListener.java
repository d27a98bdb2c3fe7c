// Stand-in for the video-call SDK's ISdkStatusListener: not the real SDK, see stubs/ in README.
package com.yzxtcp.listener;

import com.yzxtcp.data.UcsReason;

/**
 * Told each connection status change (for example 300110 connecting, 300108 connected).
 */
public interface ISdkStatusListener {
    void onSdkStatus(UcsReason r);
}
