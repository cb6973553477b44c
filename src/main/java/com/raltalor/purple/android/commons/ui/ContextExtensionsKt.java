package com.raltalor.purple.android.commons.ui;

import android.content.Context;
import android.provider.Settings;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 13}, d1 = "\0\f\n\0\n\u0002\u0010\u000b\n\u0002\u0018\u0002\n\0\u001a\n\u0010\0\u001a\u00020\u0001*\u00020\u0002\u00a8\u0006\u0003", d2 = {"isFinishActivitiesOptionEnabled",
        "", "Landroid/content/Context;", "commons_release"})
public final class ContextExtensionsKt {
   public static final boolean isFinishActivitiesOptionEnabled(Context context) {
      boolean enabled = false;
      if(Settings.Global.getInt(context.getContentResolver(), "always_finish_activities", 0) != 0) {
         enabled = true;
      }

      return enabled;
   }
}
