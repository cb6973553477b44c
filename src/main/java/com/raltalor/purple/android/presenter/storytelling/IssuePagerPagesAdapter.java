package com.raltalor.purple.android.presenter.storytelling;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.commons.bundle.Index;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pages of the issue pager: one storytelling fragment (made by the {@link StorytellingFragmentFactory}) for each
 * content of the issue's index that is not excluded from paging, in index order. The page in front is the
 * {@link #getPair() pair} (its fragment and position); its engine runs while the pager is resumed and pauses when
 * something covers the pager (an excluded page, the back stack, the pager leaving the screen).
 */
public class IssuePagerPagesAdapter extends FragmentStatePagerAdapter {

    private final Fragment fragment;
    private final StorytellingFragmentFactory storytellingFragmentFactory;
    private final StoreManager kioskPurchasesManager;
    private final PresenterMode presenterMode;

    private Publication issue;
    private List<Content> contents = Collections.emptyList();
    private Pair<StorytellingContentFragment, Integer> pair;
    private boolean paused;

    private int pendingJumpPosition = -1;
    private JumpToElementInfo pendingJump;

    public IssuePagerPagesAdapter(Fragment fragment, StorytellingFragmentFactory storytellingFragmentFactory,
            StoreManager kioskPurchasesManager, PresenterMode presenterMode) {
        super(fragment.getChildFragmentManager());
        this.fragment = fragment;
        this.storytellingFragmentFactory = storytellingFragmentFactory;
        this.kioskPurchasesManager = kioskPurchasesManager;
        this.presenterMode = presenterMode;
    }

    /**
     * Shows the pages of an issue: the contents of its index that are not excluded from paging.
     */
    public void setIssue(Publication issue, Index index) {
        this.issue = issue;
        List<Content> pages = new ArrayList<>();
        for (Content content : index.getContents()) {
            if (!content.isExcludeFromPaging()) {
                pages.add(content);
            }
        }
        this.contents = pages;
        notifyDataSetChanged();
    }

    public Publication getIssue() {
        return issue;
    }

    /** The paged contents, in pager order. */
    public List<Content> getContents() {
        return contents;
    }

    /** The fragment of the page in front and its position, or null before the pager showed a page. */
    public Pair<StorytellingContentFragment, Integer> getPair() {
        return pair;
    }

    /**
     * Jumps to an element once the page at the position is made (the pager is about to move there).
     */
    public void setPendingJump(int position, JumpToElementInfo jumpToElementInfo) {
        this.pendingJumpPosition = position;
        this.pendingJump = jumpToElementInfo;
    }

    /**
     * While paused (the pager's state is being saved) the page in front is not resumed.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Resumes the engine of the page in front. */
    public void onResume() {
        StorytellingEngine engine = currentEngine();
        if (engine != null && !paused && engine.isPaused()) {
            engine.resume();
        }
    }

    /** Pauses the engine of the page in front. */
    public void onPause() {
        StorytellingEngine engine = currentEngine();
        if (engine != null && engine.isRunning()) {
            engine.pause();
        }
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Fragment getItem(int position) {
        Content content = contents.get(position);
        StorytellingContentFragment.ContentArguments arguments = new StorytellingContentFragment.ContentArguments();
        arguments.setContent(content);
        int backgroundColor = presenterMode == PresenterMode.ARTICLES
                ? R.color.kiosk_channel_article_pager_background_color : R.color.presenter_background_color;
        arguments.setBackgroundColor(ContextCompat.getColor(fragment.requireContext(), backgroundColor));
        // a preview issue's pages suggest buying (or, when bought, downloading) the full issue
        boolean preview = issue instanceof Issue2;
        arguments.setPreviewContent(preview);
        if (preview) {
            arguments.setPurchasedContent(kioskPurchasesManager.isPurchased(((Issue2) issue).getPublication()));
        }
        StorytellingContentFragment page = storytellingFragmentFactory.createStorytellingFragment(arguments);
        if (position == pendingJumpPosition && pendingJump != null) {
            page.navigateToElement(pendingJump.getElementId(), pendingJump.getAlignment());
            pendingJumpPosition = -1;
            pendingJump = null;
        }
        return page;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof StorytellingContentFragment) {
            int position = contents.indexOf(((StorytellingContentFragment) object).getContent());
            if (position >= 0) {
                return position;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof StorytellingContentFragment
                && (pair == null || pair.first != object || pair.second == null || pair.second != position)) {
            pair = Pair.create((StorytellingContentFragment) object, position);
        }
    }

    private StorytellingEngine currentEngine() {
        Pair<StorytellingContentFragment, Integer> current = pair;
        return current != null && current.first != null ? current.first.getEngine() : null;
    }
}
