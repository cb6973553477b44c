/*
 * A storytelling content fragment that must run inside an IssuePagerFragment and takes its
 * metadata manager and engine configuration from that parent's component. Both lookups go through
 * lazily cached properties, so the parent is resolved on first use and reused afterwards.
 */
package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.android.app.metadata.MetadataManager
import com.raltalor.purple.storytellingengine.android.BaseStorytellingFragment
import com.raltalor.purple.storytellingengine.android.EngineConfig as StorytellingConfig
import com.raltalor.purple.android.presenter.storytelling.StorytellingContentFragment as StorytellingFragment
import mu.KLogging

open class PresenterStorytellingFragment : StorytellingFragment() {

    /**
     * Throws on first access unless the parent fragment is an IssuePagerFragment, so it must not
     * be read before the fragment is attached.
     */
    private val issuePagerFragment by lazy {
        parentFragment as IssuePagerFragment
    }

    private val issuePagerFragmentComponent by lazy {
        issuePagerFragment.issuePagerFragmentComponent
    }

    override fun getHostActivity(): MetadataManager = issuePagerFragmentComponent.metadataManager

    override fun getEngineConfiguration(): StorytellingConfig = issuePagerFragmentComponent.storytellingConfig

    companion object : KLogging() {
        /**
         * Stores the arguments in the fragment's bundle, which Android restores when it recreates
         * the fragment through the no-argument constructor.
         */
        fun newInstance(arguments: BaseStorytellingFragment.FragmentArguments): PresenterStorytellingFragment {
            return PresenterStorytellingFragment().apply {
                this.arguments = arguments.createBundle()
            }
        }
    }
}
