/*
 * Placeholder shown while joining. It watches the shared session's join flag and pops the back
 * stack once joining succeeds; a back press instead abandons the meeting.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.ViewModelProviders
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.alimeeting.uisdk.common.BaseFragment

class MeetingLoadingFragment : BaseFragment() {

    lateinit var viewModel: MeetingSessionViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel =
            ViewModelProviders.of(requireActivity()).get(MeetingSessionViewModel::class.java)
        // Observation is bound to this fragment's lifecycle, so it stops when the fragment is
        // destroyed.
        viewModel.meetingJoined().observe(this, Observer {
            // Compares with true so that a null value does not pop.
            if (it == true) {
                fragmentManager?.popBackStack()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_meeting_loading, container, false)
    }

    override fun onBackPressed(): Boolean {
        viewModel.finishMeeting()
        requireActivity().finish()
        return true
    }
}
