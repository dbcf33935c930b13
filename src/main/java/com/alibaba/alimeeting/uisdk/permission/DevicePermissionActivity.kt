/*
 * Carries out a runtime permission request. A caller starts the activity with the permission list
 * and the request code as extras. The activity passes them to requestPermissions, forwards the
 * result to DevicePermissionCenter and then closes.
 */
package com.alibaba.alimeeting.uisdk.permission

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity

class DevicePermissionActivity : AppCompatActivity() {

    companion object {
        const val PERMISSIONS = "permissions"
        const val REQUEST_CODE = "request_code"

        fun startPermissionActivity(act: Activity?, permissions: ArrayList<String>, requestCode: Int) {
            // A null activity starts nothing; the result comes back through DevicePermissionCenter
            // and not through an activity result.
            act ?: return
            Intent(act, DevicePermissionActivity::class.java).apply {
                putStringArrayListExtra(PERMISSIONS, permissions)
                putExtra(REQUEST_CODE, requestCode)
                act.startActivity(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 判断activity启动
        if (savedInstanceState == null) {
            handleIntent(intent)
        }
    }

    /**
     * An instance that is already running and receives a new intent requests again with the new
     * extras.
     */
    override fun onNewIntent(intent: Intent) {

        handleIntent(intent)
    }

    /**
     * @description:处理启动的Intent所携带的数据，并调用权限申请方法
     */
    private fun handleIntent(intent: Intent) {
        // 获取需要申请的权限
        val permissions = intent.getStringArrayListExtra(PERMISSIONS)
        // 获取请求码
        val requestCode = intent.getIntExtra(REQUEST_CODE, -1)
        // 申请权限
        ActivityCompat.requestPermissions(this, permissions.toTypedArray(), requestCode)
    }

    /**
     * Finishes whether the permissions were granted or not.
     */
    override fun onRequestPermissionsResult(requestCode: Int,  permissions: Array<String>, grantResults: IntArray) {
        // 回调
        DevicePermissionCenter.dispatchRequestPermissionsResult(requestCode, permissions, grantResults)
        // 关闭页面
        finish()
    }
}
