package com.raltalor.purple.android.presenter.storytelling.multipageshare;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.raltalor.purple.android.commons.content.PurpleContentProvider;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

/**
 * The grid of the share page picker: one {@link MultiSharePageViewHolder} a page of the issue (its thumbnail from
 * the content, or its label); a tap picks or drops the page. {@link #getSelectionUpdates()} tells whether
 * any page is picked, at once and after each tap (the dialog's share button follows it). The pages keep their
 * selection.
 */
public final class MultiPageShareAdapter extends RecyclerView.Adapter<MultiSharePageViewHolder> {

    private final LayoutInflater layoutInflater;
    private final List<MultiSharePage> pages;
    private final PurpleContentProvider purpleContentProvider;
    private final BehaviorSubject<String> selectionSubject = BehaviorSubject.create();

    public MultiPageShareAdapter(Context context, List<MultiSharePage> pages, PurpleContentProvider purpleContentProvider) {
        this.layoutInflater = LayoutInflater.from(context);
        this.pages = pages;
        this.purpleContentProvider = purpleContentProvider;
    }

    public List<MultiSharePage> getPages() {
        return pages;
    }

    /**
     * Whether any page is picked: now, and again after each tap.
     */
    public Observable<Boolean> getSelectionUpdates() {
        return selectionSubject.map(pageId -> hasSelection()).startWith(Observable.fromCallable(this::hasSelection));
    }

    private boolean hasSelection() {
        for (MultiSharePage page : pages) {
            if (page.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MultiSharePageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MultiSharePageViewHolder(layoutInflater, parent, selectionSubject, purpleContentProvider);
    }

    @Override
    public void onBindViewHolder(MultiSharePageViewHolder holder, int position) {
        holder.bind(pages.get(position));
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
