package com.raltalor.purple.android.app.purple.settings;

import android.app.Application;

import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import mu.KLogging;

@Metadata(
        mv = {1, 1, 13},
        d1 = {"\0@\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010#\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\r\b\u0016\u0018\0 \u001f2\u00020\u0001:\u0001\u001fB\u0015\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006J\u0010\u0010\n\u001a\u00020\u000b2\u0006\u0010\f\u001a\u00020\tH\u0016J\u001a\u0010\r\u001a\u00020\u000e2\b\b\u0001\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u0011\u001a\u00020\u000eH\u0016J\u0017\u0010\r\u001a\u0004\u0018\u00010\u000e2\u0006\u0010\u0012\u001a\u00020\u0013H\u0016\u00a2\u0006\u0002\u0010\u0014J\u0018\u0010\r\u001a\u00020\u000e2\u0006\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u0011\u001a\u00020\u000eH\u0016J\u001a\u0010\u0015\u001a\u00020\u00102\b\b\u0001\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u0016\u001a\u00020\u0010H\u0016J\u0018\u0010\u0015\u001a\u00020\u00102\u0006\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u0016\u001a\u00020\u0010H\u0016J\u001c\u0010\u0017\u001a\u0004\u0018\u00010\u00132\u0006\u0010\u0012\u001a\u00020\u00132\b\u0010\u0016\u001a\u0004\u0018\u00010\u0013H\u0016J\u001e\u0010\u0018\u001a\u0004\u0018\u00010\u00132\b\b\u0001\u0010\u000f\u001a\u00020\u00102\b\u0010\u0016\u001a\u0004\u0018\u00010\u0013H\u0016J\u001c\u0010\u0018\u001a\u0004\u0018\u00010\u00132\u0006\u0010\u0012\u001a\u00020\u00132\b\u0010\u0016\u001a\u0004\u0018\u00010\u0013H\u0016J\u0010\u0010\u0019\u001a\u00020\u000b2\u0006\u0010\u0012\u001a\u00020\u0013H\u0002J\u0010\u0010\u001a\u001a\u00020\u000b2\u0006\u0010\f\u001a\u00020\tH\u0016J\u0018\u0010\u001b\u001a\u00020\u000b2\u0006\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u001c\u001a\u00020\u000eH\u0016J\u0018\u0010\u001b\u001a\u00020\u000b2\u0006\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u001c\u001a\u00020\u000eH\u0016J\u001a\u0010\u001d\u001a\u00020\u000b2\b\b\u0001\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u001c\u001a\u00020\u0010H\u0016J\u0018\u0010\u001d\u001a\u00020\u000b2\u0006\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u001c\u001a\u00020\u0010H\u0016J\u001c\u0010\u001e\u001a\u00020\u000b2\b\b\u0001\u0010\u000f\u001a\u00020\u00102\b\u0010\u001c\u001a\u0004\u0018\u00010\u0013H\u0016J\u001a\u0010\u001e\u001a\u00020\u000b2\u0006\u0010\u0012\u001a\u00020\u00132\b\u0010\u001c\u001a\u0004\u0018\u00010\u0013H\u0016R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0014\u0010\u0007\u001a\b\u0012\u0004\u0012\u00020\t0\bX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006 "},
        d2 = {"Lcom/raltalor/purple/android/app/purple/settings/PurpleSettingsManager;", "Lcom/raltalor/purple/android/app/SettingsManager;", "application", "Landroid/app/Application;", "persistentDataService", "Lcom/raltalor/purple/android/commons/persistence/SimplePersistentDataService;", "(Landroid/app/Application;Lcom/raltalor/purple/android/commons/persistence/SimplePersistentDataService;)V", "updateListeners", "", "Lcom/raltalor/purple/android/app/SettingsManager$UpdateListener;", "addListener", "", "updateListener", "getBooleanSetting", "", "keyRes", "", "defaultValue", "key", "", "(Ljava/lang/String;)Ljava/lang/Boolean;", "getIntegerSetting", "defValue", "getSetting", "getStringSetting", "notifySettingChanged", "removeListener", "setBooleanSetting", "value", "setIntegerSetting", "setStringSetting", "Companion", "app-purple_release"}
)
public class PurpleSettingsManager implements SettingsManager {
   private final Application application;
   private final SimplePersistentDataService persistentDataService;
   private final Set<SettingsManager.UpdateListener> listeners;
   public static final PurpleSettingsManager.Companion companion = new PurpleSettingsManager.Companion((DefaultConstructorMarker)null);

