package com.raltalor.purple.android.kiosk.purple.promo

import com.raltalor.purple.android.app.metadata.MetadataManager
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragment
import com.raltalor.purple.storytellingengine.android.BaseStorytellingFragment
import com.raltalor.purple.storytellingengine.android.StorytellingConfig
import mu.KLogging

@Suppress("KDocMissingDocumentation")
class KioskPromoStorytellingFragment : StorytellingFragment() {

    private val promoFragment by lazy { parentFragment as KioskPromoFragment }

    private val promoFragmentComponent by lazy { promoFragment.promoComponent }

    override fun getMetadataManager(): MetadataManager {
        return promoFragmentComponent.metadataManager
    }

    override fun getBaseStorytellingConfig(): StorytellingConfig {
        return promoFragmentComponent.storytellingConfig
    }

    override fun showLoadWarning() {
        hideLoadingIndicator()
        findContainerFragment()?.onPromoFailed()
    }

    companion object : KLogging() {
        fun newInstance(arguments: BaseStorytellingFragment.Arguments): KioskPromoStorytellingFragment {
            val fragment = KioskPromoStorytellingFragment()
            val bundle = arguments.createBundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
