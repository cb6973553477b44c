/*
 * Builds the per-promo objects for the promo screen: a FileStore bound to one content id and
 * version, an engine config reading from that FileStore, a script engine and a fragment factory.
 * The id and version come from the fragment arguments through performInjection, so each fragment's
 * objects are tied to its own promo.
 */
package com.raltalor.purple.android.kiosk.purple.promo;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragmentFactory;
import com.raltalor.purple.scriptingengine.android.ScriptEngine;
import com.raltalor.purple.scriptingengine.android.ScriptEngineImpl;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.resources.FileStore;
import com.raltalor.purple.storytellingengine.android.script.ScriptEngineProvider;
import com.raltalor.purple.storytellingengine.android.layout.ContentStorage;
import com.raltalor.purple.storytellingengine.android.layout.DefaultResourceProvider;

public final class KioskPromoModule {
    private final String contentId;
    private final int contentVersion;

  public KioskPromoModule(String contentId, int contentVersion) {
      super();
      this.contentId = contentId;
      this.contentVersion = contentVersion;
  }

  /*
  Content Provider
   */

    public final FileStore provideContentProvider(IssueStorage issueContentManager) {
        // Each call creates a new provider bound to this module's content id and version.
        return (FileStore)(new KioskPromoStorytellingContentProvider(issueContentManager, this.contentId, this.contentVersion));
    }

     /*
    Storytelling config
     */

    public final EngineConfig provideStorytellingConfig(FileStore contentProvider, ScriptEngine scriptEngine) {
        // Sets up non-interactive rendering with caching on, the text.css stylesheet and a start
        // page taken from resources.
        EngineConfig.Builder builder = new EngineConfig.Builder();
        builder.setContentProvider(contentProvider);
        builder.setStyleSheetName("text.css");
        builder.setStorage((ContentStorage) (new DefaultResourceProvider()));
        builder.setInteractive(false);
        // The cast requires the script engine to be a ScriptEngineProvider as well; otherwise this
        // throws ClassCastException.
        builder.setViewListenerAdapter((ScriptEngineProvider) scriptEngine);
        builder.setCacheEnabled(true);
        builder.setStartPage(AppResources.ConfigIds.purple_event_propagation);
        EngineConfig config = builder.build();
        return config;
    }


  public final ScriptEngine providesScriptingEngine() {
    // Returns a new engine on each call.
    return (ScriptEngine)(new ScriptEngineImpl());
  }

  /*
   Storytelling Fragment Factory
   */

    public final StorytellingFragmentFactory provideStorytellingFragmentFactory() {
        return (StorytellingFragmentFactory)(new KioskPromoStorytellingFragmentFactory());
    }
}
