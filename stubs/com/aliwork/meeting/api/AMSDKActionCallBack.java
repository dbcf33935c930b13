/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api;

public interface AMSDKActionCallBack {
    void onSuccess();

    void onFailed(String errorMsg);
}
