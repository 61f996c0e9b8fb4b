/*
 * Extension functions that hash a string's UTF-8 bytes with MD5, SHA-1 or SHA-256 and write the
 * digest as lower-case hex, two characters per byte. Only md5() catches a missing algorithm; the
 * other two let NoSuchAlgorithmException reach the caller.
 */
package app.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * MD5 digest of this string as lower-case hex, or an empty string if MD5 is unavailable
 */
fun String.md5(): String {
    var digest: ByteArray
    val stringBuffer: StringBuffer
    try {
        val messageDigest = MessageDigest.getInstance("MD5")
        digest = messageDigest.digest(this.toByteArray(charset = Charsets.UTF_8))
        stringBuffer = StringBuffer()
        for (b in digest) {
            // Masking with 0xff turns a signed byte such as -1 into 255, giving "ff" instead of
            // "ffffffff".
            var hexString = Integer.toHexString(b.toInt() and 0xff)
            // Bytes below 16 give one digit, e.g. 10 gives "a", so a leading zero keeps every byte
            // at two characters: "0a".
            if (hexString.length < 2) {
                hexString = "0$hexString"
            }
            stringBuffer.append(hexString)
        }
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        return ""
    }
    // The 16-byte digest becomes 32 hex characters.
    return stringBuffer.toString()
}

/**
 * SHA-1 digest of this string as lower-case hex
 */
@Throws(NoSuchAlgorithmException::class)
fun String.sha1(): String {
    val digest: ByteArray
    var stringBuffer: StringBuffer

    val messageDigest = MessageDigest.getInstance("SHA-1")
    digest = messageDigest.digest(this.toByteArray(charset = Charsets.UTF_8))
    //bytes to hex
    stringBuffer = StringBuffer()
    for (b in digest) {
        var hexString = Integer.toHexString(b.toInt() and 0xff)
        if (hexString.length < 2) {
            hexString = "0$hexString"
        }
        stringBuffer.append(hexString)
    }

    // The 20-byte digest becomes 40 hex characters.
    return stringBuffer.toString()
}

/**
 * SHA-256 digest of this string as lower-case hex
 */
@Throws(NoSuchAlgorithmException::class)
fun String.sha256(): String {
    val digest: ByteArray
    var stringBuffer: StringBuffer

    val messageDigest = MessageDigest.getInstance("SHA-256")
    digest = messageDigest.digest(this.toByteArray(charset = Charsets.UTF_8))
    //bytes to hex
    stringBuffer = StringBuffer()
    for (b in digest) {
        var hexString = Integer.toHexString(b.toInt() and 0xff)
        if (hexString.length < 2) {
            hexString = "0$hexString"
        }
        stringBuffer.append(hexString)
    }

    // The 32-byte digest becomes 64 hex characters.
    return stringBuffer.toString()
}
