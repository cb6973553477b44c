package com.raltalor.purple.android.app.purple.presenter;

import com.raltalor.purple.android.app.ActionUrlDelegate;
import com.raltalor.purple.android.presenter.PresenterDependencies;
import com.raltalor.purple.android.presenter.PresenterManager;

public final class PurplePresenterActivityInjector {
  private PurplePresenterActivityInjector() {
  }

  public static void injectPresenter(PurplePresenterActivity instance, PresenterDependencies presenter) {
    instance.presenter = presenter;
  }

  public static void injectPresenterManager(PurplePresenterActivity instance,
      PresenterManager presenterManager) {
    instance.presenterManager = presenterManager;
  }

  public static void injectActionUrlDelegate(PurplePresenterActivity instance,
      ActionUrlDelegate actionUrlDelegate) {
    instance.actionUrlDelegate = actionUrlDelegate;
  }
}
