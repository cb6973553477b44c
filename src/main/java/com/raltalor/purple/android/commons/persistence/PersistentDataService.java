/*
 * Declares a key-value persistence contract with typed store and restore overloads, keyed either
 * by a String or by an int, where each restore call also takes a default value.
 */
package com.raltalor.purple.android.commons.persistence;

public interface PersistentDataService {

    void remove(String key);

    void remove(int key);

    int restore(String key, int defValue);

    String restore(int key, String defValue);

    long restore(String key, long defValue);

    String restore(String key, String defValue);

    long restore(int key, long defValue);

    boolean restore(int key, boolean defValue);

    void store(String key, int value);

    void store(int key, String value);

    void store(String key, long value);

    void store(String key, String value);

    void store(int key, long value);

    void store(int key, boolean value);
}
