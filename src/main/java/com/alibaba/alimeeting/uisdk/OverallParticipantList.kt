/*
 * Mirrors the source list, reordered so publisher entries come first. sortedByDescending is
 * stable, so the others keep their source order, and a null list stays null.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.Observer

import com.alibaba.alimeeting.uisdk.model.Participant

/**
 * 主发言人始终排在最前
 */
class OverallParticipantList(source: LiveData<List<Participant>>) :
    MediatorLiveData<List<Participant>>() {

    init {
        addSource(source) { list ->
            value = list?.sortedByDescending { item -> item.isPublisher }
        }
    }
}
