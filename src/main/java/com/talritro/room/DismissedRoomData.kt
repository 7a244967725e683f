/*
 * Carries a flag telling subscribers whether the live room was dissolved.
 */
package com.talritro.room

data class DismissedRoomData(val isDismiss: Boolean)
