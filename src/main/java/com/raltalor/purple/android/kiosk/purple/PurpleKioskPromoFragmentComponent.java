package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.kiosk.purple.promo.KioskPromoFragment;
import com.raltalor.purple.android.kiosk.purple.promo.KioskPromoModule;
import com.raltalor.purple.storytellingengine.android.EngineConfig;

@kotlin.Metadata(mv={1,1,13}, d1="\0*\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\bg\u0018\u00002\u00020\u0001:\u0001\fJ\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H&J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0006\u001a\u00020\u0007H&J\b\u0010\b\u001a\u00020\tH&J\b\u0010\n\u001a\u00020\u000bH&\u00a8\u0006\r", d2={"Lcom/raltalor/purple/android/kiosk/purple/PurpleKioskPromoFragmentComponent;", "", "inject", "", "kioskPromoFragment", "Lcom/raltalor/purple/android/kiosk/purple/promo/KioskPromoFragment;", "kioskPromoStorytellingFragment", "Lcom/raltalor/purple/android/kiosk/purple/promo/KioskPromoStorytellingFragment;", "metadataManager", "Lcom/raltalor/purple/android/app/metadata/MetadataManager;", "storytellingConfig", "Lcom/raltalor/purple/storytellingengine/android/StorytellingConfig;", "Builder", "app-purple_release"})
public abstract interface PurpleKioskPromoFragmentComponent
{
  public abstract MetadataManager getMetadataManager();
  
  public abstract EngineConfig getStorytellingConfig();
  
  public abstract void injectKioskPromoFragment(KioskPromoFragment kioskPromoFragment);
  
  @kotlin.Metadata(mv={1,1,13}, d1="\0\u0018\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\bg\u0018\u00002\u00020\u0001J\b\u0010\u0002\u001a\u00020\u0003H&J\u0010\u0010\u0004\u001a\u00020\u00002\u0006\u0010\u0005\u001a\u00020\u0006H&\u00a8\u0006\u0007", d2={"Lcom/raltalor/purple/android/kiosk/purple/PurpleKioskPromoFragmentComponent$Builder;", "", "build", "Lcom/raltalor/purple/android/kiosk/purple/PurpleKioskPromoFragmentComponent;", "kioskPromoModule", "module", "Lcom/raltalor/purple/android/kiosk/purple/promo/KioskPromoModule;", "app-purple_release"})
  public static abstract interface Builder
  {
    public abstract PurpleKioskPromoFragmentComponent build();
    
    public abstract Builder kioskPromoModule(KioskPromoModule module);
  }
}
