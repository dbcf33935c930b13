/*
 * Orders participants for display: the focused uuid first, then a non-publisher main speaker, then
 * publishers, then the rest by uuid hash; null sorts last. Focus is one shared uuid changed by
 * focus and unFocus.
 */
package com.alibaba.alimeeting.uisdk

import android.text.TextUtils

import com.alibaba.alimeeting.uisdk.model.Participant
import com.alibaba.alimeeting.uisdk.util.AMUISDKLogger

import java.util.Comparator

class FocusParticipantComparator : Comparator<Participant> {

    private var focusUuid:String? = null

    fun focus(uuid:String){
        focusUuid = uuid
    }

    /**
     * Clears focus only if this uuid holds it, so a stale unFocus cannot drop a newer focus.
     */
    fun unFocus(uuid: String){
        if(TextUtils.equals(focusUuid,uuid)) {
            focusUuid = null
        }
    }


    override fun compare(p1: Participant?, p2: Participant?): Int {

        if (p1 == p2) return 0

        p1 ?: return 1

        p2 ?: return -1

        if(TextUtils.equals(p1.uuid,focusUuid)){
            AMUISDKLogger.d(this, "ParticipantComparator", "${p1.name}-${p1.uuid} focus")
            return -1
        }
        if(TextUtils.equals(p2.uuid,focusUuid)){
            AMUISDKLogger.d(this, "ParticipantComparator", "${p2.name}-${p2.uuid} focus")
            return 1
        }

        // A main speaker who is also the publisher skips this rule and is placed by the publisher
        // rule below.
        if (p1.isMainSpeaker && !p1.isPublisher) {
            return -1
        }

        if (p2.isMainSpeaker && !p2.isPublisher) {
            return 1
        }

        // Two different uuids with equal hash codes compare as 0 here.
        if(!p1.isPublisher && !p2.isPublisher) return p1.uuid.hashCode().compareTo(p2.uuid.hashCode())

        return if (p1.isPublisher) -1 else 1
    }
}
