/*
 * Lookup tables that turn enum ordinals into fixed case numbers starting at 1, so a switch over
 * BookmarkAction or PresenterMode can branch on these small ints. Each array is sized to its
 * enum's values() count and filled once, when the class is first loaded.
 */
package com.raltalor.purple.android.presenter.storytelling;

@kotlin.Metadata(mv = {1, 1, 13})
public final class BookmarkSwitchMaps {
    // Indexed by BookmarkAction ordinal: TOGGLE gives 1, ADD_ALWAYS 2, REMOVE 3 and ADD_ONCE 4.
    // Any constant without an entry keeps the default 0.
    public static final int[] $SwitchMap$com$raltalor$purple$android$presenter$storytelling$IssuePagerFragmentViewModel$BookmarkAction = new int[IssuePagerFragmentViewModel.BookmarkAction.values().length];
    public static final int[] $SwitchMap$com$raltalor$purple$android$presenter$storytelling$PresenterMode;

    static {
        $SwitchMap$com$raltalor$purple$android$presenter$storytelling$IssuePagerFragmentViewModel$BookmarkAction[IssuePagerFragmentViewModel.BookmarkAction.TOGGLE.ordinal()] = 1;
        $SwitchMap$com$raltalor$purple$android$presenter$storytelling$IssuePagerFragmentViewModel$BookmarkAction[IssuePagerFragmentViewModel.BookmarkAction.ADD_ALWAYS.ordinal()] = 2;
        $SwitchMap$com$raltalor$purple$android$presenter$storytelling$IssuePagerFragmentViewModel$BookmarkAction[IssuePagerFragmentViewModel.BookmarkAction.REMOVE.ordinal()] = 3;
        $SwitchMap$com$raltalor$purple$android$presenter$storytelling$IssuePagerFragmentViewModel$BookmarkAction[IssuePagerFragmentViewModel.BookmarkAction.ADD_ONCE.ordinal()] = 4;
        // This table is allocated inside the static block and then filled with ISSUES as 1 and
        // ARTICLES as 2.
        $SwitchMap$com$raltalor$purple$android$presenter$storytelling$PresenterMode = new int[PresenterMode.values().length];
        $SwitchMap$com$raltalor$purple$android$presenter$storytelling$PresenterMode[PresenterMode.ISSUES.ordinal()] = 1;
        $SwitchMap$com$raltalor$purple$android$presenter$storytelling$PresenterMode[PresenterMode.ARTICLES.ordinal()] = 2;
    }
}
