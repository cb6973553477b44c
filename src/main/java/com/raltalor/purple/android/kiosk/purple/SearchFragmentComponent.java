/*
 * Component contract for KioskSearchFragment: the Builder binds the current issue ID and a search
 * phrase before build, and inject takes the fragment.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.search.KioskSearchFragment;

public interface SearchFragmentComponent {

    void inject(KioskSearchFragment fragment);

    interface Builder {

        SearchFragmentComponent.Builder bindCurrentIssueId(String currentIssueId);

        SearchFragmentComponent.Builder bindSearchPhrase(String searchPhrase);

        SearchFragmentComponent build();
    }

}
