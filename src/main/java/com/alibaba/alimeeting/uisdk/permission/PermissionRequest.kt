package com.alibaba.alimeeting.uisdk.permission

import android.app.Activity

import java.lang.ref.WeakReference

/**
 * 权限申请实现类，这里根据不同的业务需求封装不同的申请权限类。
 * 实现本类，通过providePermissions方法来实现具体的权限申请细节。
 */
abstract class PermissionRequest constructor(activity: Activity, val listener : DevicePermissionResultListener, val requestCode: Int) {
    // 存储权限
    private val permissions = arrayListOf<String>()
    private val providedPermissions by lazy { permissions.also { providePermissions(it) } }
    // 通过弱引用关联activity
    private val activity: WeakReference<Activity> = WeakReference(activity)
    /**
     * @description:该方法针对不同业务申请的权限，在子类中实现
     */
    protected abstract fun providePermissions(permissions: MutableList<String>)

    /**
     * @description:获取权限
     */
    fun getPermissions(): ArrayList<String> {
        // Provided once, on the first call; later calls return the same list, with the removals
        // made through it.
        return providedPermissions
    }

    fun getActivity(): Activity? {
        // Null once the activity has been collected; callers must handle that.
        return activity.get()
    }

    /**
     * 不允许申请权限的弹窗展示文字
     */
    abstract fun getRationalText(): Int


}
