/*
 * Supplies a key and salt from native functions, calling them again on every read with no caching.
 */
package com.obmeren.obd.util.encode

class DtcEncodeKey : EncodeKey {
    override val key: String
        get() = encryptionDtcKey()

    override val salt: String
        get() = encryptionDtcSalt()

    private external fun encryptionDtcKey(): String

    private external fun encryptionDtcSalt(): String
}
