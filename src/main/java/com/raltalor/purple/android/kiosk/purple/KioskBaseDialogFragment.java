package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.commons.PurpleBaseDialogFragment;

public abstract class KioskBaseDialogFragment extends PurpleBaseDialogFragment {
  private final boolean needsInjection;

  @Override
  public void onAttach(Context context) {
    if (needsInjection) {
      performInjection(context);
    }
    super.onAttach(context);
  }


  protected void performInjection(Context context) {
    performInjection(getKioskContextActivityComponent(context));
  }


  /**
   * Takes the component from the parent fragment, or else from the context.
   */
  private PurpleKioskContextActivityComponent getKioskContextActivityComponent(Context context) {
    Fragment parentFragment = getParentFragment();
    if (parentFragment instanceof KioskContextActivityComponentProvider) {
      return ((KioskContextActivityComponentProvider) parentFragment).getKioskContextActivityComponent();
    }
    if (!(context instanceof KioskContextActivityComponentProvider)) {
      Package classPackage = getClass().getPackage();
      String packageName = classPackage != null ? classPackage.getName() : null;
      throw new IllegalStateException("Unknown parent fragment or context for "
          + (packageName == null ? "" : packageName) + '.' + getClass().getSimpleName()
          + ": " + parentFragment + " / " + context);
    }
    return ((KioskContextActivityComponentProvider) context).getKioskContextActivityComponent();
  }

  protected abstract void performInjection(PurpleKioskContextActivityComponent component);

  public KioskBaseDialogFragment(boolean needsInjection) {
    this.needsInjection = needsInjection;
  }

  public KioskBaseDialogFragment() {
    this(true);
  }
}
