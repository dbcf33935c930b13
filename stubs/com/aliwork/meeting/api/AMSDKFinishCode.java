/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api;

public enum AMSDKFinishCode {
    HANGUP_BY_SELF,
    HANGUP_BY_SERVER,
    REMOVED_FROM_MEETING,
    MEETING_CANCELLED,
    SIGNALING_ERROR,
    SIGNALING_CONNECT_FAILED,
    ICE_CONNECT_FAILED
}
