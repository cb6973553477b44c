/*
 * Stores and reads app settings through an encrypted SecurePreferences store that init opens with
 * a caller-supplied key and a salt kept in a separate, plain PersistentDataService. Every store,
 * restore and remove call works on the securePreferences field, so init or openPreferences must
 * run first; until then the field is null and calls fail with a NullPointerException. Overloads
 * that take an int look it up as an Android string resource to get the key, then call the String
 * overload. Ints and longs are kept as decimal strings and parsed back on restore, while booleans
 * use the store's own boolean entries.
 */
package com.raltalor.purple.android.commons.persistence;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.common.io.BaseEncoding;
import com.mndfcktory.android.encryptedUserprefs.SecurePreferences;

import java.security.SecureRandom;

public class EncryptedPersistentDataService implements SecurePersistentDataService {

    public static final Companion Companion = new Companion();
    private final Context context;
    private final PersistentDataService persistentDataService;
    /**
     * Null until openPreferences runs, and replaced outright if that method is called again.
     */
    private SecurePreferences securePreferences;
    private final Resources resources;

    public EncryptedPersistentDataService(Context context, PersistentDataService persistentDataService) {
        this.context = context;
        this.persistentDataService = persistentDataService;
        Resources resources = this.context.getResources();
        this.resources = resources;
    }

    @Override
    public void init(String key) {
        // The store name is fixed to "default", and the salt is read or created before the store
        // opens, so once saved the same salt is reused on later launches.
        openPreferences("default", key, getSalt());
    }

    @Override
    public void store(int key, String value) {
        store(getResourceString(key), value);
    }

    @Override
    public void store(String key, String value) {
        SecurePreferences preferences = securePreferences;
        preferences.putString(key, value);
    }

    @Override
    public void store(int key, boolean value) {
        store(getResourceString(key), value);
    }

    public void store(String key, boolean value) {
        SecurePreferences preferences = securePreferences;
        preferences.putBoolean(key, value);
    }

    @Override
    public void store(String key, int value) {
        SecurePreferences preferences = securePreferences;
        // Saved as text, for example 42 becomes "42", so restore(String, int) must parse it back.
        preferences.putString(key, String.valueOf(value));
    }

    @Override
    public void store(int key, long value) {
        store(getResourceString(key), value);
    }

    @Override
    public void store(String key, long value) {
        SecurePreferences preferences = securePreferences;
        preferences.putString(key, String.valueOf(value));
    }

    @Override
    public String restore(int descriptionId, String defValue) {
        return restore(getResourceString(descriptionId), defValue);
    }

    @Override
    public String restore(String key, String defValue) {
        SecurePreferences preferences = securePreferences;
        String value = preferences.getString(key);
        // An empty stored string counts as missing, so the default is returned both for absent
        // entries and for empty ones.
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        return value;
    }

    @Override
    public boolean restore(int key, boolean defValue) {
        return restore(getResourceString(key), defValue);
    }

    public boolean restore(String key, boolean defValue) {
        SecurePreferences preferences = securePreferences;
        return preferences.getBoolean(key, defValue);
    }

    @Override
    public int restore(String key, int defValue) {
        SecurePreferences preferences = securePreferences;
        String value = preferences.getString(key);
        if (!TextUtils.isEmpty(value)) {
            // Throws NumberFormatException if the entry holds text that is not a valid int, such
            // as a value the long overload wrote that is beyond int range.
            return Integer.parseInt(value);
        }
        return defValue;
    }

    @Override
    public long restore(int key, long defValue) {
        return restore(getResourceString(key), defValue);
    }

    @Override
    public long restore(String key, long defValue) {
        SecurePreferences preferences = securePreferences;
        String value = preferences.getString(key);
        if (!TextUtils.isEmpty(value)) {
            return Long.parseLong(value);
        }
        return defValue;
    }

    public final void openPreferences(String preferenceName, String key, String salt) {
        securePreferences = new SecurePreferences(context, preferenceName, key, salt, true);
    }

    @Override
    public void remove(String key) {
        SecurePreferences preferences = securePreferences;
        preferences.remove(key);
    }

    @Override
    public void remove(int key) {
        SecurePreferences preferences = securePreferences;
        preferences.remove(getResourceString(key));
    }

    // Uses the stored salt, or generates and stores a new one if none is returned.
    private final String getSalt() {
        String salt = readStoredSalt();
        if (salt == null) {
            return createSalt();
        }
        return salt;
    }

    private final String readStoredSalt() {
        // The salt is kept in the plain service under "salt", not in the encrypted store, because
        // it is needed before that store can be opened.
        return this.persistentDataService.restore("salt", (String) null);
    }

    private final String createSalt() {
        SecureRandom random = new SecureRandom();
        byte[] buf = new byte[32];
        random.nextBytes(buf);
        // 32 bytes encode to 44 base64 characters, as 11 groups of 4 with one padding sign.
        String encodedSalt = BaseEncoding.base64().encode(buf);
        // Saving the salt here lets readStoredSalt find the same value on later launches.
        this.persistentDataService.store("salt", encodedSalt);
        return encodedSalt;
    }

    private final String getResourceString(int key) {
        String string = this.resources.getString(key);
        return string;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
