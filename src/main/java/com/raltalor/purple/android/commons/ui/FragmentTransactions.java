package com.raltalor.purple.android.commons.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.raltalor.purple.android.commons.view.ReusableFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A collection of helper methods for fragments.
 */
public final class FragmentTransactions {

    private static final Logger logger = LoggerFactory.getLogger(FragmentTransactions.class);

    private FragmentTransactions() {
    }

    /**
     * Replaces the current fragment in the given {@link FragmentManager} with the given {@link Fragment} using the
     * fragments class name as backStackName (if addToBackStack is true). Does nothing if the current and new
     * fragments are equal.
     *
     * @param fragment        the new fragment
     * @param containerId     the id of the layout in which the fragment is placed
     * @param addToBackStack  wether or not the fragment transaction is added to the backstack
     */
    public static void replaceFragment(final FragmentManager manager, final Fragment fragment, final int containerId,
      final boolean addToBackStack) {
        // The back stack name is the simple class name, so same-named classes in different
        // packages share one entry name.
        replaceFragment(manager, fragment, containerId, addToBackStack, fragment.getClass().getSimpleName());
    }

    /**
     * Tries to replace the current fragment in the given {@link FragmentManager} with the given
     * {@link Fragment}.
     *
     * When replacing, try to figure out wether the new fragment would be the same as the current one. If that is the
     * case do <strong>not</strong> replace it.
     *
     * Tricky here is, to evaluate wether the new fragment would be the same as the old. If the super cool company
     * "ACME" makes a super cool app and just need a fragment to show a loading icon, it would be a tremendous pain
     * to create a new instance of the fragment when all you want to show is a loading icon. To solve this problem
     * in general there is the helper interface {@link ReplaceDecider} to override the default
     * arguments check and provide a custom "check".
     *
     * @param manager The FragmentManager.
     * @param fragment The new fragment.
     * @param containerId The id of the container where the new fragment goes.
     * @param addToBackStack Should the fragment be added to the backstack.
     * @param backStackName If the fragment is added to the backstack, the passed name is used.
     * @see ReplaceDecider
     */
    public static void replaceFragment(final FragmentManager manager, final Fragment fragment, int containerId,
                                       boolean addToBackStack, String backStackName) {

        // Reuse is judged only against the fragment currently shown in containerId. Other
        // fragments on the back stack are ignored.
        Fragment currentFragment = manager.findFragmentById(containerId);
        boolean hasCurrentFragment = currentFragment != null;
        boolean sameClass =
            hasCurrentFragment && currentFragment.getClass().equals(fragment.getClass());

        Bundle bundleCurrent = hasCurrentFragment ? currentFragment.getArguments() : null;
        Bundle bundleNew = fragment.getArguments();
        boolean sameArguments;
        // The decider is consulted only when a fragment is present, and it replaces just the
        // argument comparison. The class must still match below.
        if (hasCurrentFragment && fragment instanceof ReplaceDecider) {
            // Let the interface take over the decision if the two fragments are "the same"
            ReplaceDecider decider = (ReplaceDecider) fragment;
            sameArguments = decider.isSameFragment(currentFragment);
        } else {
            // This branch is taken when no fragment is present. Then bundleCurrent is null, and
            // the hasCurrentFragment check below still forces a replace.
            sameArguments = MiscUtils.bundlesEqual(bundleCurrent, bundleNew);
        }

        // All three conditions are required. Same arguments on a different class always replace.
        if (hasCurrentFragment && sameClass && sameArguments) {
            logger.debug("Not replacing current fragment");

            // Call onFragmentReused if the fragment supports it
            if (currentFragment instanceof ReusableFragment) {
                ((ReusableFragment) currentFragment).onFragmentReused();
            }

            return;
        }

        // commit is asynchronous, and it throws IllegalStateException if the manager's state was
        // already saved. Use the overload taking (manager, containerId, fragment, addToBackStack)
        // when that can happen.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(backStackName);
        }
        transaction.commit();
    }

    /**
     * Pops backstack of a fragment. The correct {@link android.support.v4.app.FragmentManager}
     * will be determined automatically.
     *
     * @param fragment fragment which backstack is going to be popped.
     */
    public static void popChildBackStack(Fragment fragment) {
        // A nested fragment pops its parent's child manager; a top-level fragment pops its
        // activity's manager. A detached top-level fragment has a null activity and throws here.
        Fragment parentFragment = fragment.getParentFragment();
        FragmentManager childFragmentManager = parentFragment != null ?
          parentFragment.getChildFragmentManager() :
          fragment.getActivity().getSupportFragmentManager();
        if (childFragmentManager.getBackStackEntryCount() != 0) {
            childFragmentManager.popBackStack();
        }
    }

    /**
     * Pops complete backstack of a fragment manager
     *
     * @param fm {@link FragmentManager} which backstack should be popped.
     */
    public static void popAllBackStack(FragmentManager fm) {
        // popBackStack is asynchronous, so the entry count does not shrink inside the loop. Each
        // entry is queued once and then run by executePendingTransactions.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
        fm.executePendingTransactions();
    }

    /**
     * Replaces the current fragment in the given {@link FragmentManager} with the given {@link Fragment}.
     */
    public static void replaceFragment(FragmentManager manager, int containerId, Fragment fragment,
            boolean addToBackStack) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(containerId, fragment);
        if (addToBackStack) {
            ft.addToBackStack(fragment.getClass().getSimpleName());
        }
        // After state is saved, a plain commit would throw. This commit may instead be lost if the
        // activity is recreated.
        if (manager.isStateSaved()) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }

    /**
     * Checks wether a fragment is visible considering nested fragments
     *
     * Suppose place parent fragment A inside another fragment B. Now hide
     * B any you will realize that there is actually no way to use setUserVisibleHint
     * on fragment A because it is never called!
     *
     * @param fragment the fragment which's "visibility on parent" should be evaluated
     * @return true if there is no "setUserVisibleHint(false)" in the whole parent hierarchy
     */
    public static boolean isVisibleInHierarchy(Fragment fragment) {
        // Walks from the fragment up through every parent, so a null argument returns true.
        while (fragment != null) {
            if (!fragment.getUserVisibleHint()) {
                return false;
            }
            fragment = fragment.getParentFragment();
        }
        return true;
    }

    public static void showDialogIfAbsent(FragmentManager fragmentManager,
      final String tag,
      DialogFactory factory) {
        // Skipping when state is saved avoids the commit exception. The dialog is then simply not
        // shown.
        if (fragmentManager.findFragmentByTag(tag) == null && !fragmentManager.isStateSaved()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The factory is called only when no fragment with this tag exists, so it never builds
            // an unused dialog.
            DialogFragment dialog = factory.get();
            transaction.add(dialog, tag);
            // commitNow adds the dialog synchronously, so an immediate second call finds the tag
            // and does not add a duplicate.
            transaction.commitNow();
        }
    }

    /**
     * Used to create new instances of dialogs whenever needed.
     */
    public interface DialogFactory {

        DialogFragment get();
    }
}
