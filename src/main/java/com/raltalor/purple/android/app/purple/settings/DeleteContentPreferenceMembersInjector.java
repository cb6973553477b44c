/*
 * Gives DeleteContentPreference its ContentManager through a static field write; an instance only
 * keeps the provider it was built with.
 */
package com.raltalor.purple.android.app.purple.settings;

import com.raltalor.purple.android.content.ContentManager;

import javax.inject.Provider;

public final class DeleteContentPreferenceMembersInjector {
   private final Provider<ContentManager> contentManagerProvider;

   public DeleteContentPreferenceMembersInjector(Provider<ContentManager> contentManagerProvider) {
      this.contentManagerProvider = contentManagerProvider;
   }

   /**
    * Overwrites the field directly, with no null check.
    */
   public static void injectContentManager(DeleteContentPreference instance, ContentManager contentManager) {
      instance.contentManager = contentManager;
   }
}
