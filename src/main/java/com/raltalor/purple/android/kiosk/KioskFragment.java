/*
 * Base fragment for kiosk screens that must live inside a KioskActivity, checked when attached and
 * again in getKioskActivity. It ties an ActionBarDelegate to its lifecycle (register in onCreate,
 * refresh in onStart, unregister in onDestroy). It passes new intents, activity results and
 * permission results on to its child fragments. Subclasses supply saveState and clearViews. State
 * is captured when the view is torn down while the fragment is kept, and that capture is what
 * later goes into the instance state.
 */
package com.raltalor.purple.android.kiosk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.app.ActionBarDelegate;
import com.raltalor.purple.android.app.OnNewIntentHandler;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class KioskFragment extends Fragment implements ActionBarDelegate.ActionBarDelegateHost {

    private static final Logger logger = LoggerFactory.getLogger(KioskFragment.class);

    private final ActionBarDelegate delegate = new ActionBarDelegate(this, this);

    /**
     * State captured in onDestroyView while the fragment stays alive without a view;
     * onSaveInstanceState prefers it to a fresh saveState call.
     */
    private Bundle savedState;

    /**
     * Copies the intent's extras into a new Bundle, so the result is never null and is empty when
     * there are no extras.
     */
    public static Bundle getExtrasBundle(Intent intent) {
        Bundle b = new Bundle();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            b.putAll(extras);
        }
        return b;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so a wrong host shows up before any later lifecycle step.
        if (!(context instanceof KioskActivity)) {
            throw new IllegalStateException(
                    "This fragment can only be used in Activities which implement the KioskActivity interface.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.register(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.refresh();
    }

    @Override
    public void onDestroy() {
        delegate.unregister();
        super.onDestroy();
    }

    /**
     * Only children implementing OnNewIntentHandler receive the intent; a null entry fails the
     * instanceof test and is skipped.
     */
    public void dispatchIntent(Intent intent) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof OnNewIntentHandler) {
                    ((OnNewIntentHandler) fragment).onNewIntent(intent);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to every non-null child so nested fragments see it too; a null list
        // means there is nothing to forward.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same forwarding as onActivityResult, for permission results.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A capture from onDestroyView wins, because this fragment's views were cleared right
        // after it and it holds the state taken while they existed; otherwise saveState fills a
        // fresh bundle now.
        if (savedState != null) {
            outState.putAll(savedState);
        } else {
            Bundle savedState = new Bundle();
            saveState(savedState);
            outState.putAll(savedState);
        }
    }

    @Override
    public void onDestroyView() {
        // Captures state only when the view goes away but the fragment stays, for example on a
        // back stack; a configuration change or removal skips it. getActivity must be non-null
        // here.
        if (!getActivity().isChangingConfigurations() && !isRemoving()) {
            Bundle savedState = new Bundle();
            saveState(savedState);
            this.savedState = savedState;
        }
        // clearViews runs after the capture, so saveState still sees the views.
        clearViews();
        super.onDestroyView();
    }

    protected abstract void clearViews();

    protected abstract void saveState(Bundle savedState);

    public KioskActivity getKioskActivity() {
        // Repeats the attach check at call time; a detached fragment also throws here, since null
        // fails instanceof.
        if (!(getActivity() instanceof KioskActivity)) {
            throw new IllegalStateException(
                    "This fragment can only be used in Activities which implement the KioskActivity interface.");
        }
        return (KioskActivity) getActivity();
    }

    public abstract void showFragment(Fragment fragment);
}
