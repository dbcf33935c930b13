/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api;

import android.content.Context;

import com.aliwork.meeting.api.render.AMSDKEglBase;

import java.util.HashMap;
import java.util.Map;

/** Builds the map of join settings that AMSDKMeetingManager.joinMeeting reads. */
public final class AMSDKMeetingConfig {
    public static final String CONTEXT = "context";
    public static final String MEETING_UUID = "meetingUuid";
    public static final String MEETING_TOKEN = "meetingToken";
    public static final String MEETING_DOMAIN = "meetingDomain";
    public static final String MEMBER_UUID = "memberUuid";
    public static final String APP_ID = "appId";
    public static final String USER_ID = "userId";
    public static final String EGL_BASE = "eglBase";
    public static final String OPEN_SPEAKER = "openSpeakerDefault";
    public static final String OPEN_CAMERA = "openCameraDefault";
    public static final String MUTE_AUDIO = "defaultMuteAudio";
    public static final String SUPPORT_VIDEO = "supportVideo";
    public static final String SECURITY_TRANSPORT = "securityTransport";

    private AMSDKMeetingConfig() {
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder(Context context, String meetingUuid) {
            values.put(CONTEXT, context);
            values.put(MEETING_UUID, meetingUuid);
        }

        private Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setMeetingToken(String token) { return put(MEETING_TOKEN, token); }

        public Builder setMeetingDomain(String domain) { return put(MEETING_DOMAIN, domain); }

        public Builder setMemberUuid(String memberUuid) { return put(MEMBER_UUID, memberUuid); }

        public Builder setAppId(String appId) { return put(APP_ID, appId); }

        public Builder setUserId(String userId) { return put(USER_ID, userId); }

        public Builder setEglBase(AMSDKEglBase eglBase) { return put(EGL_BASE, eglBase); }

        public Builder setOpenSpeakerDefault(boolean open) { return put(OPEN_SPEAKER, open); }

        public Builder setOpenCameraDefault(boolean open) { return put(OPEN_CAMERA, open); }

        public Builder setDefaultMuteAudio(boolean mute) { return put(MUTE_AUDIO, mute); }

        public Builder setSupportVideo(boolean support) { return put(SUPPORT_VIDEO, support); }

        public Builder setSecurityTransport(boolean security) { return put(SECURITY_TRANSPORT, security); }

        public Map<String, Object> build() {
            return new HashMap<>(values);
        }
    }
}
