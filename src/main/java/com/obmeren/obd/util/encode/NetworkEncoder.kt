/*
 * Encrypts a string with RSA under a public key from BePaidPaymentCredentialsProvider and returns
 * the ciphertext as single-line Base64. encode delegates to encryptData. That method decodes the
 * URL-safe Base64 key as X.509 and encrypts the UTF-8 bytes with PKCS#1 v1.5 padding. It returns
 * an empty string if a listed crypto exception occurs. decryptData mirrors these steps with a
 * PKCS#8 private key.
 */
package com.obmeren.obd.util.encode

import android.util.Base64
import com.obmeren.obd.data.network.BePaidPaymentCredentialsProvider
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

object NetworkEncoder {
    /**
     * Read once, when the object is first accessed.
     */
    private val pubKey = BePaidPaymentCredentialsProvider().BEPublicKey

    fun encode(string: String): String {
        return encryptData(string, pubKey)
    }

    private fun encryptData(data: String, publicKey: String): String {
        // Stays empty if any listed crypto exception is caught, so callers get an empty string
        // rather than an error. A malformed Base64 key still throws IllegalArgumentException out
        // of the method.
        var encryptedData = ""

        try {
            val decodedKey = Base64.decode(publicKey, Base64.URL_SAFE or Base64.NO_WRAP)
            val x509KeySpec = X509EncodedKeySpec(decodedKey)
            val keyFactory = KeyFactory.getInstance("RSA")
            val key = keyFactory.generatePublic(x509KeySpec)

            // PKCS#1 v1.5 padding caps the input at the key size in bytes minus 11, for example
            // 245 bytes for a 2048-bit key. Longer data fails and yields an empty result.
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            val encryptedBytes = cipher.doFinal(data.toByteArray())

            // DEFAULT wraps output every 76 characters; the final replace removes those line
            // breaks.
            encryptedData = Base64.encodeToString(encryptedBytes, Base64.DEFAULT)

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeySpecException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        }

        return encryptedData.replace("\n", "")
    }

    /**
     * Expects standard Base64 ciphertext and a URL-safe Base64 PKCS#8 key, and returns an empty
     * string on any caught exception.
     */
    private fun decryptData(encryptedData: String, privateKey: String): String {
        var decryptedData = ""

        try {
            val decodedKey = Base64.decode(privateKey, Base64.URL_SAFE or Base64.NO_WRAP)
            val pkcs8KeySpec = PKCS8EncodedKeySpec(decodedKey)
            val keyFactory = KeyFactory.getInstance("RSA")
            val key = keyFactory.generatePrivate(pkcs8KeySpec)

            val cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING")
            cipher.init(Cipher.DECRYPT_MODE, key)
            val encryptedBytes = Base64.decode(encryptedData, Base64.DEFAULT)
            val decryptedBytes = cipher.doFinal(encryptedBytes)

            decryptedData = String(decryptedBytes)

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeySpecException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        }

        return decryptedData.replace("\n", "")
    }
}
