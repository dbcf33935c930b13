/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api.member;

public enum AMSDKClientType {
    TYPE_NORMAL,
    TYPE_SCREEN_SHARE
}
