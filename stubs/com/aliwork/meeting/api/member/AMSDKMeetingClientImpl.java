/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api.member;

import com.aliwork.meeting.api.AMSDKActionCallBack;
import com.aliwork.meeting.api.AMSDKMeetingCallBack;
import com.aliwork.meeting.api.render.AMSDKTextureRenderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A client whose state is kept here; a hang-up is reported to the meeting's callback. */
public class AMSDKMeetingClientImpl implements AMSDKMeetingClient {
    private final AMSDKMeetingCallBack callBack;
    private final String uuid;
    private final String userId;
    private final String name;
    private Object extraData;
    public final Map<String, String> attributes = new HashMap<>();
    private final List<AMSDKTextureRenderView> renderViews = new ArrayList<>();
    private final long joinTime = System.currentTimeMillis();
    public AMSDKClientType clientType = AMSDKClientType.TYPE_NORMAL;
    public boolean publisher;
    public boolean master;
    public boolean online = true;
    public boolean audioOn = true;
    public boolean videoOn = true;
    public boolean talking;
    public boolean mainSpeaker;
    public boolean hdVideo;

    public AMSDKMeetingClientImpl(AMSDKMeetingCallBack callBack, String uuid, String userId, String name) {
        this.callBack = callBack;
        this.uuid = uuid;
        this.userId = userId;
        this.name = name;
    }

    @Override public String getUuid() { return uuid; }

    @Override public String getUserId() { return userId; }

    @Override public String getName() { return name; }

    @Override public String getAttribute(String key) { return attributes.get(key); }

    @Override public Object getExtraData() { return extraData; }

    @Override public void setExtraData(Object data) { extraData = data; }

    @Override public long getJoinTime() { return joinTime; }

    @Override public AMSDKClientType getClientType() { return clientType; }

    @Override public boolean isPublisher() { return publisher; }

    @Override public boolean isMaster() { return master; }

    @Override public boolean isOnline() { return online; }

    @Override public boolean isAudioOn() { return audioOn; }

    @Override public boolean isVideoOn() { return videoOn; }

    @Override public boolean isTalking() { return talking; }

    @Override public boolean isMainSpeaker() { return mainSpeaker; }

    @Override
    public void muteAudio(boolean mute, AMSDKActionCallBack callBack) {
        audioOn = !mute;
        if (callBack != null) callBack.onSuccess();
    }

    @Override
    public void muteVideo(boolean mute, AMSDKActionCallBack callBack) {
        videoOn = !mute;
        if (callBack != null) callBack.onSuccess();
    }

    @Override
    public void hangup(AMSDKActionCallBack callBack) {
        online = false;
        this.callBack.onClientStatusChange(this, AMSDKStatusEvent.STATUS_ONLINE);
        if (callBack != null) callBack.onSuccess();
    }

    @Override public void addRenderView(AMSDKTextureRenderView view) { renderViews.add(view); }

    @Override public void removeRenderView(AMSDKTextureRenderView view) { renderViews.remove(view); }

    @Override public void removeAllRenderView() { renderViews.clear(); }
}
