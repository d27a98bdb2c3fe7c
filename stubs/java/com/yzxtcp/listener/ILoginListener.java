// Stand-in for the video-call SDK's ILoginListener: not the real SDK, see stubs/ in README.
package com.yzxtcp.listener;

import com.yzxtcp.data.UcsReason;

/**
 * Told how a UCSManager.connect() call ended.
 */
public interface ILoginListener {
    void onLogin(UcsReason r);
}
