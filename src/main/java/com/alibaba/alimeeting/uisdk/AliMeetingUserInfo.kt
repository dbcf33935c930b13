/*
 * Serializable user profile keyed by a fixed userId, with optional display fields.
 */
package com.alibaba.alimeeting.uisdk

import java.io.Serializable

class AliMeetingUserInfo(val userId:String):Serializable{
    var  displayName:String? = null
    var  avatarUrl:String? = null
    var detail:String? = null
}
