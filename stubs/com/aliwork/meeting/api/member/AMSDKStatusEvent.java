/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api.member;

public enum AMSDKStatusEvent {
    STATUS_ONLINE,
    STATUS_AUDIO,
    STATUS_VIDEO,
    STATUS_STREAM_READY,
    STATUS_TALKING,
    STATUS_MAIN_SPEAKER
}
