package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.commons.PurpleBaseDialogFragment;

public abstract class KioskBaseDialogFragment extends PurpleBaseDialogFragment {
  private final boolean needsInjection;

  @Override
  public void onAttach(Context context) {
    // Injection runs before super.onAttach, so injected members are set before any attach work in
    // the base class.
    if (needsInjection) {
      performInjection(context);
    }
    super.onAttach(context);
  }


  protected void performInjection(Context context) {
    performInjection(getKioskContextActivityComponent(context));
  }


  /**
   * Takes the component from the parent fragment, or else from the context, or else builds it from the app's kiosk.
   */
  private PurpleKioskContextActivityComponent getKioskContextActivityComponent(Context context) {
    Fragment parentFragment = getParentFragment();
    if (parentFragment instanceof HasPurpleKioskActivityComponent) {
      return ((HasPurpleKioskActivityComponent) parentFragment).getPurpleKioskContextActivityComponent();
    }
    // A context without the interface is used only as the source for building a component; if none
    // can be built, this throws.
    if (!(context instanceof HasPurpleKioskActivityComponent)) {
      PurpleKioskContextActivityComponent component = KioskBaseFragment.createFromKioskContext(this, context);
      if (component != null) {
        return component;
      }
      // The package can be null; the message then starts with '.' before the simple name, e.g.
      // ".MyDialog".
      Package classPackage = getClass().getPackage();
      String packageName = classPackage != null ? classPackage.getName() : null;
      throw new IllegalStateException("Unknown parent fragment or context for "
          + (packageName == null ? "" : packageName) + '.' + getClass().getSimpleName()
          + ": " + parentFragment + " / " + context);
    }
    return ((HasPurpleKioskActivityComponent) context).getPurpleKioskContextActivityComponent();
  }

  protected abstract void performInjection(PurpleKioskContextActivityComponent component);

  public KioskBaseDialogFragment(boolean needsInjection) {
    this.needsInjection = needsInjection;
  }

  /**
   * Without arguments, injection is on.
   */
  public KioskBaseDialogFragment() {
    this(true);
  }

  /**
   * The default-arguments constructor Kotlin generates: bit 0 of the mask takes needsInjection's default (true).
   */
  public KioskBaseDialogFragment(boolean needsInjection, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    // A set bit 0 forces true whatever is passed; e.g. mask 1 with false gives true, mask 0 keeps
    // the passed value.
    this((mask & 1) != 0 || needsInjection);
  }

  /**
   * Hook for the subclasses that cache their views (Kotlin's view cache): they clear it here when the view goes.
   */
  public void clearViews() {
  }
}
