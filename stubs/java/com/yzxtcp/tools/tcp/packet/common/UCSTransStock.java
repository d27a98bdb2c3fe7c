// Stand-in for the video-call SDK's UCSTransStock: not the real SDK, see stubs/ in README.
package com.yzxtcp.tools.tcp.packet.common;

/**
 * Supplies the text of a pass-through message when it is sent.
 */
public interface UCSTransStock {
    String onTranslate();
}
