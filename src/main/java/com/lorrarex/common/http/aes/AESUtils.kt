/*
 * Decrypts AES bytes using the key string's UTF-8 bytes as the key (16, 24 or 32 bytes, else init
 * throws) and decodes the plaintext as UTF-8.
 */
package com.lorrarex.common.http.aes

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AESUtils {

    /**
     * AES-128/ECB/PKCS5Padding; the 16-character key factor is the key.
     */
    fun decrypt(data: ByteArray, key: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
        return String(cipher.doFinal(data))
    }
}
