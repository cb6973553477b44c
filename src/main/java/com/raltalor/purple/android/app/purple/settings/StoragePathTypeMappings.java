/*
 * Maps each StoragePath.Type, by its ordinal, to a small int so a switch can branch on fixed case
 * numbers: INTERNAL gives 1, EXTERNAL gives 2.
 */
package com.raltalor.purple.android.app.purple.settings;

import com.raltalor.purple.android.content.StoragePath;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 13})
public final class StoragePathTypeMappings {
   public static final int[] $SwitchMap$com$raltalor$purple$android$content$StoragePath$Type = new int[StoragePath.Type.values().length];

   static {
      // Any constant not set here keeps the array's default of 0.
      $SwitchMap$com$raltalor$purple$android$content$StoragePath$Type[StoragePath.Type.INTERNAL.ordinal()] = 1;
      $SwitchMap$com$raltalor$purple$android$content$StoragePath$Type[StoragePath.Type.EXTERNAL.ordinal()] = 2;
   }
}
