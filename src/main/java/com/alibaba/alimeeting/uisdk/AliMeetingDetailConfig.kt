package com.alibaba.alimeeting.uisdk

import java.io.Serializable

/**
 * 会议接口详细配置
 */
data class AliMeetingDetailConfig(
    /**
     * 会议SDK服务的注册应用Id
     */
    val meetingAppId: String = "",
    /**
     * 会议Token
     */
    val meetingToken: String = "",
    /**
     * 服务域名
     */
    val meetingDomain: String = "",
    /**
     * 会议号码
     */
    val meetingCode: String = "",
    /**
     * 会议UUID
     */
    val meetingUUID: String = "",
    /**
     * 用户uuid
     */
    val memberUUID: String = "",
    /**
     * 会议码率设置，可为空
     */
    val rateLink : String? = null
) : Serializable
