/*
 * Exception type that carries only a message, as an unchecked RuntimeException.
 */
package com.alibaba.alimeeting.uisdk

class AliMeetingException(errMsg : String) : RuntimeException(errMsg)
