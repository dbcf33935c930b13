/*
 * Shows a meeting's participants in a RecyclerView, reading from the view model's overallList
 * LiveData and leaving out screen-share clients. Each row shows a name (with a sponsor suffix for
 * the master), detail text, a round avatar, the audio state and a remove button. Tapping audio or
 * remove runs a permission check built from the two constructor flags and the current user's role
 * from viewModel.getMe(). Allowed taps go to viewModel.switchAudioMuteState or to
 * showHangupConfirm. Each change to the LiveData redraws the whole list.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.Observer
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.alimeeting.uisdk.model.Participant
import com.alibaba.alimeeting.uisdk.util.AMUISDKLogger
import com.alibaba.alimeeting.uisdk.util.BitmapUtil
import com.alibaba.alimeeting.uisdk.util.showToastMsg
import com.aliwork.meeting.api.member.AMSDKClientType

/**
 * The two flags are handed unchanged to every view holder, which applies them when it binds a row
 * and when a row is tapped.
 */
class OverallParticipantsAdapter(
        private val activity: FragmentActivity,
        private val viewModel: MeetingSessionViewModel,
        private val onlyMasterCanMuteAudio: Boolean,
        private val onlyMasterCanHangUp: Boolean) :
        RecyclerView.Adapter<OverallParticipantsAdapter.OverallParticipantItemViewHolder>() {

    init {
        AMUISDKLogger.d(this, TAG, "create with params, onlyMasterCanMuteAudio:$onlyMasterCanMuteAudio " +
                "onlyMasterCanHangUp:$onlyMasterCanHangUp")
    }

    companion object {
        private const val TAG = "OverallParticipants"
    }

    /**
     * 1、如果仅主持人可以管理，只有主持人能挂断别人
     * 2、如果仅主持人可以管理，只有主持人能静音自己和别人
     * 3、如果仅主持人可以管理，少部分guest能静音自己和别人（音频上行/加入方式)
     * 4、如果非仅主持人可以管理，guest不能挂断别人
     * 5、如果非仅主持人可以管理，guest不能静音别人
     */

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The observer is tied to the activity's lifecycle. Since no per-item diff is computed,
        // each list change rebinds every visible row.
        viewModel.overallList.observe(activity, Observer {
            notifyDataSetChanged()
        })
    }

    class OverallParticipantItemViewHolder(private val activity: FragmentActivity,
                                           private val view: View,
                                           private val viewModel: MeetingSessionViewModel,
                                           private val onlyMasterCanMuteAudio: Boolean,
                                           private val onlyMasterCanHangUp: Boolean) : RecyclerView.ViewHolder(view) {

        var txtName: TextView = view.findViewById(R.id.txtName)
        var txtInfo: TextView = view.findViewById(R.id.txtInfo)
        var imgAvatar: ImageView = view.findViewById(R.id.imgAvatar)
        var imgAudio: ImageView = view.findViewById(R.id.imgAudio)
        var imgAudioTalking: ImageView = view.findViewById(R.id.imgAudioTalking)
        var imgRemove: ImageView = view.findViewById(R.id.imgRemove)

        /**
         * Listeners are set again on each bind, so a recycled row acts on the participant it now
         * shows. Example: audio on and talking shows only imgAudioTalking; audio off shows
         * imgAudio in its non-activated state.
         */
        fun bindParticipant(participant: Participant) {
            txtName.text = if (participant.isMaster) {
                participant.getWarpedName(view.context) + view.context.getString(R.string.meeting_suffix_sponsor)
            } else {
                participant.getWarpedName(view.context)
            }
            txtInfo.text = participant.getDetail()
            BitmapUtil.loadRoundAvatar(participant.getAvatarUrl(), imgAvatar, activity)
            if (participant.isAudioOn) {
                imgAudio.isActivated = true
                if (participant.isTalking) {
                    imgAudio.visibility = View.INVISIBLE
                    imgAudioTalking.visibility = View.VISIBLE
                } else {
                    imgAudio.visibility = View.VISIBLE
                    imgAudioTalking.visibility = View.INVISIBLE
                }
            } else {
                imgAudio.isActivated = false
                imgAudio.visibility = View.VISIBLE
                imgAudioTalking.visibility = View.INVISIBLE
            }

            imgAudio.invalidate()
            imgAudio.setOnClickListener {
                handleMuteAudioAction(participant)
            }
            imgAudioTalking.setOnClickListener {
                handleMuteAudioAction(participant)
            }
            imgRemove.setOnClickListener {
                confirmAndRemove(participant)
            }
            val me = viewModel.getMe()
            if (onlyMasterCanHangUp) {
                if ((me != null && me.isMaster) || participant.isPublisher) { //仅主持人挂断功能
                    imgRemove.visibility = View.VISIBLE
                } else {
                    imgRemove.visibility = View.INVISIBLE
                }
            } else {
                if (iAmGuest()) {
                    imgRemove.visibility = View.INVISIBLE
                } else {
                    imgRemove.visibility = View.VISIBLE
                }
            }
        }

        //静音音频处理
        private fun handleMuteAudioAction(participant: Participant) {
            val me = viewModel.getMe()
            // If getMe() is null, the first branch gives false. The second branch also gives
            // false, because iAmGuest treats a null user as a guest. Example: flag on, me not
            // master, participant not publisher: no action, and a tip is shown.
            val canActionAudio: Boolean = if (onlyMasterCanMuteAudio) { //仅主持人管理
                (me != null && (me.isMaster || participant.isPublisher))
            } else {
                !iAmGuest()
            }
            AMUISDKLogger.d(this, TAG, "handle mute audio action, can do:" +
                    "$canActionAudio ${me?.isMaster}  ${participant.isPublisher}")
            if (canActionAudio) { //允许操作

                viewModel.switchAudioMuteState(participant)
            } else {
                val tips = activity.getString(R.string.meeting_can_not_mute_audio_tips)
                // The toast is skipped when the tip string resolves to empty.
                if (!TextUtils.isEmpty(tips)) {
                    showToastMsg(tips, activity)
                }
            }
        }

        //自己是否没有账号（自己是游客）
        private fun iAmGuest() = viewModel.getMe()?.hasNoAccount() ?: true

        //判断是否挂断别人
        private fun confirmAndRemove(participant: Participant) {
            // Removal always goes through the shared confirmation step, with no permission check
            // here; the check is only in whether the icon is visible.
            showHangupConfirm(participant, viewModel, activity)
        }

        /**
         * A null or empty userId counts as having no account.
         */
        private fun Participant.hasNoAccount() = userId.isNullOrEmpty()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OverallParticipantItemViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_meeting_overall_participants, parent, false)
        return OverallParticipantItemViewHolder(activity, view, viewModel, onlyMasterCanMuteAudio, onlyMasterCanHangUp)

    }

    /**
     * Uses the same filtered list as binding, so counts match positions. A null LiveData value
     * gives zero rows.
     */
    override fun getItemCount(): Int = forkOverallList()?.size ?: 0

    override fun onBindViewHolder(holder: OverallParticipantItemViewHolder, position: Int) {
        // The filtered list is rebuilt for each bind, so position indexes the same filtered order
        // that getItemCount counted.
        forkOverallList()?.let {
            holder.bindParticipant(it[position])
        }
    }

    /**
     * Filtering yields a new list on each call. Screen-share entries are removed here, so they
     * never get a row or a position.
     */
    private fun forkOverallList(): List<Participant>? = viewModel.overallList
            .value?.toList()?.filter { //过滤掉旁路屏幕共享发起者
                it.clientType != AMSDKClientType.TYPE_SCREEN_SHARE
            }
}
