/*
 * Keeps one process-wide user id list, exposed as a static field to Java; setList replaces its
 * contents in place.
 */
package com.talritro.newfaceshow.utils

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object LocationUserId {
    @JvmField
    var userList = mutableListOf<String>()

    @JvmStatic
    fun setList(list: List<String>) {
        userList.clear()
        userList.addAll(list)
    }
}
