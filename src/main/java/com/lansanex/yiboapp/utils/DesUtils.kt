/*
 * Decrypts Base64 DES/ECB text with a fixed key into UTF-8. Malformed Base64 throws
 * IllegalArgumentException, and padding that fails to check throws BadPaddingException.
 */
package com.lansanex.yiboapp.utils

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** The DES of the server's encrypted answers: Base64 text of DES/ECB/PKCS5 with the app's key. */
object DesUtils {
    const val KEY = "yb3a9k2q"

    @JvmStatic
    fun decrypt(text: String): String {
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(KEY.toByteArray(), "DES"))
        return String(cipher.doFinal(Base64.getDecoder().decode(text)), Charsets.UTF_8)
    }
}
