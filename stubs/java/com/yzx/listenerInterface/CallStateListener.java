// Stand-in for the video-call SDK's CallStateListener: not the real SDK; the stand-in only ever
// reports onAlerting, onDialFailed and onHangUp, see stubs/ in README.
package com.yzx.listenerInterface;

import com.yzx.api.UCSCameraType;
import com.yzxtcp.data.UcsReason;

/**
 * Call events and media hooks, with the signatures ConnectionService implements.
 */
public interface CallStateListener {
    void onIncomingCall(String callId, String callType, String userId, String nickName, String userData);

    void onAlerting(String callId);

    void onHangUp(String callId, UcsReason reason);

    void onAnswer(String callId, String s);

    void onDTMF(int dtmfCode);

    int writePlayoutData(byte[] datas, int size);

    void initPlayout(int channels, int sampleRate, int bytesPerSample);

    void initRecording(int channels, int sampleRate, int bytesPerSample);

    int readRecordingData(byte[] byteData, int size);

    void onTransPreviewImg(String s, byte[] bytes, int i);

    void onCameraCapture(String s);

    void onNetWorkState(int state, String s);

    void onConnecting(String s);

    void singlePass(int i);

    void onDialFailed(String callId, UcsReason r);

    void onRemoteCameraMode(UCSCameraType cameraType);

    void onEncryptStream(byte[] inputData, byte[] outputData, int length, int[] params);

    void onDecryptStream(byte[] inputData, byte[] outputData, int length, int[] params);
}
