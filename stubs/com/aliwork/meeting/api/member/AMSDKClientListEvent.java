/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api.member;

public enum AMSDKClientListEvent {
    EVENT_INIT
}
