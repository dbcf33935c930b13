/*
 * Bridges one meeting session between the meeting SDK and the UI. joinMeeting resolves the meeting
 * details, joins with this object as the SDK callback and registers for audio-device changes. SDK
 * callbacks then rebuild the participants LiveData, from which the staging, overall and
 * my-audio/video values are derived, and they set the join, error and finish flags that screens
 * observe. Every list change assigns a new list rather than editing one, and LiveData allows that
 * assignment only on the main thread. onMeetingJoined starts the elapsed-time timer, and
 * leaveMeeting or finishMeeting cancel it.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.os.CountDownTimer
import android.support.annotation.MainThread

import com.alibaba.alimeeting.uisdk.model.Participant
import com.alibaba.alimeeting.uisdk.util.AMUISDKLogger
import com.alibaba.fastjson.JSON
import com.aliwork.meeting.api.AMSDKActionCallBack
import com.aliwork.meeting.api.AMSDKErrorCode
import com.aliwork.meeting.api.AMSDKFinishCode
import com.aliwork.meeting.api.AMSDKMeetingCallBack
import com.aliwork.meeting.api.AMSDKMeetingConfig
import com.aliwork.meeting.api.AMSDKMeetingManager
import com.aliwork.meeting.api.device.AMSDKDeviceManager
import com.aliwork.meeting.api.device.AMSDKMediaDevice
import com.aliwork.meeting.api.device.AMSDKMediaDeviceChangeCallback
import com.aliwork.meeting.api.device.AMSDKMediaDeviceTransportType
import com.aliwork.meeting.api.member.AMSDKClientListEvent
import com.aliwork.meeting.api.member.AMSDKClientType
import com.aliwork.meeting.api.member.AMSDKMeetingClient
import com.aliwork.meeting.api.member.AMSDKStatusEvent
import com.aliwork.meeting.api.render.AMSDKEglBase

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * ViewModel for one meeting session.
 */
