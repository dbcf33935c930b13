/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api;

public enum AMSDKErrorCode {
    INVALID_PARAMS
}
