/*
 * Runs one meeting session screen. Once device permissions are granted, it builds a rendering
 * context and a meeting manager, creates the view models, wires observers and click handlers,
 * shows a loading fragment and joins the meeting. MeetingSessionViewModel drives the screen
 * through LiveData: join state, errors, finish codes, presence, own audio and video, and the
 * staging list. ImmersiveModeViewModel slides the header and bottom controls out and back in.
 * Fragments for loading, participants, errors and finish states stack inside fragmentContainer,
 * and Back with an empty stack opens a hang-up prompt. A Home press mutes own video and the next
 * resume restores it; onDestroy leaves the meeting and drops the forever observers.
 */
package com.alibaba.alimeeting.uisdk

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.alimeeting.uisdk.common.BaseActivity
import com.alibaba.alimeeting.uisdk.model.Participant
import com.alibaba.alimeeting.uisdk.permission.DevicePermissionCenter
import com.alibaba.alimeeting.uisdk.permission.DevicePermissionResultListener
import com.alibaba.alimeeting.uisdk.util.AMUISDKLogger
import com.alibaba.alimeeting.uisdk.util.BitmapUtil
import com.alibaba.alimeeting.uisdk.util.HomeWatcher
import com.alibaba.alimeeting.uisdk.util.showToastMsg
import com.aliwork.meeting.api.AMSDKFinishCode
import com.aliwork.meeting.api.AMSDKMeetingManager
import com.aliwork.meeting.api.device.AMSDKDeviceManager
import com.aliwork.meeting.api.member.AMSDKClientType
import com.aliwork.meeting.api.render.AMSDKEglBase

import pl.droidsonroids.gif.GifImageView

class MeetingSessionActivity : BaseActivity(), HomeWatcher.OnHomePressedListener {

    companion object {

        private const val TAG = "MeetingSessionActivity"

        private const val KEY_EXTRA_JOIN_MEETING_CONFIG = "JOIN_MEETING_CONFIG"

        /**
         * Passes the join config as a serializable extra. A non-Activity context, such as the
         * application context, has no task to start into, so FLAG_ACTIVITY_NEW_TASK is added only
         * in that case.
         */
        fun launch(joinConfig: AliMeetingJoinConfig, context: Context) {
            val intent = Intent(context, MeetingSessionActivity::class.java)

            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            intent.putExtra(KEY_EXTRA_JOIN_MEETING_CONFIG, joinConfig)

            context.startActivity(intent)
        }
    }

    /**
     * Created on first use; it is started in the permission-granted setup and released in
     * onDestroy.
     */
    private val homeWatcher: HomeWatcher by lazy {
        HomeWatcher()
    }

    /**
     * Set by a Home press and cleared by the next onResume, so only that resume turns own video
     * back on.
     */
    private var isVideoOnBeforeHomePressed = false

    /** Removes the observers that bindLiveStates adds forever; run when the screen is destroyed. */
    private val foreverObserverRemovals = ArrayList<() -> Unit>()

    /**
     * This and the lateinit fields below are assigned only in the idle handler that runs after
     * permissions are granted; reading one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var joinConfig: AliMeetingJoinConfig

    private lateinit var meetingManager: AMSDKMeetingManager

    /**
     * One rendering context shared by the main speaker holder and every secondary window adapter.
     */
    lateinit var eglBase: AMSDKEglBase

    lateinit var meetingSessionViewModel: MeetingSessionViewModel

