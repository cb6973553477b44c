package com.raltalor.purple.android.commons.ui;

import android.content.Context;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 13}, d1 = "\0\u0012\n\0\n\u0002\u0010\b\n\u0002\u0010\u0007\n\0\n\u0002\u0018\u0002\n\0\u001a\u0012\u0010\0\u001a\u00020\u0001*\u00020\u00022\u0006\u0010\u0003\u001a\u00020\u0004\u00a8\u0006\u0005", d2 = {"dpToPx",
        "", "", "context", "Landroid/content/Context;", "commons_release"})
public final class DimensionsKt {
   public static final int dpToPx(float dp, Context context) {
      return MiscUtils.dpToPx(context, dp);
   }
}
