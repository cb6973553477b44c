/*
 * Lookup tables that map enum ordinals to case numbers starting at 1, for switches over
 * STOpenWebUrlAction.Target, STOpenFileAction.Target and PresenterMode. Each array is sized to its
 * enum's values() count and filled once, when the class is first loaded. Any constant without an
 * entry stays 0.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.storytellingengine.android.widget.action.STOpenFileAction;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction;

@kotlin.Metadata(mv = {1, 1, 13})
public final class StorytellingSwitchMaps {
    // Indexed by STOpenWebUrlAction.Target ordinal, with INTERNAL as 1 and EXTERNAL as 2.
    public static final int[] $SwitchMap$com$raltalor$purple$storytellingengine$android$widget$action$STOpenWebUrlAction$Target = new int[STOpenWebUrlAction.Target.values().length];
    public static final int[] $SwitchMap$com$raltalor$purple$storytellingengine$android$widget$action$STOpenFileAction$Target;
    public static final int[] $SwitchMap$com$raltalor$purple$android$presenter$storytelling$PresenterMode;
    public static final int[] $SwitchMap$com$raltalor$purple$android$presenter$storytelling$PresenterMode$;

    static {
        $SwitchMap$com$raltalor$purple$storytellingengine$android$widget$action$STOpenWebUrlAction$Target[STOpenWebUrlAction.Target.INTERNAL.ordinal()] = 1;
        $SwitchMap$com$raltalor$purple$storytellingengine$android$widget$action$STOpenWebUrlAction$Target[STOpenWebUrlAction.Target.EXTERNAL.ordinal()] = 2;
        // STOpenFileAction.Target is a separate enum with its own ordinals, so it gets its own
        // table even though the INTERNAL 1, EXTERNAL 2 layout is the same.
        $SwitchMap$com$raltalor$purple$storytellingengine$android$widget$action$STOpenFileAction$Target = new int[STOpenFileAction.Target.values().length];
        $SwitchMap$com$raltalor$purple$storytellingengine$android$widget$action$STOpenFileAction$Target[STOpenFileAction.Target.INTERNAL.ordinal()] = 1;
        $SwitchMap$com$raltalor$purple$storytellingengine$android$widget$action$STOpenFileAction$Target[STOpenFileAction.Target.EXTERNAL.ordinal()] = 2;
        // Holds the same PresenterMode entries as BookmarkSwitchMaps, ISSUES 1 and ARTICLES 2, but
        // in its own array, so changing one table does not affect the other.
        $SwitchMap$com$raltalor$purple$android$presenter$storytelling$PresenterMode = new int[PresenterMode.values().length];
        $SwitchMap$com$raltalor$purple$android$presenter$storytelling$PresenterMode[PresenterMode.ISSUES.ordinal()] = 1;
        $SwitchMap$com$raltalor$purple$android$presenter$storytelling$PresenterMode[PresenterMode.ARTICLES.ordinal()] = 2;
        // Filled the same way as the PresenterMode table above, so a switch using either table
        // sees ISSUES as 1 and ARTICLES as 2.
        $SwitchMap$com$raltalor$purple$android$presenter$storytelling$PresenterMode$ = new int[PresenterMode.values().length];
        $SwitchMap$com$raltalor$purple$android$presenter$storytelling$PresenterMode$[PresenterMode.ISSUES.ordinal()] = 1;
        $SwitchMap$com$raltalor$purple$android$presenter$storytelling$PresenterMode$[PresenterMode.ARTICLES.ordinal()] = 2;
    }
}
