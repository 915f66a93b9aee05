/*
 * Contract for a key and salt pair, implemented by DtcEncodeKey and ProfilesEncodeKey.
 */
package com.obmeren.obd.util.encode

interface EncodeKey {
    val key: String
    val salt: String
}
