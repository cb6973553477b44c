/*
 * Forwards URL checks and URL actions to an ActionUrlHandler2 that is set after construction, so
 * the delegate can be handed out before any handler exists and falls back to fixed behaviour while
 * none is set.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ActionUrlDelegate;
import com.raltalor.purple.android.app.ActionUrlHandler2;

import io.reactivex.Single;

public class ActionUrlDelegateImpl implements ActionUrlDelegate {
  private ActionUrlHandler2 actionUrlHandler;

  @Override
  public void setActionUrlHandler(ActionUrlHandler2 actionUrlHandler) {
    // Replaces any earlier handler; passing null puts the delegate back into its no-handler
    // behaviour.
    this.actionUrlHandler = actionUrlHandler;
  }

  @Override
  public Single<Boolean> handleUrl(String url) {
    if (actionUrlHandler != null) {
      return actionUrlHandler.handleUrl(url);
    } else {
      // Without a handler the URL counts as not handled
      return Single.just(false);
    }
  }

  @Override
  public void performUrlAction(String actionUrl) {
    // With no handler the action is dropped without any signal, unlike handleUrl, which at least
    // reports false.
    if (actionUrlHandler != null) {
      actionUrlHandler.performUrlAction(actionUrl);
    }
  }
}
