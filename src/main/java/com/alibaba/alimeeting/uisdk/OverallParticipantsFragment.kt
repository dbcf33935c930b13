/*
 * A full-screen participant list for the meeting, with a mute-all toggle and an optional invite
 * button. It shares the activity-scoped MeetingSessionViewModel with the rest of the meeting
 * screen. Android calls the lifecycle steps in a fixed order, and each step depends on the one
 * before. onCreate obtains the view model, onCreateView binds the views, and onViewCreated builds
 * the adapter from the view model and join config. onActivityCreated then observes the global mute
 * intent and wires the close and invite actions. Closing and back press both pop this fragment off
 * the back stack.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.alimeeting.uisdk.common.BaseFragment
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class OverallParticipantsFragment : BaseFragment() {
    lateinit var tvClose: TextView
    lateinit var tvMuteAll: TextView
    lateinit var rcvParticipantList: RecyclerView

    /**
     * Time in milliseconds of the last invite click that was acted on. Starting at 0 means the
     * first click always passes the 500 ms gate.
     */
    private var lastInviteActionTimeStamp=0L

    lateinit var viewModel: MeetingSessionViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to the activity, not this fragment, so the participant list and
        // mute state are the same instance other screens of the activity use.
        viewModel = ViewModelProviders.of(requireActivity()).get(MeetingSessionViewModel::class.java)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_meeting_overall_participants,container,false)
        tvClose = view.findViewById(R.id.tvClose)
        tvMuteAll = view.findViewById(R.id.tvMuteAll)
        rcvParticipantList = view.findViewById(R.id.rcv)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rcvParticipantList.layoutManager = LinearLayoutManager(requireActivity())
        rcvParticipantList.addItemDecoration(
            HorizontalDividerItemDecoration
                .Builder(requireActivity())
                .colorResId(R.color.meeting_light_tb_color_grey_85)
                .sizeResId(R.dimen.meeting_light_tb_divider_height)
                .build()
        )
        // The adapter receives the two permission flags from the join config once, when the view
        // is created.
        rcvParticipantList.adapter =
            OverallParticipantsAdapter(
                requireActivity(),
                viewModel,
                viewModel.joinMeetingConfig.onlyMasterCanMuteAudio,
                viewModel.joinMeetingConfig.onlyMasterCanHangUp
            )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each emission recomputes both the label and the visibility of the mute-all button.
        viewModel.globalMuteAudioActionIntent().observe(this, Observer {
            checkMuteAllActionText(it)
        })
        tvClose.setOnClickListener{
            close()
        }

        // The invite row is offered only when a UI controller is registered on
        // AliMeetingUIManager.
        when(AliMeetingUIManager.uiController){
            null->{
                // INVISIBLE keeps the row's layout space, so the list and the other views keep
                // their positions.
                view!!.findViewById<RelativeLayout>(R.id.btnInvite).visibility=View.INVISIBLE
                view!!.findViewById<View>(R.id.dividerBottom).visibility=View.INVISIBLE
            }
            else->{
                val divider=view!!.findViewById<View>(R.id.dividerBottom)
                divider.visibility=View.VISIBLE
                val inviteOptionsView=view!!.findViewById<RelativeLayout>(R.id.btnInvite)
                inviteOptionsView.visibility=View.VISIBLE

                inviteOptionsView.setOnClickListener{
                    val currentTs=System.currentTimeMillis()
                    // Debounces repeated taps. For example, a click at 1000 is accepted, a click
                    // at 1300 is ignored because 300 < 500, and a click at 1500 is accepted.
                    if(currentTs-lastInviteActionTimeStamp>=500){
                        lastInviteActionTimeStamp=currentTs
                        popInviteOptions(it)
                    }
                }
            }
        }

    }

    /**
     * Any value other than MUTE, including null, shows the "cancel mute all" text.
     */
    private fun checkMuteAllActionText(muteIntent: GlobalMuteAudioIntent?) {
        tvMuteAll.setText(
            if (muteIntent == GlobalMuteAudioIntent.MUTE) R.string.meeting_mute_all
            else R.string.meeting_cancel_mute_all
        )
        // When only the master may mute, the button is hidden for everyone else. A null getMe()
        // makes isMaster null, which counts as not master.
        if (viewModel.joinMeetingConfig.onlyMasterCanMuteAudio) {
            val isMaster = viewModel.getMe()?.isMaster()
            if (isMaster == true) {
                tvMuteAll.visibility = View.VISIBLE
                // The listener is set again on every emission and replaces the previous one.
                tvMuteAll.setOnClickListener {
                    viewModel.triggerGlobalMute()
                }
            } else {
                tvMuteAll.visibility = View.INVISIBLE
            }
        } else {
            tvMuteAll.visibility = View.VISIBLE
            tvMuteAll.setOnClickListener {
                viewModel.triggerGlobalMute()
            }
        }
    }

    private fun popInviteOptions(view: View) {
        // Collects the ids of the current participants and skips null ids. The list is empty if
        // participants has no value yet.
        val joinedUserIds = arrayListOf<String>()
        viewModel.participants.value?.forEach {
            it.userId?.let { userId -> joinedUserIds.add(userId) }
        }
        // Does nothing when no UI controller is registered. activity!! assumes the fragment is
        // still attached.
        AliMeetingUIManager.uiController?.onInviteAction(
            view, activity!!,
            AliMeetingBrief(
                userId =viewModel.joinMeetingConfig.userId,
                meetingCode =viewModel.joinMeetingConfig.meetingCode,
                allUserIds = joinedUserIds
            )
        )
    }

    /**
     * Back press closes the fragment the same way the close button does and reports true.
     */
    override fun onBackPressed(): Boolean {
        close()
        return true
    }
    private fun close(){
        // When the fragment is detached, fragmentManager is null and nothing is popped.
        fragmentManager?.popBackStack()
    }
}
