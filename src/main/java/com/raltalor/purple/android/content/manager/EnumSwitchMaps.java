/*
 * Builds two lookup tables, one per enum, that map a constant's ordinal to a small case number, so
 * a switch can branch on table[value.ordinal()]. The tables are filled once when the class loads
 * and exposed as public arrays.
 */
package com.raltalor.purple.android.content.manager;

import com.raltalor.purple.android.content.ContentPackageState;

public final class EnumSwitchMaps
{
    public static final int[] $SwitchMap$com$raltalor$purple$android$content$manager$FileType = new int[FileType.values().length];
    public static final int[] $SwitchMap$com$raltalor$purple$android$content$ContentPackageState;

    static
    {
        // Listed constants get 1, 2 and so on in order; any constant left out keeps the array's
        // default 0.
        $SwitchMap$com$raltalor$purple$android$content$manager$FileType[FileType.FILE.ordinal()] = 1;
        $SwitchMap$com$raltalor$purple$android$content$manager$FileType[FileType.DIRECTORY.ordinal()] = 2;
        // Sized from values() so every ordinal has a slot, the same way the FileType table is
        // sized.
        $SwitchMap$com$raltalor$purple$android$content$ContentPackageState = new int[ContentPackageState.values().length];
        $SwitchMap$com$raltalor$purple$android$content$ContentPackageState[ContentPackageState.DOWNLOAD_COMPLETE.ordinal()] = 1;
        $SwitchMap$com$raltalor$purple$android$content$ContentPackageState[ContentPackageState.INCOMPLETE.ordinal()] = 2;
        $SwitchMap$com$raltalor$purple$android$content$ContentPackageState[ContentPackageState.DOWNLOAD_QUEUED.ordinal()] = 3;
        $SwitchMap$com$raltalor$purple$android$content$ContentPackageState[ContentPackageState.DOWNLOAD_IN_PROGRESS.ordinal()] = 4;
        $SwitchMap$com$raltalor$purple$android$content$ContentPackageState[ContentPackageState.DOWNLOAD_POST_PROCESSING.ordinal()] = 5;
    }
}
