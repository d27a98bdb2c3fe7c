// Stand-in for the video-call SDK's UCSFrameType: not the real SDK, see stubs/ in README.
package com.yzx.api;

/**
 * How a video frame is fitted.
 */
public enum UCSFrameType {
    ORIGINAL, FULLSCREEN
}
