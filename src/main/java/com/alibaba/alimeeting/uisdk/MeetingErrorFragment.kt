/*
 * Screen shown after a failed join. Retry relaunches MeetingSessionActivity with the join config
 * kept in the activity-scoped view model, and Close ends the meeting; both then finish the current
 * activity.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.alibaba.alimeeting.uisdk.common.BaseFragment

class MeetingErrorFragment : BaseFragment() {

    lateinit var viewModel: MeetingSessionViewModel
    lateinit var btnRetry: Button
    lateinit var txtClose: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the activity's ViewModel store, so this fragment shares the session instance with
        // the activity and its other fragments.
        viewModel = ViewModelProviders.of(requireActivity()).get(MeetingSessionViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =  inflater.inflate(R.layout.fragment_meeting_error, container, false)
        // Views are bound here and wired in onViewCreated, which runs afterward.
        btnRetry = view.findViewById(R.id.btnRetry)
        txtClose = view.findViewById(R.id.txtClose)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btnRetry.setOnClickListener {
            MeetingSessionActivity.launch(viewModel.joinMeetingConfig, requireContext())
            requireActivity().finish()
        }

        txtClose.setOnClickListener {
            viewModel.finishMeeting()
            requireActivity().finish()
        }
    }

    /**
     * Answers true to every back press and takes no other action.
     */
    override fun onBackPressed() = true
}
