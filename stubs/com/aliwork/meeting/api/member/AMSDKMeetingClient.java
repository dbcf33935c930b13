/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api.member;

import com.aliwork.meeting.api.AMSDKActionCallBack;
import com.aliwork.meeting.api.render.AMSDKTextureRenderView;

/** One participant of the meeting, the local one (the publisher) or a remote one. */
public interface AMSDKMeetingClient {
    String getUuid();

    String getUserId();

    String getName();

    String getAttribute(String key);

    Object getExtraData();

    void setExtraData(Object data);

    long getJoinTime();

    AMSDKClientType getClientType();

    boolean isPublisher();

    boolean isMaster();

    boolean isOnline();

    boolean isAudioOn();

    boolean isVideoOn();

    boolean isTalking();

    boolean isMainSpeaker();

    void muteAudio(boolean mute, AMSDKActionCallBack callBack);

    void muteVideo(boolean mute, AMSDKActionCallBack callBack);

    void hangup(AMSDKActionCallBack callBack);

    void addRenderView(AMSDKTextureRenderView view);

    void removeRenderView(AMSDKTextureRenderView view);

    void removeAllRenderView();
}
