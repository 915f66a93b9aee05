/*
 * Supplies a key and salt from native functions, calling them again on every read with no caching.
 */
package com.obmeren.obd.util.encode

class ProfilesEncodeKey : EncodeKey {
    override val key: String
        get() = encryptionKey()

    override val salt: String
        get() = encryptionSalt()

    private external fun encryptionKey(): String

    private external fun encryptionSalt(): String
}
