/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliwork.meeting.api.device.AMSDKDeviceManager;
import com.aliwork.meeting.api.member.AMSDKClientListEvent;
import com.aliwork.meeting.api.member.AMSDKMeetingClient;
import com.aliwork.meeting.api.member.AMSDKMeetingClientImpl;

import java.util.Collections;
import java.util.Map;

/**
 * Joins with no server: a join with every required value reports onMeetingJoined and the local
 * client (the publisher) as the initial list; remote clients are reported by whoever plays the
 * server through the callback.
 */
public class AMSDKMeetingManager {
    private static final String[] REQUIRED = {AMSDKMeetingConfig.MEETING_UUID, AMSDKMeetingConfig.MEETING_TOKEN,
            AMSDKMeetingConfig.MEETING_DOMAIN, AMSDKMeetingConfig.MEMBER_UUID, AMSDKMeetingConfig.APP_ID,
            AMSDKMeetingConfig.USER_ID};

    private AMSDKMeetingClientImpl me;

    /** True once finishMeeting ended the meeting for everyone. */
    public boolean finished;

    public static AMSDKMeetingManager create() {
        return new AMSDKMeetingManager();
    }

    public String getSDKVersion() {
        return "stand-in";
    }

    /** Answers on the main looper, after the caller has registered its device callbacks, as a server would. */
    public void joinMeeting(final Map<String, Object> config, final AMSDKMeetingCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                join(config, callBack);
            }
        });
    }

    private void join(Map<String, Object> config, AMSDKMeetingCallBack callBack) {
        for (String key : REQUIRED) {
            Object value = config.get(key);
            if (value == null || TextUtils.isEmpty(value.toString())) {
                callBack.onError(AMSDKErrorCode.INVALID_PARAMS, key + " is empty");
                return;
            }
        }
        AMSDKDeviceManager devices = AMSDKDeviceManager.getManager((Context) config.get(AMSDKMeetingConfig.CONTEXT));
        devices.enableSpeaker(Boolean.TRUE.equals(config.get(AMSDKMeetingConfig.OPEN_SPEAKER)));
        devices.enableCamera(Boolean.TRUE.equals(config.get(AMSDKMeetingConfig.OPEN_CAMERA)));
        me = new AMSDKMeetingClientImpl(callBack, (String) config.get(AMSDKMeetingConfig.MEMBER_UUID),
                (String) config.get(AMSDKMeetingConfig.USER_ID), null);
        me.publisher = true;
        me.audioOn = !Boolean.TRUE.equals(config.get(AMSDKMeetingConfig.MUTE_AUDIO));
        me.videoOn = Boolean.TRUE.equals(config.get(AMSDKMeetingConfig.OPEN_CAMERA));
        callBack.onMeetingJoined();
        callBack.onClientListChange(Collections.<AMSDKMeetingClient>singletonList(me), AMSDKClientListEvent.EVENT_INIT);
    }

    public void enableHDVideo(AMSDKMeetingClient client, boolean enable) {
        if (client instanceof AMSDKMeetingClientImpl) {
            ((AMSDKMeetingClientImpl) client).hdVideo = enable;
        }
    }

    /** Leaves alone: the local client goes offline, the meeting goes on for the others. */
    public void leaveMeeting() {
        if (me != null) {
            me.online = false;
        }
    }

    /** Ends the meeting for everyone. */
    public void finishMeeting() {
        leaveMeeting();
        finished = true;
    }
}
