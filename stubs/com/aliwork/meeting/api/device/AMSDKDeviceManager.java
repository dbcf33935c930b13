/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api.device;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Keeps the speaker and camera state of this device and reports its changes to the callbacks. */
public class AMSDKDeviceManager {
    private static final AMSDKDeviceManager INSTANCE = new AMSDKDeviceManager();

    private final List<AMSDKMediaDeviceChangeCallback> callbacks = new ArrayList<>();
    private boolean speakerEnabled = true;
    public boolean cameraEnabled = true;
    /** True for the front camera, which a meeting starts with. */
    public boolean frontCamera = true;

    public static AMSDKDeviceManager getManager(Context context) {
        return INSTANCE;
    }

    public void addMediaDeviceChangeCallBack(AMSDKMediaDeviceChangeCallback callback) {
        callbacks.add(callback);
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public void enableSpeaker(boolean enable) {
        speakerEnabled = enable;
        AMSDKMediaDevice output = new AMSDKMediaDevice(enable ? AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_BUILTIN_SPEAKER
                : AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_BUILTIN_EARPIECE);
        for (AMSDKMediaDeviceChangeCallback callback : new ArrayList<>(callbacks)) {
            callback.onAudioOutputDeviceChanged(output);
        }
    }

    public void enableCamera(boolean enable) {
        cameraEnabled = enable;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        AMSDKMediaDevice input = new AMSDKMediaDevice(AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_BUILTIN_CAMERA);
        for (AMSDKMediaDeviceChangeCallback callback : new ArrayList<>(callbacks)) {
            callback.onVideoInputDeviceChanged(input);
        }
    }
}
