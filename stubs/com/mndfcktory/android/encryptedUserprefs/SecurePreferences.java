/*
 * Stand-in for SecurePreferences of the encrypted-userprefs library (com.mndfcktory.android.encryptedUserprefs),
 * which no registry serves. Used only by commons/persistence/EncryptedPersistentDataService. It keeps the members
 * that class calls: values are AES-encrypted (CBC, random IV) with a key derived from the password and salt by
 * PBKDF2, and with encryptKeys the preference names are stored as salted SHA-256 hashes.
 */
package com.mndfcktory.android.encryptedUserprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurePreferences {

    private static final int IV_LENGTH = 16;

    private final SharedPreferences preferences;
    private final SecretKeySpec secretKey;
    private final byte[] salt;
    private final boolean encryptKeys;
    private final SecureRandom random = new SecureRandom();

    public SecurePreferences(Context context, String preferenceName, String password, String salt, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.salt = salt.getBytes(StandardCharsets.UTF_8);
        this.encryptKeys = encryptKeys;
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Arrays.copyOf(this.salt, Math.max(this.salt.length, 8)), 1000, 256);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            this.secretKey = new SecretKeySpec(key, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot derive the preferences key", e);
        }
    }

    public void putString(String key, String value) {
        if (value == null) {
            remove(key);
        } else {
            preferences.edit().putString(toStoredKey(key), encrypt(value)).apply();
        }
    }

    /**
     * @return the decrypted value, or null if there is none or it can't be decrypted with this password
     */
    public String getString(String key) {
        String stored = preferences.getString(toStoredKey(key), null);
        return stored != null ? decrypt(stored) : null;
    }

    public void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = getString(key);
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }

    public void remove(String key) {
        preferences.edit().remove(toStoredKey(key)).apply();
    }

    private String toStoredKey(String key) {
        if (!encryptKeys) {
            return key;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return Base64.encodeToString(digest.digest(key.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt a preference", e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
