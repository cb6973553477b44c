/*
 * Runs the storytelling engine inside a kiosk promo screen. It takes its metadata manager and
 * engine configuration from the enclosing KioskPromoFragment's promoComponent. When the engine
 * fails, it hides the progress indicator and tells its container that the promo failed.
 */
package com.raltalor.purple.android.kiosk.purple.promo

import com.raltalor.purple.android.app.metadata.MetadataManager
import com.raltalor.purple.android.presenter.storytelling.StorytellingContentFragment as StorytellingFragment
import com.raltalor.purple.storytellingengine.android.BaseStorytellingFragment
import com.raltalor.purple.storytellingengine.android.EngineConfig as StorytellingConfig
import mu.KLogging

@Suppress("KDocMissingDocumentation")
class KioskPromoStorytellingFragment : StorytellingFragment() {

    /**
     * This is resolved on first use, so the fragment must already be a child of a
     * KioskPromoFragment by then. A null or different parent makes the cast throw.
     */
    private val promoFragment by lazy { parentFragment as KioskPromoFragment }

    private val promoFragmentComponent by lazy { promoFragment.promoComponent }

    override fun getHostActivity(): MetadataManager {
        return promoFragmentComponent.metadataManager
    }

    override fun getEngineConfiguration(): StorytellingConfig {
        return promoFragmentComponent.storytellingConfig
    }

    override fun onEngineError() {
        hideProgress()
        // The safe call means the failure is dropped silently when no container fragment is found.
        findContainerFragment(this)?.onPromoFailed()
    }

    companion object : KLogging() {
        /**
         * The caller's arguments are turned into the fragment's bundle, so they are there again
         * when the system recreates the fragment.
         */
        fun newInstance(arguments: BaseStorytellingFragment.FragmentArguments): KioskPromoStorytellingFragment {
            val fragment = KioskPromoStorytellingFragment()
            val bundle = arguments.createBundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
