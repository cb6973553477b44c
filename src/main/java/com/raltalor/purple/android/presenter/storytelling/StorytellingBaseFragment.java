package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.commons.StabbedBaseFragment;

import java.util.HashMap;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b&\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/raltalor/purple/android/presenter/storytelling/StorytellingPresenterBaseFragment;",
        "Lcom/raltalor/purple/android/commons/StabbedBaseFragment;", "()V", "app-purple_release"})
public abstract class StorytellingBaseFragment extends StabbedBaseFragment {
  private HashMap viewCache;

  public void clearViewCache() {
    if (this.viewCache == null) {
      return;
    }
    this.viewCache.clear();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    clearViewCache();
  }
}
