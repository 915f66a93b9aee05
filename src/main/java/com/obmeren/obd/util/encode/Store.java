/*
 * Creates, finds, loads and deletes symmetric keys by alias. The checks in Version choose between
 * the AndroidKeyStore provider and a keystore file in the app's files directory. The file-backed
 * store is loaded at most once per Store object and rewritten after each change under
 * mKeystorePassword, while each entry in it carries its own password. The listed keystore
 * exceptions end in false, null or no action instead of being thrown; UnrecoverableKeyException is
 * the one that reaches callers of getSymmetricKey.
 */
package com.obmeren.obd.util.encode;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Encryption key store -- a wrapper around the Android Keystore and a
 * file-based default key store.
 */
public class Store {

    private static final char[] DEFAULT_KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray();

    private static final String DEFAULT_KEYSTORE_NAME = "keystore";
    private static final String PROVIDER_ANDROID_KEY_STORE = "AndroidKeyStore";
    public static final String ALGORITHM_AES = "AES";
    public static final String BLOCK_MODE_CBC = "CBC";
    public static final String PADDING_PKCS_7 = "PKCS7Padding";

    /**
     * Set once in the constructor to filesDir/keystore.
     */
    private final File mKeystoreFile;
    private String mKeystoreName = DEFAULT_KEYSTORE_NAME;
    /**
     * Guards the whole keystore file on every load and store, separately from per-entry passwords.
     */
    private char[] mKeystorePassword = DEFAULT_KEYSTORE_PASSWORD;

    /**
     * Each is created on first use and then reused; see createDefaultKeyStore and
     * createAndroidKeystore.
     */
    private KeyStore mDefaultKeyStore;
    private KeyStore mAndroidKeyStore;

    public Store(Context context) {
        File filesDir = context.getFilesDir();
        mKeystoreFile = new File(filesDir, mKeystoreName);
    }

    /**
     * Generates a symmetric key AES 256 bit using default props
     * CBC block mode and PKCS7Padding
     *
     * @param alias alias
     * @param password null if the key should not be password protected
     * @return An AES 256bit key
     */
    public SecretKey generateSymmetricKey(final String alias, final char[] password) {
        // KeyProperties carries the alias, password and algorithm settings to whichever generator
        // runs. Only the file-backed path uses the password.
        final KeyProperties property = new KeyProperties.Builder()
                .setAlias(alias)
                .setPassword(password)
                .setKeySize(256)
                .setKeyType(ALGORITHM_AES)
                .setBlockModes(BLOCK_MODE_CBC)
                .setEncryptionPaddings(PADDING_PKCS_7)
                .build();
        return generateSymmetricKey(property);
    }

    public SecretKey generateSymmetricKey(final KeyProperties property) {
        SecretKey key = null;
        // When lowerThenMarshmallow is true the key is made in software and saved to the file;
        // otherwise it is created inside AndroidKeyStore. Either path returns null on failure.
        if (Version.lowerThenMarshmallow()) {
            key = generateDefaultSymmetricKey(property);
        } else {
            key = generateAndroidSymmetricKey(property);
        }
        return key;
    }


    public SecretKey getSymmetricKey(final String alias, char[] password)
            throws UnrecoverableKeyException {
        if (Version.lowerThenMarshmallow()) {
            return getSymmetricKeyFromDefaultKeyStore(alias, password);
        } else {
            // The password is not used on this path.
            return getSymmetricKeyFromAndroidtKeyStore(alias);
        }
    }

