package com.raltalor.purple.android.commons.persistence;

import android.content.SharedPreferences;
import android.content.res.Resources;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 13}, d1 = "\0:\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\n\u0002\u0010\b\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0010\t\n\u0002\b\u0003\u0018\u00002\u00020\u0001B\u0015\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006J\u0013\u0010\u0007\u001a\u00020\b2\b\b\u0001\u0010\t\u001a\u00020\nH\u0096\u0002J\u0011\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\u000bH\u0096\u0002J\u0012\u0010\f\u001a\u00020\u000b2\b\b\u0001\u0010\t\u001a\u00020\nH\u0002J\u0010\u0010\r\u001a\u00020\u000e2\u0006\u0010\t\u001a\u00020\nH\u0016J\u0010\u0010\r\u001a\u00020\u000e2\u0006\u0010\t\u001a\u00020\u000bH\u0016J\u001a\u0010\u000f\u001a\u00020\b2\b\b\u0001\u0010\t\u001a\u00020\n2\u0006\u0010\u0010\u001a\u00020\bH\u0016J\u001a\u0010\u000f\u001a\u00020\n2\b\b\u0001\u0010\t\u001a\u00020\n2\u0006\u0010\u0010\u001a\u00020\nH\u0016J\u001a\u0010\u000f\u001a\u00020\u00112\b\b\u0001\u0010\t\u001a\u00020\n2\u0006\u0010\u0010\u001a\u00020\u0011H\u0016J\u001e\u0010\u000f\u001a\u0004\u0018\u00010\u000b2\b\b\u0001\u0010\t\u001a\u00020\n2\b\u0010\u0010\u001a\u0004\u0018\u00010\u000bH\u0016J\u0018\u0010\u000f\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\u000b2\u0006\u0010\u0010\u001a\u00020\bH\u0016J\u0018\u0010\u000f\u001a\u00020\n2\u0006\u0010\t\u001a\u00020\u000b2\u0006\u0010\u0010\u001a\u00020\nH\u0016J\u0018\u0010\u000f\u001a\u00020\u00112\u0006\u0010\t\u001a\u00020\u000b2\u0006\u0010\u0010\u001a\u00020\u0011H\u0016J\u001c\u0010\u000f\u001a\u0004\u0018\u00010\u000b2\u0006\u0010\t\u001a\u00020\u000b2\b\u0010\u0010\u001a\u0004\u0018\u00010\u000bH\u0016J\u001a\u0010\u0012\u001a\u00020\u000e2\b\b\u0001\u0010\t\u001a\u00020\n2\u0006\u0010\u0013\u001a\u00020\bH\u0016J\u001a\u0010\u0012\u001a\u00020\u000e2\b\b\u0001\u0010\t\u001a\u00020\n2\u0006\u0010\u0013\u001a\u00020\nH\u0016J\u001a\u0010\u0012\u001a\u00020\u000e2\b\b\u0001\u0010\t\u001a\u00020\n2\u0006\u0010\u0013\u001a\u00020\u0011H\u0016J\u001c\u0010\u0012\u001a\u00020\u000e2\b\b\u0001\u0010\t\u001a\u00020\n2\b\u0010\u0013\u001a\u0004\u0018\u00010\u000bH\u0016J\u0018\u0010\u0012\u001a\u00020\u000e2\u0006\u0010\t\u001a\u00020\u000b2\u0006\u0010\u0013\u001a\u00020\bH\u0016J\u0018\u0010\u0012\u001a\u00020\u000e2\u0006\u0010\t\u001a\u00020\u000b2\u0006\u0010\u0013\u001a\u00020\nH\u0016J\u0018\u0010\u0012\u001a\u00020\u000e2\u0006\u0010\t\u001a\u00020\u000b2\u0006\u0010\u0013\u001a\u00020\u0011H\u0016J\u001a\u0010\u0012\u001a\u00020\u000e2\u0006\u0010\t\u001a\u00020\u000b2\b\u0010\u0013\u001a\u0004\u0018\u00010\u000bH\u0016R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0014", d2 = {"Lcom/raltalor/purple/android/commons/persistence/SimplePersistentDataService;",
        "Lcom/raltalor/purple/android/commons/persistence/PersistentDataService;", "resources",
        "Landroid/content/res/Resources;", "sharedPreferences", "Landroid/content/SharedPreferences;",
        "(Landroid/content/res/Resources;Landroid/content/SharedPreferences;)V", "contains", "", "key", "", "",
        "getKey", "remove", "", "restore", "defaultValue", "", "store", "value", "commons-persistence_release"})
public final class SimplePersistentDataService implements PersistentDataService {
   private final Resources resources;
   private final SharedPreferences sharedPreferences;

   public SimplePersistentDataService(Resources resources, SharedPreferences sharedPreferences) {
      super();
      this.resources = resources;
      this.sharedPreferences = sharedPreferences;
   }

   // Resolves a string resource id to the preference key it holds
   private final String getKey(int key) {
      String keyString = this.resources.getString(key);
      return keyString;
   }

   @Override
   public synchronized void remove(int key) {
      this.sharedPreferences.edit().remove(this.getKey(key)).apply();
   }

   @Override
   public synchronized void remove(String key) {
      this.sharedPreferences.edit().remove(key).apply();
   }

   public synchronized int restore(int key, int defaultValue) {
      String resolvedKey = this.getKey(key);
      return this.restore(resolvedKey, defaultValue);
   }

   @Override
   public synchronized int restore(String key, int defaultValue) {
      return this.sharedPreferences.getInt(key, defaultValue);
   }

   @Override
   public synchronized long restore(int key, long defaultValue) {
      String resolvedKey = this.getKey(key);
      return this.restore(resolvedKey, defaultValue);
   }

   @Override
   public synchronized long restore(String key, long defaultValue) {
      return this.sharedPreferences.getLong(key, defaultValue);
   }

   @Override
   public synchronized String restore(int key, String defaultValue) {
      String resolvedKey = this.getKey(key);
      return this.restore(resolvedKey, defaultValue);
   }

   @Override
   public synchronized String restore(String key, String defaultValue) {
      return this.sharedPreferences.getString(key, defaultValue);
   }

   @Override
   public synchronized boolean restore(int key, boolean defaultValue) {
      String resolvedKey = this.getKey(key);
      return this.restore(resolvedKey, defaultValue);
   }

   public synchronized boolean restore(String key, boolean defaultValue) {
      return this.sharedPreferences.getBoolean(key, defaultValue);
   }

   @Override
   public synchronized void store(String key, int value) {
      this.sharedPreferences.edit().putInt(key, value).apply();
   }

   @Override
   public synchronized void store(int key, long value) {
      String resolvedKey = this.getKey(key);
      this.store(resolvedKey, value);
   }

   @Override
   public synchronized void store(String key, long value) {
      this.sharedPreferences.edit().putLong(key, value).apply();
   }

   @Override
   public synchronized void store(int key, String value) {
      String resolvedKey = this.getKey(key);
      this.store(resolvedKey, value);
   }

   @Override
   public synchronized void store(String key, String value) {
      this.sharedPreferences.edit().putString(key, value).apply();
   }

   @Override
   public synchronized void store(int key, boolean value) {
      String resolvedKey = this.getKey(key);
      this.store(resolvedKey, value);
   }

   public synchronized void store(String key, boolean value) {
      this.sharedPreferences.edit().putBoolean(key, value).apply();
   }
}
