/*
 * Runs runtime permission requests from start to listener callback through one shared instance,
 * reached via the companion object. request records each PermissionRequest by its code. It then
 * reports at once (before Android M, or when there is no activity), shows a rationale dialog, or
 * launches DevicePermissionActivity. The system result must come back through
 * dispatchRequestPermissionsResult with the same code, which looks the request up again and tells
 * its listener granted or rejected. Each outcome removes the entry from the map.
 */
package com.alibaba.alimeeting.uisdk.permission

import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import com.alibaba.alimeeting.uisdk.R
import com.alibaba.alimeeting.uisdk.dialogs.ConfirmDialogFragment

class DevicePermissionCenter {

    /**
     * Pending requests keyed by requestCode. A second request with the same code replaces the
     * earlier entry, so the result for that code goes to the newer request.
     */
    private val requestMap = HashMap<Int, PermissionRequest>()

    private fun request(request: PermissionRequest) {
        requestMap[request.requestCode] = request
        // Below Android M, permissions are granted at install time, so the listener is told
        // granted without any checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callWithPermission(request)
            return
        }

        var hasPermissions = true
        var showRationale = false
        val act = request.getActivity()
        if (act == null) {
            callNoPermission(request)
            return
        }

        // Each granted permission is removed through this iterator. hasPermissions stays true only
        // when none was missing; for example, two permissions with one denied gives false.
        val it = request.getPermissions().listIterator()
        while (it.hasNext()) {
            val permission = it.next()
            if (ContextCompat.checkSelfPermission(act, permission) != PERMISSION_GRANTED) {
                hasPermissions = false
            } else {
                it.remove()
            }

            // The rationale flag is checked for every permission, so one true answer is enough to
            // route to the dialog instead of the direct request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(act, permission)) {
                showRationale = true
            }
        }

        if (hasPermissions) {
            callWithPermission(request)
        } else if (showRationale) {
            showRationalDialog(request)
        } else {
            Log.d("Permission", "request Permission:${request.getPermissions()}")
            startPermissionActivity(request)
        }
    }

    private fun showRationalDialog(request: PermissionRequest) {
        val act = request.getActivity()
        if (act == null) {
            callNoPermission(request)
            return
        }
        // The dialog cannot be dismissed with back. It ends only through cancel, which is reported
        // as rejected, or confirm, which opens the system request.
        ConfirmDialogFragment()
                .setMessage(act.getText(request.getRationalText()))
                .apply { isCancelable = false }
                .setLeftBtnText(act.getString(R.string.meeting_common_cancel))
                .setRightBtnText(act.getString(R.string.meeting_common_confirm))
                .setLeftClickListener(View.OnClickListener { callNoPermission(request) })
                .setRightClickListener(View.OnClickListener {
                    Log.d("Permission", "request Permission:${request.getPermissions()}")
                    startPermissionActivity(request)
                })
                .safeShow(act as FragmentActivity, "permission_confirm")
    }

    private fun startPermissionActivity(request: PermissionRequest) {
        val act = request.getActivity()
        if (act == null) {
            callNoPermission(request)
            return
        }
        DevicePermissionActivity.startPermissionActivity(act, request.getPermissions(), request.requestCode)
    }

    private fun callNoPermission(request: PermissionRequest) {
        request.listener.onRequestPermissionsRejected(request.requestCode)
        requestMap.remove(request.requestCode)
    }

    private fun callWithPermission(request: PermissionRequest) {
        request.listener.onRequestPermissionsGranted(request.requestCode)
        requestMap.remove(request.requestCode)
    }

    private fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Codes with no pending entry, including ones already answered, are ignored.
        val request = requestMap[requestCode] ?: return
        // An empty result array, as when the system request is interrupted, counts as rejection.
        if (grantResults.isEmpty()) {
            Log.d("Permission", "Permission rejected.")
            callNoPermission(request)
            return
        }
        // One denied entry rejects the whole request; for example, results [GRANTED, DENIED] call
        // onRequestPermissionsRejected.
        for (grantResult in grantResults) {
            if (grantResult != PERMISSION_GRANTED) {
                Log.d("Permission", "Permission rejected.")
                callNoPermission(request)
                return
            }
        }
        Log.d("Permission", "Permission granted.")
        callWithPermission(request)
    }


    companion object {

        @Volatile
        private var instance: DevicePermissionCenter? = null

        private fun getInstance(): DevicePermissionCenter? {
            if (instance == null) {
                synchronized(DevicePermissionCenter::class.java) {
                    if (instance == null) {
                        instance = DevicePermissionCenter()
                    }
                }
            }
            return instance
        }

        fun request(request: PermissionRequest) {
            getInstance()!!.request(request)
        }

        fun dispatchRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            getInstance()!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

        const val REQUEST_CODE_MEETING = 0xBA
    }
}
