/*
 * Wraps a mutable string list, a new empty ArrayList by default.
 */
package com.talritro.newfaceshow.entity

data class LocationUserData(
    val list: MutableList<String> = arrayListOf()
)
