/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api.device;

public interface AMSDKMediaDeviceChangeCallback {
    void onAudioOutputDeviceChanged(AMSDKMediaDevice device);

    void onVideoInputDeviceChanged(AMSDKMediaDevice device);

    void onMediaDeviceChange(boolean isAdd, AMSDKMediaDevice device);
}
