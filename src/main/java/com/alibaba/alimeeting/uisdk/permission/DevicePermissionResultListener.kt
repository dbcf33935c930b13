package com.alibaba.alimeeting.uisdk.permission

/**
 * 权限申请结果回调。
 */
interface DevicePermissionResultListener {
    /**
     * 权限申请成功的回调
     * @param requestCode 请求码
     */
    fun onRequestPermissionsGranted(requestCode: Int)
    /**
     * 权限申请失败的回调
     * @param requestCode 请求码
     */
    fun onRequestPermissionsRejected(requestCode: Int)

}
