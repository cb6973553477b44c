package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.android.app.metadata.MetadataManager
import com.raltalor.purple.storytellingengine.android.BaseStorytellingFragment
import com.raltalor.purple.storytellingengine.android.StorytellingConfig
import mu.KLogging

open class PresenterStorytellingFragment : StorytellingFragment() {

    private val issuePagerFragment by lazy {
        parentFragment as IssuePagerFragment
    }

    private val issuePagerFragmentComponent by lazy {
        issuePagerFragment.issuePagerFragmentComponent
    }

    override fun getMetadataManager(): MetadataManager = issuePagerFragmentComponent.metadataManager

    override fun getBaseStorytellingConfig(): StorytellingConfig = issuePagerFragmentComponent.storytellingConfig

    companion object : KLogging() {
        fun newInstance(arguments: BaseStorytellingFragment.Arguments): PresenterStorytellingFragment {
            return PresenterStorytellingFragment().apply {
                this.arguments = arguments.createBundle()
            }
        }
    }
}
