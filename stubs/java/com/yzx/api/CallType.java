// Stand-in for the video-call SDK's CallType: not the real SDK, see stubs/ in README.
package com.yzx.api;

/**
 * Kind of call to dial.
 */
public enum CallType {
    VIDEO
}
