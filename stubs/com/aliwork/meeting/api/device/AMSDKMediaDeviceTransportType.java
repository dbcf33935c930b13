/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api.device;

public enum AMSDKMediaDeviceTransportType {
    TRANSPORT_TYPE_BUILTIN_SPEAKER,
    TRANSPORT_TYPE_BUILTIN_EARPIECE,
    TRANSPORT_TYPE_BUILTIN_CAMERA,
    TRANSPORT_TYPE_BLUETOOTH,
    TRANSPORT_TYPE_USB
}
