/*
 * The test UserSig a room member signs in with, made on the device from the app's id and key (for
 * tests only: a real app gets its signature from its own server). A plain signature: the user id,
 * app id and expiry time, followed by their HMAC-SHA256 with the key, in Base64.
 */
package com.talritro.room

import android.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object GenerateTestUserSig {
    /** a signature stays valid this many seconds */
    private const val EXPIRE_TIME = 7 * 24 * 3600L

    fun genTestUserSig(userId: String, sdkAppId: Int, secretKey: String): String {
        val expire = System.currentTimeMillis() / 1000 + EXPIRE_TIME
        val content = "$userId:$sdkAppId:$expire"
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secretKey.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        val sig = mac.doFinal(content.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString("$content:".toByteArray(Charsets.UTF_8) + sig, Base64.NO_WRAP)
    }
}