   public String getSetting(String key, String defaultValue) {
      Intrinsics.checkParameterIsNotNull(key, "key");
      return this.persistentDataService.restore(key, defaultValue);
   }

   @Override
   public void setBooleanSetting(int keyRes, boolean value) {
      String key = this.application.getString(keyRes);
      Intrinsics.checkExpressionValueIsNotNull(key, "application.getString(keyRes)");
      this.setBooleanSetting(key, value);
   }

   @Override
   public void setBooleanSetting(String key, boolean value) {
      Intrinsics.checkParameterIsNotNull(key, "key");
      this.persistentDataService.store(key, String.valueOf(value));
      this.notifyListeners(key);
   }

   @Override
   public boolean getBooleanSetting(int keyRes, boolean defaultValue) {
      String key = this.application.getString(keyRes);
      Intrinsics.checkExpressionValueIsNotNull(key, "application.getString(keyRes)");
      return this.getBooleanSetting(key, defaultValue);
   }

   @Override
   public boolean getBooleanSetting(String key, boolean defaultValue) {
      Intrinsics.checkParameterIsNotNull(key, "key");
      String value = this.getSetting(key, null);
      return value != null ? Boolean.parseBoolean(value) : defaultValue;
   }

   @Override
   public Boolean getBooleanSetting(String key) {
      Intrinsics.checkParameterIsNotNull(key, "key");
      String value = this.getSetting(key, null);
      return value != null ? Boolean.parseBoolean(value) : null;
   }

   @Override
   public void setStringSetting(int keyRes, String value) {
      String key = this.application.getString(keyRes);
      SimplePersistentDataService dataService = this.persistentDataService;
      Intrinsics.checkExpressionValueIsNotNull(key, "key");
      dataService.store(key, value);
      this.notifyListeners(key);
   }

   @Override
   public void setStringSetting(String key, String value) {
      Intrinsics.checkParameterIsNotNull(key, "key");
      this.persistentDataService.store(key, value);
      this.notifyListeners(key);
   }

   @Override
   public String getStringSetting(int keyRes, String defaultValue) {
      return this.persistentDataService.restore(keyRes, defaultValue);
   }

   @Override
   public String getStringSetting(String key, String defaultValue) {
      Intrinsics.checkParameterIsNotNull(key, "key");
      return this.getSetting(key, defaultValue);
   }

   @Override
   public void setIntegerSetting(int keyRes, int value) {
      String key = this.application.getString(keyRes);
      Intrinsics.checkExpressionValueIsNotNull(key, "application.getString(keyRes)");
      this.setIntegerSetting(key, value);
   }

   @Override
   public void setIntegerSetting(String key, int value) {
      Intrinsics.checkParameterIsNotNull(key, "key");
      this.persistentDataService.store(key, value);
      this.notifyListeners(key);
   }

   @Override
   public int getIntegerSetting(int keyRes, int defaultValue) {
      return this.persistentDataService.restore(keyRes, defaultValue);
   }

   @Override
   public int getIntegerSetting(String key, int defaultValue) {
      Intrinsics.checkParameterIsNotNull(key, "key");
      return this.persistentDataService.restore(key, defaultValue);
   }

   @Override
   public void addListener(SettingsManager.UpdateListener updateListener) {
      Intrinsics.checkParameterIsNotNull(updateListener, "updateListener");
      this.listeners.add(updateListener);
   }

   private final void notifyListeners(String key) {
      // Iterates over a copy so the listener set may change during notification
      Iterator<SettingsManager.UpdateListener> iterator = new HashSet<>(this.listeners).iterator();

      while(iterator.hasNext()) {
         SettingsManager.UpdateListener listener = iterator.next();
         listener.onSettingChanged(key);
      }

   }

   public PurpleSettingsManager(Application application, SimplePersistentDataService persistentDataService) {
      Intrinsics.checkParameterIsNotNull(application, "application");
      Intrinsics.checkParameterIsNotNull(persistentDataService, "persistentDataService");
      this.application = application;
      this.persistentDataService = persistentDataService;
      this.listeners = new HashSet<>();
   }

   @Metadata(
           mv = {1, 1, 13},
           d1 = {"\u0000\u0012\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0000\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002¢\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T¢\u0006\u0002\n\u0000¨\u0006\u0005"},
           d2 = {"Lcom/raltalor/purple/android/app/purple/settings/PurpleSettingsManager$Companion;", "Lmu/KLogging;", "()V", "SHARED_PREF_NAME", "", "app-purple_release"}
   )
   public static final class Companion extends KLogging {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
