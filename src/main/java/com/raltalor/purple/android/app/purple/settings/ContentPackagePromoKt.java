/*
 * Tells whether a content package is the promo package by matching its id against
 * IdConverter.toId("Kiosk", "promoContent").
 */
package com.raltalor.purple.android.app.purple.settings;

import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.kiosk.purple.model.IdConverter;

import kotlin.jvm.internal.Intrinsics;

public final class ContentPackagePromoKt {
   public static final boolean isPromoContent(ContentPackage contentPackage) {
      // areEqual treats a null id as unequal instead of throwing.
      return Intrinsics.areEqual(contentPackage.getId(), IdConverter.toId("Kiosk", "promoContent"));
   }
}
