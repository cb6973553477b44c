/*
 * Adds init, which takes a key and is meant to run before the inherited calls.
 */
package com.raltalor.purple.android.commons.persistence;

public interface SecurePersistentDataService extends PersistentDataService {

    void init(String key);
}
