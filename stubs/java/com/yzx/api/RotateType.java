// Stand-in for the video-call SDK's RotateType: not the real SDK, see stubs/ in README.
package com.yzx.api;

/**
 * Camera rotation (the names are spelled as the app uses them).
 */
public enum RotateType {
    DEFAULT, RETATE_0, RETATE_90, RETATE_180, RETATE_270
}
