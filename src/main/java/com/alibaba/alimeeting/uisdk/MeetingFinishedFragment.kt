/*
 * Base screen for an ended meeting. Subclasses supply the reason text through finishReason, and
 * onViewCreated writes it into the view inflated in onCreateView. Close ends the meeting through
 * the shared activity-scoped view model, then passes that view model and the activity to
 * startRatingPage.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.alimeeting.uisdk.common.BaseFragment

abstract class MeetingFinishedFragment : BaseFragment() {

    lateinit var viewModel: MeetingSessionViewModel
    lateinit var txtFinishReason: TextView
    lateinit var txtClose: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel =
            ViewModelProviders.of(requireActivity()).get(MeetingSessionViewModel::class.java)
    }

    /**
     * Called from onViewCreated, after the view exists, so implementations may read resources.
     */
    abstract fun finishReason(): String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_meeting_finished, container, false)
        txtClose = view.findViewById(R.id.txtClose)
        txtFinishReason = view.findViewById(R.id.txtReason)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        txtFinishReason.text = finishReason()
        txtClose.setOnClickListener {
            // Unlike the error screen, this handler does not finish the activity itself.
            viewModel.finishMeeting()
            startRatingPage(viewModel, this.requireActivity())
        }
    }
}
