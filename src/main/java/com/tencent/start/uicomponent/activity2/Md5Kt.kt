/*
 * Hashes the string's bytes with MD5 and returns the digest as lowercase hex, or an empty string
 * if MD5 is unavailable.
 */
package com.tencent.start.uicomponent.activity2

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun String.md5(): String {
    return try {
        val md = MessageDigest.getInstance("MD5")
        val bytes = md.digest(this.toByteArray())
        val sb = StringBuffer()
        for (b in bytes) {
            var v = b.toInt() and 0xff
            var s = Integer.toHexString(v)
            // Pads single-digit values, e.g. 0x0a gives "a" then "0a", so a 16-byte digest yields
            // 32 characters.
            if (s.length < 2) {
                s = "0$s"
            }
            sb.append(s)
        }
        sb.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        ""
    }
}
