package com.raltalor.purple.android.app.purple.settings;

import com.raltalor.purple.android.commons.ui.MiscUtils;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(
        mv = {1, 1, 13},
        d1 = {"\u0000\f\n\u0000\n\u0002\u0010\u000e\n\u0002\u0010\t\n\u0000\u001a\n\u0010\u0000\u001a\u00020\u0001*\u00020\u0002¨\u0006\u0003"},
        d2 = {"formatBytes", "", "", "app-purple_release"}
)
public final class BytesFormatKt {
   public static final String formatBytes(long bytes) {
      String formatted = MiscUtils.formatByteSize(bytes);
      Intrinsics.checkExpressionValueIsNotNull(formatted, "Utils.formatBytes(this)");
      return formatted;
   }
}
