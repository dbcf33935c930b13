/*
 * Shows each staged participant except the first as a row with their video, or an avatar
 * placeholder, plus their audio state. Once the adapter is attached, it observes the view model's
 * staging list and drops its head. It diffs the result against its own copy through DiffCallback,
 * dispatches the updates, and only then replaces the copy. Each change payload is a PropertyChange
 * pair, which the payload bind merges and turns into partial rebinds of the row. addUsers skips
 * diffing: it edits the copy in place and redraws every row.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.Observer
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.alimeeting.uisdk.model.Participant
import com.alibaba.alimeeting.uisdk.util.BitmapUtil
import com.aliwork.meeting.api.member.AMSDKClientType
import com.aliwork.meeting.api.render.AMSDKEglBase

import pl.droidsonroids.gif.GifImageView

class SecondaryStagingListAdapter(private val activity: FragmentActivity, private val eglBase: AMSDKEglBase,
                                  private val viewModel: MeetingSessionViewModel)
    : RecyclerView.Adapter<SecondaryStagingListAdapter.SecondaryStagingItemViewHolder>() {

    /**
     * The adapter's own copy of the rows; the diff compares against it, so it must be replaced
     * only after dispatchUpdatesTo.
     */
    private val secondaryStagingList: MutableList<Participant> = ArrayList()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Under LiveData's lifecycle rules, updates arrive only while the activity is at least
        // started.
        viewModel.stagingList.observe(activity, Observer { list ->
            if (list != null) {
                // For example, [A, B, C] becomes [B, C], while a list of one or zero participants
                // becomes empty.
                val newList = removeHead(list)
                val diffResult = DiffUtil.calculateDiff(DiffCallback(secondaryStagingList, newList))
                diffResult.dispatchUpdatesTo(this@SecondaryStagingListAdapter)
                // newList may be a subList view of the observed list, so addAll copies its
                // elements instead of keeping that view.
                secondaryStagingList.clear()
                secondaryStagingList.addAll(newList)
            }
        })
    }

    private fun removeHead(list: List<Participant>): List<Participant> {
        return if (list.size > 1) list.subList(1, list.size) else ArrayList()
    }

    fun addUsers(users: List<Participant>) {
        for (user in users) {
            updateUserList(user)
        }
        // All merges happen first, then a single full redraw without item animations.
        notifyDataSetChanged()
    }

    fun addUsers(user: Participant) {
        updateUserList(user)
        notifyDataSetChanged()
    }

    /**
     * Replaces a matching participant at its old index, or appends a new one; a publisher always
     * goes to index 0. For example, with [A, B, C], updating B as a publisher removes it from
     * index 1 and gives [B, A, C], while a new non-publisher D gives [A, B, C, D].
     */
    private fun updateUserList(user: Participant) {
        for (u in secondaryStagingList) {
            if (isUserEquals(u, user)) {
                var index = secondaryStagingList.indexOf(u)
                secondaryStagingList.remove(u)
                if (user.isPublisher && index != 0) {
                    index = 0
                }
                secondaryStagingList.add(index, user)
                // Returning right after the remove and add stops the loop, so the iterator never
                // advances over the modified list.
                return
            }
        }
        if (user.isPublisher) {
            secondaryStagingList.add(0, user)
            return
        }
        secondaryStagingList.add(user)
    }

    private fun isUserEquals(u1: Participant?, u2: Participant?): Boolean {
        if (u1 == null || u2 == null) {
            return false
        }
        // Two users match if they are the same instance, or if both uuid and name are equal; &&
        // binds tighter than ||, and TextUtils.equals counts two nulls as equal.
        return u1 === u2 || TextUtils.equals(u1.uuid, u2.uuid) && TextUtils.equals(u1.name, u2.name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SecondaryStagingItemViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.item_meeting_secondary_staging, parent, false)
        return SecondaryStagingItemViewHolder(rootView, viewModel, eglBase)
    }

    override fun getItemCount() = secondaryStagingList.size

    override fun onViewRecycled(holder: SecondaryStagingItemViewHolder) {
        // Applies the same release that bindAllProperties runs before binding, here when the row
        // leaves the screen.
        with(ParticipantVideoHolderHelper) { holder.videoHolder.releaseBoundParticipant() }
    }

    override fun onBindViewHolder(holder: SecondaryStagingItemViewHolder, position: Int) {
        getParticipant(position)?.let { holder.bindAllProperties(it) }
    }

    override fun onBindViewHolder(holder: SecondaryStagingItemViewHolder, position: Int, payloads: List<Any>) {
        // No payloads means a full rebind; super routes to the two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        // Several payloads can queue up for one row before it is bound, so mergeNext folds them
        // into one change. Its change set then picks which parts to rebind. The cast holds because
        // DiffCallback.getChangePayload is the only payload source in this adapter.
        payloads
                .map { it as Participant.PropertyChange }
                .reduce { middle, next -> middle.mergeNext(next) }
                .let { propertyChange ->
                    propertyChange.calculateChangeSet().forEach { field ->
                        when(field) {
                            // Both USER_INFO and IS_VIDEO_ON refresh the name and the avatar,
                            // because bindUserInfo and bindVideoState do the same work.
                            Participant.ChangeableProperty.USER_INFO -> holder.bindUserInfo(propertyChange.new)
                            Participant.ChangeableProperty.IS_AUDIO_ON -> holder.bindAudioState(propertyChange.new)
                            Participant.ChangeableProperty.IS_VIDEO_ON -> holder.bindVideoState(propertyChange.new)
                        }
                    }
                }
    }

    private fun getParticipant(position: Int) = secondaryStagingList[position]

    class SecondaryStagingItemViewHolder(private val view: View,
                                         private val viewModel: MeetingSessionViewModel,
                                         private val eglBase: AMSDKEglBase) : RecyclerView.ViewHolder(view) {
        private val container: ViewGroup = view.findViewById(R.id.container)
        val videoHolder: ViewGroup = view.findViewById(R.id.videoHolder)
        private val videoOffPlaceholderContainer: View = view.findViewById(R.id.videoOffPlaceholderContainer)
        private val videoOffAvatar: ImageView = view.findViewById(R.id.videoOffAvatar)
        private val imgAudioState: ImageView = view.findViewById(R.id.imgAudioState)
        private val txtVideoOnParticipantName: TextView = view.findViewById(R.id.txtVideoOnParticipantName)
        private val imgAudioStateTalking: GifImageView = view.findViewById(R.id.imgAudioStateTalking)

        fun bindAllProperties(participant: Participant) {
            // The listener is set again on every full bind, so it always captures the participant
            // currently shown.
            container.setOnClickListener {
                viewModel.focus(participant)
            }
            // Releases whatever participant the reused holder had before binding the new one.
            with(ParticipantVideoHolderHelper) { videoHolder.releaseBoundParticipant() }
            with(ParticipantVideoHolderHelper) { videoHolder.bindParticipant(participant, eglBase) }
            bindAudioState(participant)
            // The name label is set through bindVideoState.
            bindVideoState(participant)
        }

        fun bindVideoState(participant: Participant) {
            txtVideoOnParticipantName.text = getWarpedParticipantName(participant)
            updateUserAvatar(participant)
        }

        private fun updateUserAvatar(participant: Participant) {
            // A screen-share client always gets the placeholder with a fixed icon, even when its
            // video is on. INVISIBLE rather than GONE keeps the row's layout size stable.
            val isScreenShare = participant.clientType == AMSDKClientType.TYPE_SCREEN_SHARE
            if (!participant.isVideoOn || isScreenShare) {
                videoHolder.visibility = View.INVISIBLE
                videoOffPlaceholderContainer.visibility = View.VISIBLE
                if (isScreenShare) {
                    videoOffAvatar.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.ic_meeting_screen_share))
                } else {
                    BitmapUtil.loadRoundAvatar(participant.getAvatarUrl(), videoOffAvatar, view.context)
                }
            } else {
                videoHolder.visibility = View.VISIBLE
                videoOffPlaceholderContainer.visibility = View.INVISIBLE
            }
        }

        private fun getWarpedParticipantName(participant: Participant): String {
            return if (participant.isPublisher) {
                // A publisher shows a fixed label instead of their own name; a null name from
                // getWarpedName falls back to an empty string.
                container.context.getString(R.string.meeting_participant_publisher)
            } else {
                participant.getWarpedName(container.context).orEmpty()
            }
        }

        fun bindUserInfo(participant: Participant) {
            txtVideoOnParticipantName.text = getWarpedParticipantName(participant)
            updateUserAvatar(participant)
        }

        fun bindAudioState(participant: Participant) {
            // The talking animation replaces the static icon only when audio is on and the
            // participant is talking. The icon's activated state follows isAudioOn even while it
            // is hidden.
            if (participant.isAudioOn && participant.isTalking) {
                imgAudioState.visibility = View.INVISIBLE
                imgAudioStateTalking.visibility = View.VISIBLE
            } else {
                imgAudioState.visibility = View.VISIBLE
                imgAudioStateTalking.visibility = View.INVISIBLE
            }
            imgAudioState.isActivated = participant.isAudioOn
        }
    }

    private class DiffCallback(private val oldList: List<Participant>,
                               private val newList: List<Participant>) : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Uses Participant's equals. For matched rows, areContentsTheSame reports a change
            // only when the PropertyChange has a non-empty change set, and getChangePayload hands
            // that pair to the partial bind.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return Participant.PropertyChange(old = oldItem, new = newItem)
                    .calculateChangeSet().isEmpty()
        }

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return Participant.PropertyChange(old = oldItem, new = newItem)
        }
    }

}
