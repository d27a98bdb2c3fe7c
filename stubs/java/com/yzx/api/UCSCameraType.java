// Stand-in for the video-call SDK's UCSCameraType: not the real SDK, see stubs/ in README.
package com.yzx.api;

/**
 * Which camera picture a call operation is about.
 */
public enum UCSCameraType {
    ALL, REMOTECAMERA, BACKGROUNDCAMERA
}
