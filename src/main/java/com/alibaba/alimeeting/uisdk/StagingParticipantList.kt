/*
 * Mirrors a participant-list LiveData, republishing each non-null value from the source and
 * ignoring nulls.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData

import com.alibaba.alimeeting.uisdk.model.Participant

class StagingParticipantList(source: LiveData<List<Participant>>) : MediatorLiveData<List<Participant>>() {

    companion object {
        const val CAPACITY = Int.MAX_VALUE
    }

    init {
        addSource(source) { it ?: return@addSource; value = it }
    }

}