    private lateinit var immersiveModeViewModel: ImmersiveModeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_meeting_session)
        // When permissions are granted, setup runs once the main queue is idle, and returning
        // false removes the handler so it runs once. The order matters: the view model factory
        // needs joinConfig and meetingManager, initUi's adapter needs eglBase and the view model,
        // and joinMeeting comes last so every observer is registered before join events arrive.
        DevicePermissionCenter.request(MeetingPermissionRequest(this, object : DevicePermissionResultListener{
            override fun onRequestPermissionsGranted(requestCode: Int) {
                Looper.myQueue().addIdleHandler(MessageQueue.IdleHandler {
                    homeWatcher.start(this@MeetingSessionActivity, this@MeetingSessionActivity)
                    readJoinConfig()
                    initMeetingInfrastructures()
                    initViewModels()
                    bindLiveStates()
                    bindActions()
                    initUi()
                    meetingSessionViewModel.joinMeeting(eglBase)
                    return@IdleHandler false
                })
            }

            // No view model is created on this path, so the screen closes before any meeting state
            // exists.
            override fun onRequestPermissionsRejected(requestCode: Int) {
                finish()
            }

        }))
    }

    fun readJoinConfig() {
        // Precondition: the intent carries the extra that launch puts in; a missing extra fails
        // this non-null cast.
        joinConfig = intent.getSerializableExtra(KEY_EXTRA_JOIN_MEETING_CONFIG) as AliMeetingJoinConfig
    }

    /**
     * The loading fragment goes on the back stack, so while it shows, Back pops it instead of
     * prompting to hang up.
     */
    fun initUi() {
        // fragment
        supportFragmentManager.beginTransaction().add(
            R.id.fragmentContainer, MeetingLoadingFragment()
        ).addToBackStack(null).commit()

        // secondary secondaryStagingList
        prepareSecondaryStagingRecyclerView()

        // touch sensor: every touch on screen restarts the immersive mode countdown
        object : FrameLayout(this) {
            // Returns the default result, so the overlay never takes the gesture and touches still
            // reach the views underneath.
            override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
                immersiveModeViewModel.restartImmersiveCountDown()
                return super.onInterceptTouchEvent(ev)
            }
        }.also {
            it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }.let { window.findViewById<FrameLayout>(R.id.touchSensorContainer).addView(it) }
    }

    override fun onBackPressed() {
        // An empty back stack means only the session layout is showing, so Back asks about leaving
        // instead of closing the screen.
        if (supportFragmentManager.backStackEntryCount == 0) {
            considerPopHangUpOptions()
        }
        else {
            super.onBackPressed()
        }
    }

    /**
     * Builds the horizontal strip of secondary video windows; the adapter receives eglBase and the
     * session view model, so both must already exist.
     */
    private fun prepareSecondaryStagingRecyclerView() {
        window.findViewById<RecyclerView>(R.id.rcvSecondaryWindows)
            .layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        window.findViewById<RecyclerView>(R.id.rcvSecondaryWindows)
            .adapter = SecondaryStagingListAdapter(this, eglBase, meetingSessionViewModel)
    }

    fun bindActions() {
        // A tap on empty screen space toggles immersive mode by hand, separately from the
        // countdown.
        window.findViewById<RelativeLayout>(R.id.rootLayout).setOnClickListener {
            immersiveModeViewModel.switchImmersiveMode()
        }

        findViewById<ImageView>(R.id.imgHangUp).setOnClickListener {
            considerPopHangUpOptions()
        }

        findViewById<TextView>(R.id.tvAudio).setOnClickListener {
            meetingSessionViewModel.switchMyAudioMuteState()
        }

        findViewById<TextView>(R.id.tvVideo).setOnClickListener {
            meetingSessionViewModel.switchMyVideoMuteState()
        }

        // Participants open as a stacked fragment, so Back returns to the session.
        findViewById<TextView>(R.id.tvParticipant).setOnClickListener {
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, OverallParticipantsFragment())
                .addToBackStack(null).commit()
        }

        findViewById<TextView>(R.id.tvMore).setOnClickListener {
            popMeetingSessionMoreOptions()
        }

        // The handle starts hidden whatever the config says; when enableFullScreenHanlde is set,
        // the immersive observer fades it in and out.
        window.findViewById<ImageView>(R.id.imgFullScreenHandle).visibility = View.GONE

        if (joinConfig.enableFullScreenHanlde) {
            findViewById<ImageView>(R.id.imgFullScreenHandle).setOnClickListener {
                immersiveModeViewModel.switchFullScreen()
            }
        }
    }

    /**
     * A master gets a two-choice list. A non-master, or a session where getMe returns null, goes
     * straight to the leave confirmation with false.
     */
    private fun considerPopHangUpOptions() {
        meetingSessionViewModel.getMe()?.let { me ->
            if (me.isMaster) {
                popHangUpOptions()
            }
            else {
                showLeaveConfirm(false, meetingSessionViewModel, this@MeetingSessionActivity)
            }
        }
            ?: run {
                showLeaveConfirm(false, meetingSessionViewModel, this@MeetingSessionActivity)
            }
    }

    /**
     * Item indexes map to the order of R.array.meeting_light_hang_up_options: index 0 passes false
     * and index 1 passes true to showLeaveConfirm.
     */
    private fun popHangUpOptions() {
        MaterialDialog.Builder(this).items(R.array.meeting_light_hang_up_options)
            .itemsCallback { _, _, which, _ ->
                when (which) {
                    0 -> {
                        showLeaveConfirm(false, meetingSessionViewModel, this)
                    }

                    1 -> {
                        showLeaveConfirm(true, meetingSessionViewModel, this)
                    }
                }
            }
            .show()
    }

    /**
     * The item array is picked from the current output device so the labels match the speaker
     * state; indexes 0 and 1 must keep matching both arrays.
     */
    private fun popMeetingSessionMoreOptions() {
        MaterialDialog.Builder(this)
            .items(
                if (meetingSessionViewModel.audioDeviceType.value == AudioDeviceType.SPEAKER_PHONE) {
                    R.array.meeting_light_session_more_operations_speaker_opened
                }
                else {
                    R.array.meeting_light_session_more_operations_speaker_closed
                }
            )
            .itemsCallback { _, _, which, _ ->
                when (which) {
                    0 -> {
                        // Toggles the speaker: with EARPIECE current, speakOpen is false and
                        // enableSpeaker(true) is called. The resulting toast comes from
                        // startWatchAudioDevice if audioDeviceType then changes.
                        val speakOpen =
                            meetingSessionViewModel.audioDeviceType.value == AudioDeviceType.SPEAKER_PHONE
                        AMSDKDeviceManager.getManager(this).enableSpeaker(!speakOpen)
                    }

                    1 -> {
                        AMSDKDeviceManager.getManager(this).switchCamera()
                    }
                }
            }
            .show()
    }

    fun bindLiveStates() {
        // These keep delivering while the activity is in the background, so join, error, finish and
        // presence events are handled without waiting for a resume, until onDestroy removes them.
        meetingSessionViewModel.meetingJoined().observeUntilDestroyed {
            // Only an explicit true counts as joined. Device-change toasts start from here, the
            // immersive countdown begins, and the secondary strip is scrolled back to its first
            // entry.
            if (it == true) {
                startWatchAudioDevice()
                immersiveModeViewModel.restartImmersiveCountDown()
                (findViewById<RecyclerView>(R.id.rcvSecondaryWindows)
                    .layoutManager as? LinearLayoutManager)?.scrollToPosition(0)
            }
        }

        meetingSessionViewModel.meetingError().observeUntilDestroyed {
            when (it) {
                // An invalid code closes the screen after a toast; every other error shows the
                // error fragment over the session.
                MeetingError.INVALID_MEETING_CODE -> {
                    showToastMsg(R.string.meeting_code_invalid_toast, this)
                    finish()
                }

                else -> {
                    showMeetingErrorFragment()
                }
            }
        }

        meetingSessionViewModel.meetingFinishedWithCode().observeUntilDestroyed {
            when (it) {
                // Connection and signaling failures show the error fragment. A self hang-up closes
                // the screen. Removal, a server hang-up or a cancellation shows a finish page only
                // when showMeetingFinishPage is set and otherwise closes. Codes not listed here
                // are ignored.
                AMSDKFinishCode.SIGNALING_ERROR,
                AMSDKFinishCode.ICE_CONNECT_FAILED,
                AMSDKFinishCode.SIGNALING_CONNECT_FAILED -> {
                    showMeetingErrorFragment()
                }

                AMSDKFinishCode.HANGUP_BY_SELF -> {
                    finish()
                }

                AMSDKFinishCode.REMOVED_FROM_MEETING,
                AMSDKFinishCode.HANGUP_BY_SERVER -> {
                    if (meetingSessionViewModel.joinMeetingConfig.showMeetingFinishPage) {
                        // commitAllowingStateLoss is needed because this observer can fire while
                        // the activity is in the background after its state is saved, when a plain
                        // commit throws IllegalStateException.
                        supportFragmentManager.beginTransaction().add(
                            R.id.fragmentContainer, MeetingKickedOutFragment()
                        ).addToBackStack(null).commitAllowingStateLoss()
                    }
                    else {
                        showToastMsg(
                            getString(R.string.meeting_message_kicked_out),
                            this@MeetingSessionActivity
                        )
                        finish()
                    }
                }

                AMSDKFinishCode.MEETING_CANCELLED -> {
                    if (meetingSessionViewModel.joinMeetingConfig.showMeetingFinishPage) {
                        supportFragmentManager.beginTransaction().add(
                            R.id.fragmentContainer, MeetingCancelledFragment()
                        ).addToBackStack(null).commitAllowingStateLoss()
                    }
                    else {
                        finish()
                    }
                }

                else -> {}
            }
        }

        meetingSessionViewModel.participantOnlineStatusChanged().observeUntilDestroyed {
            // Presence changes of the publisher, and null events, produce no toast.
            if (it == null || it.isPublisher) return@observeUntilDestroyed

            val userName = it.name
            // A null or empty name becomes an empty string. Screen-share and leave messages still
            // format it, but a nameless join uses its own message.
            val showUserName = if (TextUtils.isEmpty(userName)) "" else userName

            if (it.isOnline) {
                if (it.clientType == AMSDKClientType.TYPE_SCREEN_SHARE) {
                    showToastMsg(
                        getString(R.string.meeting_message_screen_share_joined, showUserName),
                        this@MeetingSessionActivity
                    )
                }

                else if (TextUtils.isEmpty(showUserName)) {
                    showToastMsg(
                        R.string.meeting_message_participant_no_name_joined,
                        this@MeetingSessionActivity
                    )
                }
                else {
                    showToastMsg(
                        getString(R.string.meeting_message_participant_joined, userName),
                        this@MeetingSessionActivity
                    )
                }
            }
            else {
                if (it.clientType == AMSDKClientType.TYPE_SCREEN_SHARE) {
                    showToastMsg(
                        getString(R.string.meeting_message_screen_share_left, showUserName),
                        this@MeetingSessionActivity
                    )
                }
                else {
                    showToastMsg(
                        getString(R.string.meeting_message_participant_left, showUserName),
                        this@MeetingSessionActivity
                    )
                }
            }
        }

        // The observers from here on are lifecycle-bound, so they update views only while the
        // activity is started and stop on destroy without manual removal.
        meetingSessionViewModel.meetingCode().observe(this) {
            findViewById<TextView>(R.id.tvMeetingCode).text = it
        }

        meetingSessionViewModel.elapsedTime().observe(this) {
            findViewById<TextView>(R.id.tvElapsedTime).text = it
        }

        meetingSessionViewModel.stagingList.observe(this) {
            // The first staging entry is the main speaker; a null or empty list yields null, and
            // renderMainSpeaker accepts null.
            val mainSpeaker = it?.getOrNull(0)
            renderMainSpeaker(mainSpeaker)
        }

        meetingSessionViewModel.isMyAudioOn.observe(this) {
            if (it != null) {
                // Activated shows the current state, while the label names the action the tap will
                // take, such as meeting_mute while audio is on.
                window.findViewById<TextView>(R.id.tvAudio).isActivated = it

                window.findViewById<TextView>(R.id.tvAudio).text =
                    if (it) getText(R.string.meeting_mute) else getText(R.string.meeting_cancel_mute)
            }
        }

        meetingSessionViewModel.isMyVideoOn.observe(this) {
            if (it != null) {
                window.findViewById<TextView>(R.id.tvVideo).isActivated = it
                window.findViewById<TextView>(R.id.tvVideo).text =
                    if (it) getText(R.string.meeting_video) else getText(R.string.meeting_open_video)
            }
        }


        immersiveModeViewModel.isImmersiveMode.observe(this) {
            // In immersive mode the views tied to the header slide up by the header's height, and
            // the bottom container and secondary strip slide down by the bottom container's
            // height. With a 120px header, for example, translationY becomes -120; when immersive
            // mode ends, translationY returns to 0.
            val animTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

            findViewById<RelativeLayout>(R.id.header).animate().translationY(
                if (it == true) -(window.findViewById<RelativeLayout>(R.id.header).height.toFloat()) else 0F
            ).setDuration(animTime).start()

            findViewById<ImageView>(R.id.imgMainSpeakerAudioState).animate().translationY(
                if (it == true) -(window.findViewById<RelativeLayout>(R.id.header).height.toFloat()) else 0F
            ).setDuration(animTime).start()

            findViewById<GifImageView>(R.id.imgMainSpeakerAudioStateTalking).animate().translationY(
                if (it == true) -(window.findViewById<RelativeLayout>(R.id.header).height.toFloat()) else 0F
            ).setDuration(animTime).start()

            findViewById<TextView>(R.id.txtMainSpeakerName).animate().translationY(
                if (it == true) -(window.findViewById<RelativeLayout>(R.id.header).height.toFloat()) else 0F
            ).setDuration(animTime).start()

            if (joinConfig.enableFullScreenHanlde) {
                findViewById<ImageView>(R.id.imgFullScreenHandle).animate().translationY(
                    if (it == true) -(window.findViewById<RelativeLayout>(R.id.header).height.toFloat()) else 0F
                ).setDuration(animTime).start()
            }

            findViewById<LinearLayout>(R.id.bottomTabContainer).animate().translationY(
                if (it == true) window.findViewById<LinearLayout>(R.id.bottomTabContainer).height.toFloat() else 0F
            ).setDuration(animTime).start()

            findViewById<RecyclerView>(R.id.rcvSecondaryWindows).animate().translationY(
                if (it == true) window.findViewById<LinearLayout>(R.id.bottomTabContainer).height.toFloat() else 0F
            ).setDuration(animTime).start()

            if (joinConfig.enableFullScreenHanlde) {
                // The full-screen handle fades in only while immersive mode is on.
                animateVisible(window.findViewById(R.id.imgFullScreenHandle), it == true)
            }
        }

        immersiveModeViewModel.isFullScreenMode.observe(this) {
            // Full-screen mode hides the secondary strip, and the handle's activated state mirrors
            // full-screen mode.
            animateVisible(window.findViewById(R.id.rcvSecondaryWindows), it == false)
            if (joinConfig.enableFullScreenHanlde) {
                window.findViewById<ImageView>(R.id.imgFullScreenHandle).isActivated = it == true
            }
        }
    }

    /**
     * Wraps the callback in an observer registered with observeForever and records how to remove
     * it. Each call adds one entry that onDestroy runs, because forever observers are not tied to
     * the lifecycle.
     */
    private fun <T> LiveData<T>.observeUntilDestroyed(onChanged: (T?) -> Unit) {
        val observer = Observer<T> { onChanged(it) }
        observeForever(observer)
        foreverObserverRemovals.add { removeObserver(observer) }
    }

    private fun startWatchAudioDevice() {
        // Registered only after joining and bound to this lifecycle. LiveData sends the current
        // value once the observer is active, so an output device already set is announced right
        // after joining.
        meetingSessionViewModel.audioDeviceType.observe(this) {
            if (it == null) return@observe

            when (it) {
                AudioDeviceType.SPEAKER_PHONE -> {
                    showToastMsg(
                        R.string.meeting_audio_output_switch_to_speaker,
                        this@MeetingSessionActivity
                    )
                }

                AudioDeviceType.BLUETOOTH -> {
                    showToastMsg(
                        R.string.meeting_audio_output_switch_to_bluetooth,
                        this@MeetingSessionActivity
                    )
                }

                AudioDeviceType.EARPIECE -> {
                    showToastMsg(
                        R.string.meeting_audio_output_switch_to_receiver,
                        this@MeetingSessionActivity
                    )
                }

                AudioDeviceType.WIRED_HEADSET -> {
                    showToastMsg(
                        R.string.meeting_audio_output_switch_to_headphones,
                        this@MeetingSessionActivity
                    )
                }
            }
        }
    }

    /**
     * If the transaction cannot be committed, for example after the state is saved, the screen
     * closes instead of showing the error.
     */
    private fun showMeetingErrorFragment() {
        try {
            supportFragmentManager.beginTransaction().add(
                R.id.fragmentContainer, MeetingErrorFragment()
            ).addToBackStack(null).commit()
        } catch (ignore: Exception) {
            finish()
        }
    }

    /**
     * Hiding sets INVISIBLE at once, so the view keeps its layout space, and alpha animates to 0.
     * A later show sets VISIBLE and fades from there to 1.
     */
    private fun animateVisible(view: View, visible: Boolean) {
        val animTime = view.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        if (!visible) {
            view.visibility = View.INVISIBLE
            view.animate().alpha(0F).setDuration(animTime).start()
        }
        else {
            view.visibility = View.VISIBLE
            view.animate().alpha(1F).setDuration(animTime).start()
        }
    }

    /**
     * A null speaker leaves the labels and placeholders as they were, but it still goes through
     * the change check below.
     */
    private fun renderMainSpeaker(mainSpeaker: Participant?) {
        mainSpeaker?.let {
            // The publisher is labelled with a fixed string instead of a name.
            val speakerName = if (it.isPublisher) {
                getString(R.string.meeting_participant_publisher)
            }
            else {
                it.getWarpedName(this)
            }

            // With video on, the live holder and name label show; with video off, a placeholder
            // shows the avatar and a text built from the name.
            if (it.isVideoOn) {
                findViewById<RelativeLayout>(R.id.videoOffPlaceholder).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.mainSpeakerVideoHolder).visibility = View.VISIBLE

                findViewById<TextView>(R.id.txtMainSpeakerName).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtMainSpeakerName).text = speakerName
            }
            else {
                BitmapUtil.loadRoundAvatar(
                    it.getAvatarUrl(),
                    findViewById<ImageView>(R.id.videoOffAvatar),
                    this
                )
                findViewById<TextView>(R.id.videoOffDesc).text =
                    getString(R.string.meeting_video_off_with_user, speakerName)

                findViewById<RelativeLayout>(R.id.videoOffPlaceholder).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.mainSpeakerVideoHolder).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.txtMainSpeakerName).visibility = View.INVISIBLE
            }

            // The talking GIF appears only when audio is on and the speaker is talking; otherwise
            // the static icon shows, activated when audio is on.
            if (it.isAudioOn && it.isTalking) {
                findViewById<ImageView>(R.id.imgMainSpeakerAudioState).visibility = View.INVISIBLE
                findViewById<GifImageView>(R.id.imgMainSpeakerAudioStateTalking).visibility =
                    View.VISIBLE
            }
            else {
                findViewById<ImageView>(R.id.imgMainSpeakerAudioState).visibility = View.VISIBLE
                findViewById<GifImageView>(R.id.imgMainSpeakerAudioStateTalking).visibility =
                    View.INVISIBLE
            }

            findViewById<ImageView>(R.id.imgMainSpeakerAudioState).isActivated = it.isAudioOn
        }

        // The renderer is rebound only when the holder's bound participant differs from the new
        // main speaker, so staging list updates for the same person keep the existing video
        // binding.
        val changed = findViewById<RelativeLayout>(R.id.mainSpeakerVideoHolder).let {
            with(ParticipantVideoHolderHelper) { it.isParticipantChanged(mainSpeaker) }
        }

        if (changed) {
            // HD video is requested for the new main speaker, and the previous binding is released
            // before the new one is made.
            mainSpeaker?.let {
                meetingManager.enableHDVideo(it.client, true)
            }
            findViewById<RelativeLayout>(R.id.mainSpeakerVideoHolder).let {
                with(ParticipantVideoHolderHelper) {
                    it.releaseBoundParticipant()
                    it.bindParticipant(
                        mainSpeaker,
                        eglBase)
                }
            }
        }
    }

    fun initViewModels() {
        // The factory supplies joinConfig and meetingManager, which is why both must be set first;
        // any other requested class throws IllegalArgumentException.
        meetingSessionViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return when {
                    modelClass.isAssignableFrom(MeetingSessionViewModel::class.java) -> {
                        MeetingSessionViewModel(joinConfig, meetingManager) as T
                    }

                    else -> {
                        throw IllegalArgumentException("ViewModel class not supported to create")
                    }
                }
            }
        }).get(MeetingSessionViewModel::class.java)

        // The default factory is used here, so this view model is created without arguments.
        immersiveModeViewModel = ViewModelProviders.of(this).get(ImmersiveModeViewModel::class.java)

        // Any change of meetingFinished closes the screen whatever its value, independently of the
        // finish-code handling above.
        meetingSessionViewModel.meetingFinished.observe(this) {
            AMUISDKLogger.d(this@MeetingSessionActivity,TAG, "meetingFinished changed")
            finish()
        }
    }

    fun initMeetingInfrastructures() {
        // Both objects are created before initViewModels, because the view model factory passes
        // meetingManager and the adapters and holders render through eglBase.
        eglBase = AMSDKEglBase()
        meetingManager = AMSDKMeetingManager.create()
    }

    override fun onResume() {
        super.onResume()

        // Video comes back only if it was on before Home was pressed; a failure is ignored, and
        // the flag is cleared either way.
        if (isVideoOnBeforeHomePressed) {
            try {
                meetingSessionViewModel.getMe()?.muteVideo(false, null)
            } catch (e: Exception) {
            }
            isVideoOnBeforeHomePressed = false
        }
    }

    override fun onHomePressed() {
        // Records the video state before muting. If getMe returns null, nothing is recorded and
        // the next resume leaves video alone.
        meetingSessionViewModel.getMe()?.let {
            isVideoOnBeforeHomePressed = it.isVideoOn
            it.muteVideo(true, null)
        }
    }

    override fun onHomeLongPressed() {
    }

    /**
     * Leaving is wrapped so that a failure, or a view model that was never created because
     * permissions were rejected, cannot stop the cleanup below.
     */
    override fun onDestroy() {
        try {
            meetingSessionViewModel.leaveMeeting()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        homeWatcher.release()
        // Removes the forever observers so they stop delivering to a destroyed activity.
        foreverObserverRemovals.forEach { it() }

        // Releases the renderer bound to the main holder before the activity finishes destroying.
        findViewById<RelativeLayout>(R.id.mainSpeakerVideoHolder).also {
            with(ParticipantVideoHolderHelper) { it.releaseBoundParticipant() }
        }

        super.onDestroy()
    }
}
