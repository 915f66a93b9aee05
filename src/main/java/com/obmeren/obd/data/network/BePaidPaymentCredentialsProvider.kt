/*
 * Exposes payment credentials and keys read from JNI functions in native-lib, which the companion
 * loads once. Every getter checks that shared load flag and returns a fixed placeholder when
 * loading failed.
 */
package com.obmeren.obd.data.network

class BePaidPaymentCredentialsProvider {
	companion object {
		// Falls back to stub credentials when the native library can't be loaded
		@JvmStatic
		private val hasNativeLibError: Boolean = try {
			System.loadLibrary("native-lib")
			false
		} catch (error: UnsatisfiedLinkError) {
			true
		}
	}

	val storePublicKey: String
		get() {
			if (hasNativeLibError) {
				return "stub_store_key"
			}
			return storePublicKey()
		}

	val authUser: String
		get() {
			if (hasNativeLibError) {
				return "stub_user"
			}
			return authUser()
		}

	val authPassword: String
		get() {
			if (hasNativeLibError) {
				return "stub_password"
			}
			return authPassword()
		}

	val BEPublicKey: String
		get() {
			if (hasNativeLibError) {
				return "stub_network_public_key"
			}
			return bePublicKey()
		}

	/**
	 * These bind through JNI to native-lib; calling one while the library is not loaded throws
	 * UnsatisfiedLinkError.
	 */
	private external fun storePublicKey(): String

	private external fun authUser(): String

	private external fun authPassword(): String

	private external fun bePublicKey(): String
}
