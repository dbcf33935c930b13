/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api.render;

public enum AMSDKScalingType {
    SCALE_ASPECT_FIT,
    SCALE_ASPECT_FILL
}
