/*
 * Encrypts and decrypts strings with a symmetric key obtained from Store, packing the IV and the
 * ciphertext into one text value. getKey creates the key under an alias on first use and loads it
 * on later calls. encrypt writes Base64(IV), then ']', then Base64(ciphertext); decrypt splits on
 * ']' to rebuild the IV and reverse the step. Both pass their bytes through decode, where closing
 * the stream finishes the cipher.
 */
package com.obmeren.obd.util.encode;

import android.util.Base64;

import com.obmeren.obd.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class CryptoManager {

    public static final String APP_ALIAS = "DashboardAppAlias";
    /**
     * Used when passed to the constructor; a null transformation falls back to key.getAlgorithm().
     */
    public static String TRANSFORMATION_SYMMETRIC = "AES/CBC/PKCS7Padding";

    /**
     * Never occurs in Base64 output, so it splits the IV from the data unambiguously.
     */
    private static final String IV_SEPARATOR = "]";
    private final String mTransformation;

    public CryptoManager(final String transformation) {
        mTransformation = transformation;
    }

    /**
     * Keys made here have no entry password, and a new Store is built on each call.
     */
    public SecretKey getKey(final String alias) throws UnrecoverableKeyException {
        final Store store = new Store(App.getInstance().getBaseContext());
        if (!store.hasKey(alias)) {
            return store.generateSymmetricKey(alias, null);
        } else {
            return store.getSymmetricKey(alias, null);
        }
    }

    public String encrypt(final Key key, final String data) {
        String result = "";
        try {
            // init without an IV lets the provider choose a new one, which getIV reads back so
            // decrypt can reuse it.
            Cipher cipher = Cipher.getInstance(mTransformation != null ? mTransformation : key.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, key);
            final String ivString = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT);
            result = ivString + IV_SEPARATOR;
            // If a caught exception occurs, the method returns the empty string or the IV prefix
            // alone; decrypt returns null instead.
            result += Base64.encodeToString(decode(cipher, data.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException  | IOException e) {
        }
        return result;
    }

    private byte[] decode(final Cipher cipher, final byte[] bytes) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(output, cipher);
        cipherOutputStream.write(bytes);
        // close runs the cipher's final step and writes the padded last block; without it the
        // output would lack that block.
        cipherOutputStream.close();
        byte[] result = output.toByteArray();
        return result;
    }

    public String decrypt(final Key key, final String encryptedString) {
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance(mTransformation != null ? mTransformation : key.getAlgorithm());

            // parts[0] is the IV and parts[1] the ciphertext; Base64.decode skips the line breaks
            // that Base64.DEFAULT inserted.
            String[] parts = encryptedString.split("\\" + IV_SEPARATOR);
            String ivString = parts[0];
            String encryptedData = parts[1];
            IvParameterSpec ivSpec = new IvParameterSpec(Base64.decode(ivString, Base64.DEFAULT));
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            byte[] encryptedBytes = Base64.decode(encryptedData, Base64.DEFAULT);
            byte[] decryptedBytes = decode(cipher, encryptedBytes);
            // result stays null if a caught exception occurs.
            result = new String(decryptedBytes, "UTF-8");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException  | IOException | InvalidAlgorithmParameterException e) {

        }
        return result;
    }
}
