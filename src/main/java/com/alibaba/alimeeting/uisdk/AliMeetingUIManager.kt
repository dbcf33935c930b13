/*
 * Entry point for the UI: joinMeeting checks that meeting details can come from somewhere, stores
 * the application context, sets the logger flag and opens MeetingSessionActivity with the config.
 * The shared state held here (controller, context and data source) lives for the whole process, so
 * callers should set the data source before joining if the config carries no detail.
 */
package com.alibaba.alimeeting.uisdk

import android.content.Context
import android.support.annotation.MainThread
import android.support.v4.app.FragmentActivity
import android.view.View

import com.alibaba.alimeeting.uisdk.util.AMUISDKLogger

import io.reactivex.Single

object AliMeetingUIManager {

    @JvmStatic
    var uiController:AliMeetingUiController? = null

    @JvmStatic
    var appContext:Context? = null

    val sdkVersion = "1.0.0.1"

    @JvmStatic
    fun joinMeeting(context: Context,config:AliMeetingJoinConfig){
        // 会议详情需通过入会配置或 DataSource 提供
        if(config.meetingDetailConfig == null && _meetingDataSource == null ){
            throw AliMeetingException("加入会议失败，未设置会议详情，有两种方法提供会议详情，\n1. 通过 AliMeetingJoinConfig.Builder#meetingDetailConfig 提供，适用场景：入会之前已经获取到会议详情信息\n2. 通过实现  AliMeetingUIManager.AliMeetingDataSource#getDetailInfo 接口，进入UI界面后获取，适用场景： 入会之前未获取到相关信息\n")
        }

        // Only the application context is kept, so this singleton does not hold on to the calling
        // activity.
        this.appContext = context.applicationContext
        AMUISDKLogger.enable = AMUISDKLogger.debuggable()
        MeetingSessionActivity.launch(config,context)
    }

    private var _meetingDataSource: AliMeetingDataSource? = null

    @JvmStatic
    var meetingDataSource: AliMeetingDataSource?
        get() {
              return _meetingDataSource
        }
        set(value) {
            _meetingDataSource = value
        }


    interface AliMeetingUiController{
        @MainThread
        fun onInviteAction(view: View, activity: FragmentActivity, brief: AliMeetingBrief)
    }

    interface AliMeetingDataSource {
         /**
          * Both methods default to an error Single, so an implementer can override just the lookup
          * it supports.
          */
         fun getDetailInfo(userId: String, meetingCode: String): Single<AliMeetingDetailConfig> {
             return Single.error(AliMeetingException("AliMeetingDataSource not provided getDetailInfo implementation"))
         }
         fun getUserInfo(userId: List<String>):Single<Map<String,AliMeetingUserInfo>>{
              return Single.error(AliMeetingException("AliMeetingDataSource not provided getUserInfo implementation"))

         }
    }


}
