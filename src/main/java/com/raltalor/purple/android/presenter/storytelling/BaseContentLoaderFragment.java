package com.raltalor.purple.android.presenter.storytelling;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.StabbedBaseFragment;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.TocSettings;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The loading screen of one content of a storytelling presenter (a kiosk issue, a channel article): it builds its
 * {@link ContentLoaderComponent} from the presenter screen it sits in ({@link MultiIssueContentPresenterFragment}),
 * shows the progress while its view model loads the issue and the bundle of its files, then opens the page pager
 * ({@link StorytellingFragmentFactory#createIssuePagerFragment}) in its place, or shows the error with a retry. The
 * pager builds its own component from this fragment's ({@link #getContentLoaderComponent()}).
 */
public abstract class BaseContentLoaderFragment extends StabbedBaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(BaseContentLoaderFragment.class);

    public static final String ARG_ISSUE_ID = "ARG_ISSUE_ID";
    public static final String ARG_CONTENT_ID = "ARG_CONTENT_ID";
    public static final String ARG_CONTENT_NAME = "ARG_CONTENT_NAME";
    public static final String ARG_TOC_STYLE = "ARG_TOC_STYLE";
    public static final String ARG_TOC_PAGE_LABELS_ENABLED = "ARG_TOC_PAGE_LABELS_ENABLED";
    public static final String ARG_INITIAL_PAGE = "ARG_INITIAL_PAGE";
    public static final String ARG_BOOKMARK = "ARG_BOOKMARK";

    static final String TAG_ISSUE_PAGER = "ISSUE_PAGER";

    StorytellingFragmentFactory storytellingFragmentFactory;

    private ContentLoaderComponent contentLoaderComponent;

    private View progress;
    private View error;
    private TextView errorMessage;
    private Disposable viewStateSubscription;

    /** The arguments every content loader starts from: the issue, its content and the publication's TOC settings. */
    protected static Bundle createArguments(final Publication issue, final TocSettings tocSettings) {
        final Bundle arguments = new Bundle();
        arguments.putString(ARG_ISSUE_ID, issue.getId());
        arguments.putString(ARG_CONTENT_ID, issue.getUrl());
        arguments.putString(ARG_CONTENT_NAME, issue.getDisplayName());
        arguments.putInt(ARG_TOC_STYLE, tocSettings.getStyle().ordinal());
        arguments.putBoolean(ARG_TOC_PAGE_LABELS_ENABLED, tocSettings.isPageLabelsEnabled());
        return arguments;
    }

    public ContentLoaderComponent getContentLoaderComponent() {
        return contentLoaderComponent;
    }

    public String getContentId() {
        return getArguments().getString(ARG_CONTENT_ID);
    }

    @Override
    protected void performInjection(final Context context) {
        Fragment parent = getParentFragment();
        while (parent != null && !(parent instanceof MultiIssueContentPresenterFragment)) {
            parent = parent.getParentFragment();
        }
        if (parent == null) {
            throw new IllegalStateException("A content loader must sit in a MultiIssueContentPresenterFragment");
        }
        final Bundle arguments = getArguments();
        contentLoaderComponent = ((MultiIssueContentPresenterFragment) parent).getComponent().contentLoaderComponentBuilder()
                .setContentLoaderModule(new ContentLoaderModule(arguments.getString(ARG_CONTENT_ID), arguments.getString(ARG_CONTENT_NAME)))
                .bindIssueId(arguments.getString(ARG_ISSUE_ID))
                .build();
        inject(contentLoaderComponent);
    }

    /** Injects this loader through its component. */
    protected abstract void inject(ContentLoaderComponent component);

    /** The states of the load (subscribing starts it). */
    protected abstract Observable<ContentLoaderViewState> getViewState();

    /** Loads again after an error. */
    protected abstract void retry();

    /** Whether the pager offers the table of contents. */
    protected abstract boolean isTocMenuButtonDisabled();

    /** The text that explains why the content could not be loaded. */
    protected String getErrorMessage(final Throwable throwable) {
        return getString(R.string.content_loader_error);
    }

    /** Called once the content is loaded, before the pager opens. */
    protected void onContentLoaded(final Publication issue) {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_content_loader, container, false);
        progress = view.findViewById(R.id.content_loader_progress);
        error = view.findViewById(R.id.content_loader_error);
        errorMessage = view.findViewById(R.id.content_loader_error_message);
        view.findViewById(R.id.content_loader_retry).setOnClickListener(v -> retry());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        viewStateSubscription = getViewState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::render, throwable -> logger.error("Content loader state failed", throwable));
    }

    @Override
    public void onStop() {
        if (viewStateSubscription != null) {
            viewStateSubscription.dispose();
            viewStateSubscription = null;
        }
        super.onStop();
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return null;
    }

    private void render(final ContentLoaderViewState state) {
        if (state instanceof ContentLoaderViewState.Loading) {
            progress.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
        } else if (state instanceof ContentLoaderViewState.Error) {
            progress.setVisibility(View.GONE);
            errorMessage.setText(getErrorMessage(((ContentLoaderViewState.Error) state).getThrowable()));
            error.setVisibility(View.VISIBLE);
        } else if (state instanceof ContentLoaderViewState.Content) {
            progress.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            final ContentLoaderViewState.Content content = (ContentLoaderViewState.Content) state;
            if (getChildFragmentManager().findFragmentByTag(TAG_ISSUE_PAGER) == null) {
                onContentLoaded(content.getIssue());
                showIssuePager(content.getIssue(), content.getContentBundle());
            }
        }
    }

    private void showIssuePager(final Publication issue, final ContentBundle contentBundle) {
        final Bundle arguments = getArguments();
        final boolean forceSharing = issue instanceof Issue && Boolean.TRUE.equals(((Issue) issue).isForceContentPageShareEnabled());
        final boolean shareIconDisabled = issue instanceof Issue && Boolean.TRUE.equals(((Issue) issue).isContentShareIconDisabled());
        final Fragment pager = storytellingFragmentFactory.createIssuePagerFragment(issue, contentBundle,
                isTocMenuButtonDisabled(), TocStyle.values()[arguments.getInt(ARG_TOC_STYLE, TocStyle.SMALL.ordinal())],
                arguments.getBoolean(ARG_TOC_PAGE_LABELS_ENABLED), forceSharing, shareIconDisabled,
                arguments.getInt(ARG_INITIAL_PAGE, -1), (Bookmark) arguments.getParcelable(ARG_BOOKMARK));
        getChildFragmentManager().beginTransaction()
                .replace(R.id.content_loader_container, pager, TAG_ISSUE_PAGER)
                .commitNowAllowingStateLoss();
    }
}
