/*
 * Gathers the settings for joining a meeting through a builder and fixes them in a serializable
 * object. Each Builder setter stores its value in an internal field and returns the same builder,
 * so calls can be chained. builder() passes the builder to the private constructor, which copies
 * every field once. userId and meetingCode must be set before builder() is called.
 */
package com.alibaba.alimeeting.uisdk

import java.io.Serializable

class AliMeetingJoinConfig private constructor(builder: Builder) : Serializable {
    /**
     * The !! unwrap throws NullPointerException at build time if userId(...) was never called;
     * meetingCode on the next line works the same way.
     */
    val userId: String = builder.userId!!
    val meetingCode: String = builder.meetingCode!!
    val openCameraDefault: Boolean = builder.openCameraDefault
    val muteAudioDefault: Boolean = builder.muteAudioDefault
    val securityTransport: Boolean = builder.securityTransport
    val useProvidedUserInfo: Boolean = builder.useProvidedUserInfo
    /**
     * This is the only var here, so it can still be replaced after the object is built. It stays
     * null unless one of the meetingDetailConfig overloads was called.
     */
    var meetingDetailConfig: AliMeetingDetailConfig? = builder.meetingDetailConfig
    val onlyMasterCanMuteAudio: Boolean = builder.onlyMasterCanMuteAudio
    val onlyMasterCanHangUp: Boolean = builder.onlyMasterCanHangUp
    /**
     * These three have no declared type and take Boolean from the builder fields.
     */
    val showMeetingFinishPage = builder.showMeetingFinishPage
    val openSpeakerDefault = builder.openSpeakerDefault
    val enableFullScreenHanlde = builder.enableFullScreenHanlde

    class Builder {

        internal var userId: String? = null
        internal var meetingCode: String? = null
        internal var openCameraDefault : Boolean = true
        internal var muteAudioDefault : Boolean = false
        internal var securityTransport : Boolean = true
        internal var useProvidedUserInfo : Boolean = false
        internal var meetingDetailConfig : AliMeetingDetailConfig? = null
        internal var onlyMasterCanMuteAudio : Boolean = false
        internal var onlyMasterCanHangUp : Boolean = false
        internal var showMeetingFinishPage = false
        internal var openSpeakerDefault = true
        internal var enableFullScreenHanlde = true

        //用户id和会议号为必填项
        fun userId(userId: String) : Builder {
            this.userId = userId
            return this
        }

        fun meetingCode(meetingCode: String) : Builder {
            this.meetingCode = meetingCode
            return this
        }

        //没有设置，默认为true
        fun openCameraDefault(open :Boolean) : Builder {
            this.openCameraDefault = open
            return this
        }

        fun enableFullScreenHanlde(enable: Boolean): Builder {
            enableFullScreenHanlde = enable
            return this
        }
        //没有设置，默认为false
        fun muteAudioDefault(mute :Boolean) : Builder {
            this.muteAudioDefault = mute
            return this
        }

        //没有设置，默认为false
        fun onlyMasterCanMuteAudio(only: Boolean): Builder {
            this.onlyMasterCanMuteAudio = only
            return this
        }

        //没有设置，默认为false
        fun onlyMasterCanHangUp(only: Boolean): Builder {
            this.onlyMasterCanHangUp = only
            return this
        }

        //没有设置，默认为true 是否安全传输
        fun securityTransport(security :Boolean) : Builder {
            this.securityTransport = security
            return this
        }

        //没有设置，默认为false。
        fun useProvidedUserInfo(useProvided :Boolean) : Builder {
            this.useProvidedUserInfo = useProvided
            return this
        }

        fun showMeetingFinishPage(show: Boolean): Builder {
            showMeetingFinishPage = show
            return this
        }

        fun openSpeakerDefault(open: Boolean): Builder {
            openSpeakerDefault = open
            return this
        }

        //非必传
        fun meetingDetailConfig(meetingAppId: String, meetingToken: String, meetingDomain: String,
                                           meetingCode :String, meetingUUID : String,  memberUUID : String, rateLink :String? = null) : Builder {
            // This meetingCode is stored only inside the detail config. Nothing checks that it
            // matches the builder's own meetingCode. A later call to either overload replaces the
            // earlier value.
            this.meetingDetailConfig = AliMeetingDetailConfig(meetingAppId, meetingToken, meetingDomain, meetingCode, meetingUUID, memberUUID, rateLink)
            return this
        }

        //非必传
        fun meetingDetailConfig(config :AliMeetingDetailConfig) : Builder {
            this.meetingDetailConfig = config
            return this
        }

        /**
         * Each call builds a new instance from the builder's current fields. Setters called
         * afterwards do not change objects that were already built.
         */
        fun builder() : AliMeetingJoinConfig {
            return AliMeetingJoinConfig(this)
        }
    }
}
