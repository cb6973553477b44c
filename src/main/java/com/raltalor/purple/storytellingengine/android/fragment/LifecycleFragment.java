/*
 * Forwards the fragment's resume, pause, stop and destroy callbacks to an optional
 * LifecycleListener, each after the framework's own handling through super. No listener is set
 * here; subclasses assign the protected field, and while it is null every callback is dropped.
 */
package com.raltalor.purple.storytellingengine.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment that informs its {@link LifecycleListener} about various lifecycle methods of
 * {@link Fragment}.
 */
public class LifecycleFragment extends Fragment {

    /**
     * May stay null; every notify method checks it before calling.
     */
    protected LifecycleListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        notifyPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        notifyStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notifyDestroy();
    }

    private synchronized void notifyResume() {
        if (listener != null) {
            listener.resume();
        }
    }

    private synchronized void notifyPause() {
        if (listener != null) {
            listener.pause();
        }
    }

    private void notifyStop() {
        if (listener != null) {
            listener.stop();
        }
    }

    private synchronized void notifyDestroy() {
        if (listener != null) {
            listener.destroy();
        }
    }

    /**
     * Listener that can react to various lifecycle methods of {@link Fragment}.
     */
    public interface LifecycleListener {

        /**
         * Called from onPause after the fragment's own pause work; resume, stop and destroy follow
         * the same order.
         */
        void pause();

        void resume();

        void stop();

        void destroy();
    }
}
