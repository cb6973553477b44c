/*
 * Persists opaque soft-bookmark bytes as Base64 strings under their own keys in SharedPreferences,
 * and a last-content id under the fixed LAST_CONTENT_ID key. The last-content-id methods return
 * lazy Rx types that touch preferences only on subscription, and setting or clearing the id
 * notifies registered listeners after completion. Edits use apply, so they are written to disk
 * asynchronously.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.content.SharedPreferences;
import android.util.Base64;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.AppComponent;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of AppComponent that persists all data in the apps local SharedPreferences.
 */
public class SharedPreferencesBookmarkStore implements AppComponent {

  private static final Logger logger =
      LoggerFactory.getLogger(SharedPreferencesBookmarkStore.class);
  protected final SharedPreferences preferences;

  /**
   * A HashSet, so adding the same listener twice registers it only once.
   */
  private final Set<AppComponent.Listener> listeners;

  public SharedPreferencesBookmarkStore(final SharedPreferences preferences) {
    this.preferences = preferences;
    this.listeners = new HashSet<>();
  }

  @Override
  public void addListener(final AppComponent.Listener listener) {
    this.listeners.add(listener);
  }

  @Override
  public void removeListener(final AppComponent.Listener listener) {
    this.listeners.remove(listener);
  }

  @Override
  public void saveSoftBookmark(final String bookmarkId, final byte[] bookmarkData) {
    // NO_WRAP keeps the Base64 on one line with no newlines, and loadSoftBookmark decodes with the
    // same flag.
    this.preferences.edit().putString(bookmarkId, Base64
        .encodeToString(bookmarkData, Base64.NO_WRAP)).apply();
  }

  @Override
  public byte[] loadSoftBookmark(final String bookmarkId) {
    final String encodedData = this.preferences.getString(bookmarkId, null);
    if (encodedData != null) {
      try {
        return Base64.decode(encodedData, Base64.NO_WRAP);
      } catch (final Exception e) {
        logger.warn("Could not decode saved soft bookmark: {}", e.getMessage());
      }
    }
    return null;
  }

  @Override
  public void removeSoftBookmark(final String bookmarkId) {
    this.preferences.edit().remove(bookmarkId).apply();
  }

  @Override
  public Completable setLastContentId(final String contentId) {
    return Completable.create(emitter -> storeLastContentId(contentId, emitter));
  }

  private void storeLastContentId(
      final String contentId,
      final CompletableEmitter emitter
  ) {
    this.preferences.edit().putString("LAST_CONTENT_ID", contentId).apply();
    emitter.onComplete();
    // Listeners are called after the emitter completes, on the thread that subscribed.
    notifyListeners();
  }

  @Override
  public Single<Optional<String>> getLastContentId() {
    return Single.defer(this::lastContentIdOrAbsent);
  }

  private SingleSource lastContentIdOrAbsent() {
    // defer re-reads the preference on every subscription, so a later set is seen; an unset key
    // yields Optional.absent().
    return Single.just(Optional.fromNullable(preferences.getString("LAST_CONTENT_ID", null)));
  }

  @Override
  public Completable clearLastContentId() {
    return Completable.create(this::removeLastContentId);
  }

  private void removeLastContentId(final CompletableEmitter emitter) throws Exception {
    this.preferences.edit().remove("LAST_CONTENT_ID").apply();
    emitter.onComplete();
    notifyListeners();
  }

  protected void notifyListeners() {
    // Iterates over a copy, so a listener can add or remove listeners inside onChanged without a
    // ConcurrentModificationException.
    for (final AppComponent.Listener listener : new HashSet<>(this.listeners)) {
      listener.onChanged();
    }
  }
}
