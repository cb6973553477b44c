/*
 * Stand-in for android.support.v7.preference.PreferenceDataStore of the preference-v7 28.0.0 support library
 * (not served above 23.2.1): a storage a preference writes to and reads from instead of the shared preferences.
 * As in the library, a type the store doesn't override is refused.
 */
package android.support.v7.preference;

public abstract class PreferenceDataStore {

    public void putString(String key, String value) {
        throw new UnsupportedOperationException("Not implemented on this data store");
    }

    public void putInt(String key, int value) {
        throw new UnsupportedOperationException("Not implemented on this data store");
    }

    public void putBoolean(String key, boolean value) {
        throw new UnsupportedOperationException("Not implemented on this data store");
    }

    public String getString(String key, String defValue) {
        return defValue;
    }

    public int getInt(String key, int defValue) {
        return defValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return defValue;
    }
}