    /**
     * @param alias the alias name
     *
     * @return True if key found under specified alias
     */
    public boolean hasKey(final String alias) {
        boolean hasKey = false;
        try {
            // There are three cases. When lowerThenJellyBean is true, only the file store is
            // checked. When only lowerThenMarshmallow is true, AndroidKeyStore is checked first
            // and the file store second, which finds keys that generateSymmetricKey saved to the
            // file. Otherwise only AndroidKeyStore is checked.
            if (Version.lowerThenJellyBean()) {
                hasKey = isKeyEntry(alias, createDefaultKeyStore());
            } else if (Version.lowerThenMarshmallow()) {
                hasKey = isKeyEntry(alias, createAndroidKeystore());
                // If no entry in Android Keystore then try the default one
                if (!hasKey) {
                    hasKey = isKeyEntry(alias, createDefaultKeyStore());
                }
            } else {
                hasKey = isKeyEntry(alias, createAndroidKeystore());
            }
        } catch (KeyStoreException e) {
        } catch (CertificateException e) {
        } catch (IOException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        // Also false when a caught exception occurs.
        return hasKey;
    }

    /**
     * deletes the key from the keystore
     *
     * @param alias the alias name
     */
    public void deleteKey(final String alias) {
        // Follows the same three cases as hasKey. The middle case deletes from whichever store
        // holds the alias, AndroidKeyStore first, and does nothing when neither holds it.
        try {
            if (Version.lowerThenJellyBean()) {
                deleteEntryFromDefaultKeystore(alias, createDefaultKeyStore());
            } else if (Version.lowerThenMarshmallow()) {
                KeyStore keyStore = createAndroidKeystore();
                if (isKeyEntry(alias, keyStore)) {
                    deleteEntryFromAndroidKeystore(alias, keyStore);
                } else {
                    keyStore = createDefaultKeyStore();
                    if (isKeyEntry(alias, keyStore)) {
                        deleteEntryFromDefaultKeystore(alias, keyStore);
                    }
                }
            } else {
                deleteEntryFromAndroidKeystore(alias, createAndroidKeystore());
            }
        } catch (KeyStoreException e) {
        } catch (CertificateException e) {
        } catch (IOException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }


    private boolean isKeyEntry(final String alias, final KeyStore keyStore) throws KeyStoreException {
        // A null store counts as holding no entry.
        return keyStore != null && keyStore.isKeyEntry(alias);
    }

    private void deleteEntryFromDefaultKeystore(final String alias, final KeyStore keyStore) throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException {
        if (keyStore != null) {
            keyStore.deleteEntry(alias);
            // Rewriting the file makes the removal last; otherwise a later Store would load the
            // entry again from the old file.
            try (FileOutputStream out = new FileOutputStream(mKeystoreFile)) {
                keyStore.store(out, mKeystorePassword);
            }
        }
    }

    private void deleteEntryFromAndroidKeystore(final String alias, final KeyStore keyStore) throws KeyStoreException {
        if (keyStore != null) {
            keyStore.deleteEntry(alias);
        }
    }

    /**
     * Generates a symmetric key and stores it in the default keystore
     */
    private SecretKey generateDefaultSymmetricKey(final KeyProperties property) {
        try {
            SecretKey key = createSymmetricKey(property);
            // The entry is protected with property.mPassword, which may be null, separately from
            // the file password.
            KeyStore.SecretKeyEntry symmetricKeyEntry = new KeyStore.SecretKeyEntry(key);
            KeyStore keyStore = createDefaultKeyStore();
            keyStore.setEntry(property.mAlias,
                    symmetricKeyEntry, new KeyStore.PasswordProtection(property.mPassword));
            // The whole keystore is written out, replacing the previous file.
            try (FileOutputStream out = new FileOutputStream(mKeystoreFile)) {
                keyStore.store(out, mKeystorePassword);
            }
            return key;
        } catch (NoSuchAlgorithmException e) {
        } catch (CertificateException e) {
        } catch (KeyStoreException e) {
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Generates a symmetric key inside the Android Keystore
     *
     * @return The secret key, or null on failure
     */
    private SecretKey generateAndroidSymmetricKey(final KeyProperties property) {
        SecretKey key = null;
        try {
            // The provider generates the key and keeps it under mAlias.
            // getSymmetricKeyFromAndroidtKeyStore later fetches the same key by that alias.
            KeyGenerator keyGenerator = KeyGenerator.getInstance(property.mKeyType, PROVIDER_ANDROID_KEY_STORE);
            keyGenerator.init(keyPropsToKeyGenParameterSSpec(property));
            key = keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
        }
        return key;
    }

    private KeyGenParameterSpec keyPropsToKeyGenParameterSSpec(final KeyProperties property) {
        // Purposes are encrypt and decrypt. Block modes and paddings come from the properties, for
        // example CBC and PKCS7Padding from the alias-based generateSymmetricKey.
        return new KeyGenParameterSpec.Builder(
                property.mAlias,
                android.security.keystore.KeyProperties.PURPOSE_ENCRYPT
                        | android.security.keystore.KeyProperties.PURPOSE_DECRYPT)
                .setKeySize(property.mKeySize)
                .setBlockModes(property.mBlockModes)
                .setEncryptionPaddings(property.mEncryptionPaddings)
                .build();
    }

    private SecretKey createSymmetricKey(final KeyProperties property) throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(property.mKeyType);
        // Software generation; on the alias-based path mKeySize is 256.
        keyGenerator.init(property.mKeySize);
        return keyGenerator.generateKey();
    }

    /**
     * Get symmetric key from default keystore
     *
     * @return The secret key
     */
    private SecretKey getSymmetricKeyFromDefaultKeyStore(final String alias, final char[] password) throws UnrecoverableKeyException {
        SecretKey secretKey = null;
        try {
            KeyStore keyStore = createDefaultKeyStore();
            // The password must match the one set on the entry, which is null for keys from
            // CryptoManager.getKey. A mismatch throws UnrecoverableKeyException to the caller.
            secretKey = (SecretKey) keyStore.getKey(alias, password);
        } catch (KeyStoreException e) {
        } catch (CertificateException e) {
        } catch (IOException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return secretKey;
    }

    private SecretKey getSymmetricKeyFromAndroidtKeyStore(final String alias) throws UnrecoverableKeyException {
        SecretKey secretKey = null;
        try {
            KeyStore keyStore = createAndroidKeystore();
            // AndroidKeyStore entries are fetched here without a password.
            secretKey = (SecretKey) keyStore.getKey(alias, null);
        } catch (KeyStoreException e) {
        } catch (CertificateException e) {
        } catch (IOException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return secretKey;
    }

    private KeyStore createDefaultKeyStore()
            throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException {
        // Loaded only on first use per Store object. A missing file gives an empty keystore via
        // load(null), and the first store call later writes that file.
        if (mDefaultKeyStore == null) {
            mDefaultKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            if (!mKeystoreFile.exists()) {
                mDefaultKeyStore.load(null);
            } else {
                try (FileInputStream in = new FileInputStream(mKeystoreFile)) {
                    mDefaultKeyStore.load(in, mKeystorePassword);
                }
            }
        }
        return mDefaultKeyStore;
    }

    private KeyStore createAndroidKeystore()
            throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException {
        if (mAndroidKeyStore == null) {
            mAndroidKeyStore = KeyStore.getInstance(PROVIDER_ANDROID_KEY_STORE);
        }
        // Runs on every call because a KeyStore must be loaded before use; for AndroidKeyStore,
        // load(null) takes no file or password.
        mAndroidKeyStore.load(null);

        return mAndroidKeyStore;
    }

}
