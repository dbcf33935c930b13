/*
 * Follows the participant list and emits the first publisher's video state, or null when there is
 * no publisher or no list.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData

import com.alibaba.alimeeting.uisdk.model.Participant

class IsMyVideoOn(participants: LiveData<List<Participant>>) : MediatorLiveData<Boolean>() {
    init {
        addSource(participants) { source ->
            value = source?.firstOrNull { it.isPublisher }?.isVideoOn
        }
    }
}
