package com.raltalor.purple.android.app.purple.settings;

import com.raltalor.purple.android.content.ContentManager;

import javax.inject.Provider;

public final class MoveContentPreferenceMembersInjector {
   private final Provider<ContentManager> contentManagerProvider;

   public MoveContentPreferenceMembersInjector(Provider<ContentManager> contentManagerProvider) {
      this.contentManagerProvider = contentManagerProvider;
   }

   /**
    * Assigns the field directly, so contentManager must not be private in MoveContentPreference.
    */
   public static void injectContentManager(MoveContentPreference instance, ContentManager contentManager) {
      instance.contentManager = contentManager;
   }
}
