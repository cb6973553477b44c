/*
 * Lookup table indexed by the ordinal of ComposerDiscoveryManager.DiscoveryEvent.Type, giving ADD,
 * UPDATE and REMOVE the case numbers 1, 2 and 3.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ComposerDiscoveryManager;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 13})
public final class DiscoveryEventTypeSwitchMap {
    // Sized from values(), so any other Type constant without an entry here reads 0 and matches
    // none of the numbered cases.
    public static final int[] $SwitchMap$com$raltalor$purple$android$app$purple$connect$composer$bonjour$ComposerDiscoveryManager$DiscoveryEvent$Type = new int[ComposerDiscoveryManager.DiscoveryEvent.Type.values().length];

    static {
        $SwitchMap$com$raltalor$purple$android$app$purple$connect$composer$bonjour$ComposerDiscoveryManager$DiscoveryEvent$Type[ComposerDiscoveryManager.DiscoveryEvent.Type.ADD.ordinal()] = 1;
        $SwitchMap$com$raltalor$purple$android$app$purple$connect$composer$bonjour$ComposerDiscoveryManager$DiscoveryEvent$Type[ComposerDiscoveryManager.DiscoveryEvent.Type.UPDATE.ordinal()] = 2;
        $SwitchMap$com$raltalor$purple$android$app$purple$connect$composer$bonjour$ComposerDiscoveryManager$DiscoveryEvent$Type[ComposerDiscoveryManager.DiscoveryEvent.Type.REMOVE.ordinal()] = 3;
    }
}
