package com.raltalor.purple.storytellingengine.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Fragment that provides access to the contentUri that is stored in the activity.
 */
public abstract class ContentFragment extends LifecycleFragment {

    /**
     * Content URI passed as extra in the intent of the activity.
     */
    protected String contentUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        // The contentUri stays null when the activity was started without extras; only an intent
        // that carries extras is read.
        if (intent.getExtras() != null) {
            contentUri = intent.getStringExtra("contentUri");
        }
    }
}
