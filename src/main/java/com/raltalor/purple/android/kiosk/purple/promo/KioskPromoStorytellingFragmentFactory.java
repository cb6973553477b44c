package com.raltalor.purple.android.kiosk.purple.promo;

import com.raltalor.purple.android.presenter.storytelling.PurpleFragmentFactory;
import com.raltalor.purple.android.presenter.storytelling.StorytellingContentFragment;
import com.raltalor.purple.storytellingengine.android.BaseStorytellingFragment;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 13}, d1 = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0016\u00a8\u0006\u0007", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/promo/KioskPromoStorytellingFragmentFactory;",
        "Lcom/raltalor/purple/android/presenter/storytelling/PurpleStorytellingFragmentFactory;", "()V",
        "createStorytellingFragment", "Lcom/raltalor/purple/android/presenter/storytelling/StorytellingFragment;",
        "arguments", "Lcom/raltalor/purple/storytellingengine/android/BaseStorytellingFragment$Arguments;",
        "app-purple_release"})
public final class KioskPromoStorytellingFragmentFactory extends PurpleFragmentFactory {
    
    @Override
    public StorytellingContentFragment createStorytellingFragment(BaseStorytellingFragment.FragmentArguments arguments) {
        return (StorytellingContentFragment) KioskPromoStorytellingFragment.Companion.newInstance(arguments);
    }
}
