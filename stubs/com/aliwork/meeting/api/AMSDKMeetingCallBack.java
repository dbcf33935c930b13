/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api;

import com.aliwork.meeting.api.member.AMSDKClientListEvent;
import com.aliwork.meeting.api.member.AMSDKMeetingClient;
import com.aliwork.meeting.api.member.AMSDKStatusEvent;

import java.util.List;

public interface AMSDKMeetingCallBack {
    void onMeetingJoined();

    void onError(AMSDKErrorCode code, String reason);

    void onMeetingFinish(AMSDKFinishCode code, String reason);

    void onClientListChange(List<AMSDKMeetingClient> list, AMSDKClientListEvent event);

    void onClientStatusChange(AMSDKMeetingClient client, AMSDKStatusEvent event);

    void onStreamStatusChange(AMSDKMeetingClient client, boolean streamActive);

    void onChannelMessage(String msg);
}
