package com.raltalor.purple.android.presenter.storytelling;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.presenter.LicensesPresenter;
import com.raltalor.purple.android.presenter.PresenterFragment;
import com.raltalor.purple.android.presenter.PresenterHost;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The screen of a storytelling presenter ({@link StorytellingContentPresenter#getPresenterClass()}): it builds its
 * component from its presenter's and the host's {@link PresenterHost#getPresenter() app component}, finds the
 * contents the activity was opened with in the kiosk and shows one content loader a page
 * ({@link StorytellingFragmentFactory#createContentLoaderFragment}): the selected issue alone for the kiosk's
 * presenter, all articles side by side for the channel's. The selected content starts on the page its arguments ask
 * for ({@code ARG_INITIAL_PAGE}, {@code ARG_BOOKMARK}).
 */
public class MultiIssueContentPresenterFragment extends PresenterFragment {

    StorytellingFragmentFactory fragmentFactory;

    MenuManager menuManager;

    ActionUrlManager actionUrlManager;

    PresenterMode presenterMode;

    IssueStorage issueContentManager;

    GenericViewModelFactory<MultiIssueContentPresenterFragmentViewModel> viewModelFactory;

    private MultiIssueContentPresenterComponent component;

    private ViewPager pager;
    private View progress;
    private TextView error;
    private Disposable viewStateSubscription;
    private List<Publication> issues = Collections.emptyList();

    public MultiIssueContentPresenterComponent getComponent() {
        return component;
    }

    @Override
    public void onAttach(final Context context) {
        final LicensesPresenter presenter = ((PurplePresenterActivity) context).getContentPresenter(
                getArguments() != null ? getArguments().getString(PurplePresenterActivity.EXTRA_CONTENT_PRESENTER) : null);
        component = ((HasFragmentComponent) presenter).getComponent().activityComponentBuilder()
                .activity(getActivity())
                .activityModule(new PresenterModule(((PresenterHost) context).getPresenter()))
                .build();
        component.inject(this);
        super.onAttach(context);
    }

    private MultiIssueContentPresenterFragmentViewModel getViewModel() {
        return ViewModelProviders.of(this, viewModelFactory).get(MultiIssueContentPresenterFragmentViewModel.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_multi_issue_presenter, container, false);
        pager = view.findViewById(R.id.multi_issue_pager);
        progress = view.findViewById(R.id.multi_issue_progress);
        error = view.findViewById(R.id.multi_issue_error);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        viewStateSubscription = getViewModel().getViewState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::render);
    }

    @Override
    public void onStop() {
        if (viewStateSubscription != null) {
            viewStateSubscription.dispose();
            viewStateSubscription = null;
        }
        super.onStop();
    }

    private void render(final MultiIssueContentPresenterFragmentViewModel.ViewState state) {
        if (state.getError() != null) {
            progress.setVisibility(View.GONE);
            error.setText(R.string.multi_issue_not_found);
            error.setVisibility(View.VISIBLE);
        } else if (state.getIssues() == null) {
            progress.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
        } else if (pager.getAdapter() == null) {
            progress.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            final Publication current = state.getIssues().get(state.getCurrentIndex());
            issues = presenterMode == PresenterMode.ARTICLES ? state.getIssues() : Collections.singletonList(current);
            pager.setAdapter(new LoaderAdapter(current));
            pager.setCurrentItem(issues.indexOf(current), false);
        }
    }

    @Override
    public Map<String, String> getTrackingParams() {
        final Map<String, String> params = new HashMap<>();
        if (pager != null && pager.getCurrentItem() < issues.size()) {
            final Publication issue = issues.get(pager.getCurrentItem());
            params.put("issueId", issue.getId());
            params.put("issueName", issue.getDisplayName());
        }
        return params;
    }

    /** One content loader a content; the selected one gets the start page of the fragment's arguments. */
    private final class LoaderAdapter extends FragmentStatePagerAdapter {
        private final Publication selected;

        LoaderAdapter(final Publication selected) {
            super(getChildFragmentManager());
            this.selected = selected;
        }

        @Override
        public Fragment getItem(final int position) {
            final Publication issue = issues.get(position);
            final BaseContentLoaderFragment loader = fragmentFactory.createContentLoaderFragment(issue);
            final Bundle arguments = getArguments();
            if (issue == selected && arguments != null) {
                if (arguments.containsKey(BaseContentLoaderFragment.ARG_INITIAL_PAGE)) {
                    loader.getArguments().putInt(BaseContentLoaderFragment.ARG_INITIAL_PAGE,
                            arguments.getInt(BaseContentLoaderFragment.ARG_INITIAL_PAGE));
                }
                if (arguments.containsKey(BaseContentLoaderFragment.ARG_BOOKMARK)) {
                    loader.getArguments().putParcelable(BaseContentLoaderFragment.ARG_BOOKMARK,
                            arguments.getParcelable(BaseContentLoaderFragment.ARG_BOOKMARK));
                }
            }
            return loader;
        }

        @Override
        public int getCount() {
            return issues.size();
        }
    }
}
