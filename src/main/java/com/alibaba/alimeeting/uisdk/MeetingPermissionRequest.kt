/*
 * Meeting permission request that asks for camera and microphone under the meeting request code
 * and points to the meeting rationale string.
 */
package com.alibaba.alimeeting.uisdk

import android.Manifest
import android.app.Activity

import com.alibaba.alimeeting.uisdk.permission.DevicePermissionCenter
import com.alibaba.alimeeting.uisdk.permission.DevicePermissionResultListener
import com.alibaba.alimeeting.uisdk.permission.PermissionRequest

class MeetingPermissionRequest(activity: Activity, listener: DevicePermissionResultListener) :
    PermissionRequest(activity, listener, DevicePermissionCenter.REQUEST_CODE_MEETING) {

    override fun providePermissions(permissions: MutableList<String>) {
        // Defaults are added only when the caller passed an empty list; a non-empty list is left
        // as given.
        if (permissions.isEmpty()) {
            permissions.add(Manifest.permission.CAMERA)
            permissions.add(Manifest.permission.RECORD_AUDIO)
        }
    }

    override fun getRationalText(): Int {
        return R.string.meeting_permission_reason
    }
}