class MeetingSessionViewModel(
    val joinMeetingConfig: AliMeetingJoinConfig,
    private val meetingManager: AMSDKMeetingManager
) : ViewModel(), AMSDKMeetingCallBack, AMSDKMediaDeviceChangeCallback {

    companion object {
        private val TAG = MeetingSessionViewModel::class.java.simpleName
        const val UNKNOWN_USER_ID = "UNKNOWN_USER_ID"
        /**
         * Used as the lookup code when meetingCode holds no value.
         */
        const val UNKNOWN_MEETING_CODE = "UNKNOWN_MEETING_CODE"
    }

    /**
     * Set true by leaveMeeting and finishMeeting.
     */
    internal val meetingFinished = MutableLiveData<Boolean>()
    /**
     * Single source for every derived participant list; it is replaced as a whole on each change
     * and never edited in place.
     */
    internal val participants = MutableLiveData<List<Participant>>()

    // region Live Data
    private val meetingError = MutableLiveData<MeetingError>()
    /**
     * Set true only in onMeetingJoined; the loading screen pops the back stack on it.
     */
    private val meetingJoined = MutableLiveData<Boolean>()
    /**
     * Set from onMeetingFinish with the SDK's finish code.
     */
    private val meetingFinishedWithCode = MutableLiveData<AMSDKFinishCode>()
    /**
     * Carries the participant whose membership in the online set just changed.
     */
    private val participantOnlineStatusChanged = MutableLiveData<Participant>()
    private val meetingCode = MutableLiveData<String>()
    private val elapsedTime = MutableLiveData<String>()
    /**
     * Starts at MUTE. triggerGlobalMute reads it to choose mute or unmute, then stores its
     * reversed() value.
     */
    private val globalMuteAudioActionIntent = MutableLiveData<GlobalMuteAudioIntent>()
//endregion

    /**
     * 当前设备Audio设备类型
     */
    internal val audioDeviceType = MutableLiveData<AudioDeviceType>()

    /**
     * Mutable so that focus can write a reordered copy straight into it.
     */
    val stagingList: MutableLiveData<List<Participant>> =
        StagingParticipantList(participants)

    /**
     * Publisher first, source order otherwise.
     */
    val overallList: LiveData<List<Participant>> = OverallParticipantList(participants)

    val isMyAudioOn: LiveData<Boolean> = IsMyAudioOn(participants)
    val isMyVideoOn: LiveData<Boolean> = IsMyVideoOn(participants)

    /**
     * Holds the subscription of the most recent user-info query.
     */
    private var userInfoQueryDisposable: Disposable? = null

    /**
     * A Long.MAX_VALUE countdown never finishes in practice, so its one-second ticks are used to
     * count up.
     */
    private val elapsedTimer = object : CountDownTimer(Long.MAX_VALUE, 1000) {
        override fun onFinish() {
            // no-op
        }

        override fun onTick(millisUntilFinished: Long) {
            // 正向计时
            val elapsedTime = Long.MAX_VALUE - millisUntilFinished
            this@MeetingSessionViewModel.elapsedTime.value =
                convertSecondsToHhMmSs(TimeUnit.MILLISECONDS.toSeconds(elapsedTime))
        }
    }

    init {
        // Seeds the code that getMeetingInfo passes to the data source.
        meetingCode.value = joinMeetingConfig.meetingCode
        globalMuteAudioActionIntent.value = GlobalMuteAudioIntent.MUTE
    }

    override fun onChannelMessage(msg: String) {
        // no-op
    }

    override fun onClientListChange(list: List<AMSDKMeetingClient>, event: AMSDKClientListEvent) {

        when (event) {
            // Only the initial event rebuilds the list, in Participant's natural order. Other list
            // events keep the list as it is, but user info is still re-queried below.
            AMSDKClientListEvent.EVENT_INIT -> {
                participants.value =
                    list.map { Participant(it, joinMeetingConfig.useProvidedUserInfo) }.sorted()
            }
            else -> {}
        }

        updateParticipantsUserInfo()
    }

    /**
     * Shared by every focus-based sort here, so a focus set by one event also shapes later sorts.
     */
    private val focusComparator: FocusParticipantComparator by lazy { FocusParticipantComparator() }

    override fun onClientStatusChange(client: AMSDKMeetingClient, event: AMSDKStatusEvent) {

        when (event) {
            AMSDKStatusEvent.STATUS_ONLINE -> {
                // The membership change must land first, because the user-info query reads the
                // current participants value.
                handleOnlineStatusChanged(client)
                updateParticipantsUserInfo()
            }
            // Status-only changes keep membership and order and just rebuild the participant
            // objects.
            AMSDKStatusEvent.STATUS_AUDIO,
            AMSDKStatusEvent.STATUS_VIDEO,
            AMSDKStatusEvent.STATUS_STREAM_READY,
            AMSDKStatusEvent.STATUS_TALKING -> notifyParticipantStateChanged()
            AMSDKStatusEvent.STATUS_MAIN_SPEAKER -> {
                // 自己是bigVideo时不需要重置焦点
                if (client.isPublisher()) {
                    notifyParticipantStateChanged()
                } else {
                    focusComparator.focus(client.getUuid())
                    participants.value = participants.value?.toList()?.sortedWith(focusComparator)
                }

            }

            else -> {/*no-op*/
            }
        }
    }

    @MainThread
    fun meetingError(): LiveData<MeetingError> = meetingError

    @MainThread
    fun meetingJoined(): LiveData<Boolean> = meetingJoined

    @MainThread
    fun globalMuteAudioActionIntent(): LiveData<GlobalMuteAudioIntent> =
        globalMuteAudioActionIntent

    @MainThread
    fun participantOnlineStatusChanged(): LiveData<Participant> = participantOnlineStatusChanged

    @MainThread
    fun meetingFinishedWithCode(): LiveData<AMSDKFinishCode> = meetingFinishedWithCode

    @MainThread
    fun elapsedTime(): LiveData<String> = elapsedTime

    @MainThread
    fun meetingCode(): LiveData<String> = meetingCode

    @MainThread
    fun joinMeeting(eglBase: AMSDKEglBase) {
        // The detail lookup may finish off the main thread, so results are moved to it before the
        // SDK join and the LiveData writes.
        getMeetingInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                this.meetingManager.joinMeeting(buildConfigMap(eglBase, it), this@MeetingSessionViewModel)
                AMSDKDeviceManager.getManager(AliMeetingUIManager.appContext)
                    .addMediaDeviceChangeCallBack(this@MeetingSessionViewModel)
            }, {
                // AliMeetingException becomes INVALID_MEETING_CODE. That includes the one
                // getMeetingInfo raises when no data source is set. Any other failure becomes
                // NETWORK_ERROR.
                if (it is AliMeetingException) {
                    meetingError.value = MeetingError.INVALID_MEETING_CODE
                } else {
                    meetingError.value = MeetingError.NETWORK_ERROR
                }
            })
    }

    private fun getMeetingInfo(): Single<AliMeetingDetailConfig> {
        // Order of sources: details already in the join config; otherwise a data-source query
        // whose result is stored back into the config, so a retry with the same config skips the
        // query; otherwise an error Single.
        return joinMeetingConfig.meetingDetailConfig?.let { Single.just(it) }
            ?: AliMeetingUIManager.meetingDataSource?.getDetailInfo(
                joinMeetingConfig.userId,
                meetingCode.value ?: UNKNOWN_MEETING_CODE
            )?.map {
                joinMeetingConfig.meetingDetailConfig = it
                it
            }
            ?: Single.error(AliMeetingException("no data source provider"))
    }

    @MainThread
    fun leaveMeeting() {
        // Differs from finishMeeting only in the SDK call; both stop the timer and raise
        // meetingFinished.
        this@MeetingSessionViewModel.meetingManager.leaveMeeting()
        elapsedTimer.cancel()
        meetingFinished.value = true
    }

    @MainThread
    fun finishMeeting() {
        this@MeetingSessionViewModel.meetingManager.finishMeeting()
        elapsedTimer.cancel()
        meetingFinished.value = true
    }

    override fun onMeetingJoined() {
        AMUISDKLogger.d(
            this@MeetingSessionViewModel, TAG,
            "start joinMeeting, uisdk:" + AliMeetingUIManager.sdkVersion +
                    " sdkversion:" + meetingManager.getSDKVersion() +
                    " " + joinMeetingConfig.openCameraDefault +
                    " " + joinMeetingConfig.onlyMasterCanMuteAudio +
                    " "
        )
        this@MeetingSessionViewModel.meetingJoined.value = true
        // The count-up starts only once the SDK reports the join.
        elapsedTimer.start()
    }

    override fun onStreamStatusChange(client: AMSDKMeetingClient, streamActive: Boolean) {
        AMUISDKLogger.d(
            this@MeetingSessionViewModel, TAG,
            "onStreamStatusChange ${client.getUserId()} -- $streamActive"
        )
    }

    override fun onError(code: AMSDKErrorCode, reason: String?) {
        AMUISDKLogger.d(
            this@MeetingSessionViewModel, TAG,
            "onError $code -- $reason"
        )
        // Every SDK error maps to UNCONCERNED_ERROR; the code and reason are only logged.
        meetingError.value = MeetingError.UNCONCERNED_ERROR
    }

    override fun onMeetingFinish(code: AMSDKFinishCode, reason: String?) {
        AMUISDKLogger.d(
            this@MeetingSessionViewModel, TAG,
            "onMeetingFinish $code -- $reason"
        )
        meetingFinishedWithCode.value = code
    }

    /**
     * Does nothing until the participants list has a value. Membership is decided by the set
     * copy's add and remove results. A client already present coming online, or an absent one
     * going offline, changes nothing and emits nothing.
     */
    internal fun handleOnlineStatusChanged(client: AMSDKMeetingClient) {
        // 根据在线状态，更新成员
        this.participants.value?.toMutableSet()?.let {
            val participant = Participant(client, joinMeetingConfig.useProvidedUserInfo)
            val onlineChanged: Boolean

            if (client.isOnline()) {
                // A screen share that comes online takes focus.
                if (client.getClientType() == AMSDKClientType.TYPE_SCREEN_SHARE) {
                    focusComparator.focus(client.getUuid())
                }
                onlineChanged = it.add(participant)
            } else {
                // A leaving client loses focus and its render views before removal.
                focusComparator.unFocus(participant.getUuid())
                client.removeAllRenderView()
                onlineChanged = it.remove(participant)
            }
            if (onlineChanged) {
                this.participantOnlineStatusChanged.value = participant
                this.participants.value = it.toList().sortedWith(focusComparator)
            }
        }
    }

    /**
     * Runs only when the join config asks for provided user info and a data source exists;
     * otherwise it returns or logs.
     */
    private fun updateParticipantsUserInfo() {
        if (!joinMeetingConfig.useProvidedUserInfo) {
            return
        }

        AliMeetingUIManager.meetingDataSource?.let { userInfoDataSource ->
            participants.value?.let { p ->
                userInfoQueryDisposable = userInfoDataSource.getUserInfo(p.mapNotNull { it.getUserId() })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ userInfoMap ->
                        AMUISDKLogger.d(
                            this@MeetingSessionViewModel,
                            TAG,
                            "query userInfo success, details:"
                        )

                        // Matches results by user id on the list captured when the query started.
                        // Participants without an id, or without an entry in the map, are only
                        // logged.
                        p.forEach { participant ->
                            val userId = participant.getUserId()
                            if (userId != null) {
                                userInfoMap[userId]?.let { userInfo ->
                                    AMUISDKLogger.w(
                                        this@MeetingSessionViewModel,
                                        TAG,
                                        "user with id $userId has detail: ${JSON.toJSONString(userInfo)}"
                                    )
                                    participant.setExtraData(userInfo)
                                } ?: kotlin.run {
                                    AMUISDKLogger.w(
                                        this@MeetingSessionViewModel,
                                        TAG,
                                        "user with id $userId has no detail"
                                    )
                                }
                            } else {
                                AMUISDKLogger.w(
                                    this@MeetingSessionViewModel,
                                    TAG,
                                    "user with id $userId has no detail"
                                )
                            }
                        }

                        // 更新列表
                        notifyParticipantStateChanged()
                    }, {
                        AMUISDKLogger.e(
                            this@MeetingSessionViewModel,
                            TAG,
                            "query userInfo failed",
                            it
                        )
                    })
            }
        } ?: run {
            AMUISDKLogger.e(
                this@MeetingSessionViewModel,
                TAG,
                "query userInfo failed as AliMeetingUIManager.meetingDataSource is empty"
            )
        }
    }

    private fun buildConfigMap(eglBase: AMSDKEglBase, detailConfig: AliMeetingDetailConfig): Map<String, Any> {
        // Video support is always on; the other options come from the fetched details and the join
        // config. A missing app context throws NullPointerException.
        return AMSDKMeetingConfig.Builder(
            AliMeetingUIManager.appContext ?: throw NullPointerException(),
            detailConfig.meetingUUID
        )
            .setMeetingToken(detailConfig.meetingToken)
            .setMeetingDomain(detailConfig.meetingDomain)
            .setMemberUuid(detailConfig.memberUUID)
            .setAppId(detailConfig.meetingAppId)
            .setEglBase(eglBase)
            .setUserId(joinMeetingConfig.userId)
            .setOpenSpeakerDefault(joinMeetingConfig.openSpeakerDefault)
            .setOpenCameraDefault(joinMeetingConfig.openCameraDefault)
            .setDefaultMuteAudio(joinMeetingConfig.muteAudioDefault)
            .setSupportVideo(true)
            .setSecurityTransport(joinMeetingConfig.securityTransport)
            .build()
    }

    /**
     * 当前用户视频开关静音意图
     */
    @MainThread
    fun switchMyVideoMuteState() {
        // Does nothing when no publisher is in the list.
        this.getMe()?.let { switchVideoMuteState(it) }
    }

    /**
     * 当前用户音频开关静音意图
     */
    @MainThread
    fun switchMyAudioMuteState() {
        this.getMe()?.let { switchAudioMuteState(it) }
    }

    @MainThread
    private fun switchVideoMuteState(participant: Participant) {
        // Example: with video on, enable is false, so the camera is disabled and muteVideo is
        // called with mute true.
        val enable: Boolean = !participant.isVideoOn()
        AMSDKDeviceManager.getManager(AliMeetingUIManager.appContext).enableCamera(enable)
        muteVideo(participant, !enable)
    }

    @MainThread
    private fun muteVideo(participant: Participant, mute: Boolean = true) {
        // The list is refreshed only when the SDK confirms; a failure is only logged.
        participant.muteVideo(mute, object : AMSDKActionCallBack {
            override fun onSuccess() {
                notifyParticipantStateChanged()
            }

            override fun onFailed(errorMsg: String?) {
                AMUISDKLogger.d(this, TAG, errorMsg)
            }
        })
    }

    @MainThread
    fun switchAudioMuteState(participant: Participant) {
        // Mutes a participant whose audio is on and unmutes one whose audio is off.
        muteAudio(participant, participant.isAudioOn())
    }

    @MainThread
    private fun muteAudio(participant: Participant, mute: Boolean = true) {
        participant.muteAudio(mute, object : AMSDKActionCallBack {
            override fun onSuccess() {
                notifyParticipantStateChanged()
            }

            override fun onFailed(errorMsg: String?) {
                AMUISDKLogger.d(this, TAG, errorMsg)
            }
        })
    }

    @MainThread
    fun removeParticipant(participant: Participant) {
        // Hangs up with no callback; the list is not changed here.
        participant.hangup(null)
    }

    @MainThread
    fun getMe(): Participant? {
        // The first publisher entry is taken as the local user.
        return this.participants.value?.firstOrNull { it.isPublisher() }
    }

    fun triggerGlobalMute() {
        // Applies to every non-publisher: mute while the intent is MUTE, otherwise unmute. The
        // intent flips right away, not after the SDK calls succeed.
        participants.value?.filter { !it.isPublisher() }?.forEach {
            muteAudio(
                it,
                globalMuteAudioActionIntent.value == GlobalMuteAudioIntent.MUTE
            )
        }

        this.globalMuteAudioActionIntent.value = globalMuteAudioActionIntent.value?.reversed()
    }

    override fun onAudioOutputDeviceChanged(device: AMSDKMediaDevice) {
        // Bluetooth maps to BLUETOOTH and USB to WIRED_HEADSET. Any other transport becomes
        // SPEAKER_PHONE or EARPIECE, depending on whether the speaker is enabled.
        if (device.getTransportType()
            == AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_BLUETOOTH
        ) {
            this.audioDeviceType.value = AudioDeviceType.BLUETOOTH
        } else if (device.getTransportType()
            == AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_USB
        ) {
            this.audioDeviceType.value = AudioDeviceType.WIRED_HEADSET
        } else {
            if (AMSDKDeviceManager.getManager(AliMeetingUIManager.appContext).isSpeakerEnabled()) {
                this.audioDeviceType.value = AudioDeviceType.SPEAKER_PHONE
            } else {
                this.audioDeviceType.value = AudioDeviceType.EARPIECE
            }
        }
    }

    override fun onMediaDeviceChange(isAdd: Boolean, device: AMSDKMediaDevice) {
        // no-op
    }

    override fun onVideoInputDeviceChanged(device: AMSDKMediaDevice) {
        // no-op
    }

    /**
     * 为每个成员重新创建对象并重新设置participants，以触发观察者刷新
     */
    internal fun notifyParticipantStateChanged() {
        // Keeps the list order; a null list is left untouched.
        this.participants.value?.let {
            this.participants.value =
                it.map { p ->
                    Participant(p.client, joinMeetingConfig.useProvidedUserInfo)
                }
        }
    }

    /**
     * 焦点
     */
    @MainThread
    fun focus(participant: Participant) {
        // Sorts a copy of the staging list with the shared comparator, so the new focus also
        // affects later participant sorts. With no staging value, null is written back.
        val s = this.stagingList.value?.toMutableList()
        focusComparator.focus(participant.getUuid())
        s?.sortWith(focusComparator)
        this.stagingList.value = s
    }
}


internal fun convertSecondsToHhMmSs(seconds: Long): String {
    // Example: 3725 seconds gives h 1, m 2, s 5, shown as "01:02:05". Hours are taken modulo 24,
    // so 90061 seconds shows "01:01:01".
    val s: Long = seconds % 60
    val m: Long = seconds / 60 % 60
    val h: Long = seconds / (60 * 60) % 24
    return String.format("%02d:%02d:%02d", h, m, s)
}
