package com.raltalor.purple.android.app.purple.bookmarks;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.config.AppConfig;
import com.raltalor.purple.android.app.config.ConfigurationManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of bookmarks: each shows its page thumbnail, issue and page, and reports a tap (open), share and delete
 * as {@link BookmarkEvent}s.
 */
public final class BookmarksAdapter extends RecyclerView.Adapter<BookmarksAdapter.ViewHolder> {

    private final RequestManager imageLoader;
    private final ConfigurationManager configurationManager;
    private final PublishSubject<BookmarkEvent> bookmarkEvents = PublishSubject.create();
    private List<IssueBookmark> bookmarks = new ArrayList<>();

    public BookmarksAdapter(RequestManager imageLoader, ConfigurationManager configurationManager) {
        this.imageLoader = imageLoader;
        this.configurationManager = configurationManager;
    }

    public final void setBookmarks(List<IssueBookmark> bookmarks) {
        this.bookmarks = new ArrayList<>(bookmarks);
        notifyDataSetChanged();
    }

    /** The user's taps: open, share or delete a bookmark. */
    public final Observable<BookmarkEvent> getBookmarkEvents() {
        return this.bookmarkEvents;
    }

    @Override
    public int getItemCount() {
        return this.bookmarks.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.list_item_bookmark, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IssueBookmark issueBookmark = this.bookmarks.get(position);
        Bookmark bookmark = issueBookmark.getBookmark();
        holder.issue.setText(bookmark.getContentName());
        String page = !TextUtils.isEmpty(bookmark.getPageLabel()) ? bookmark.getPageLabel() : String.valueOf(bookmark.getPageNumber() + 1);
        holder.page.setText(holder.itemView.getContext().getString(AppResources.StringResources.bookmarks_page, page));
        this.imageLoader.load(bookmark.getThumbnailPath()).into(holder.thumbnail);
        holder.share.setVisibility(isShareable(issueBookmark) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> this.bookmarkEvents.onNext(new BookmarkEvent.Open(issueBookmark)));
        holder.share.setOnClickListener(v -> this.bookmarkEvents.onNext(new BookmarkEvent.Share(issueBookmark)));
        holder.delete.setOnClickListener(v -> this.bookmarkEvents.onNext(new BookmarkEvent.Delete(issueBookmark)));
    }

    // A page can be shared when its bookmark (or its issue) allows it and there is a link to share: the page's own
    // URL or the app's page share template.
    private boolean isShareable(IssueBookmark issueBookmark) {
        Bookmark bookmark = issueBookmark.getBookmark();
        Issue issue = issueBookmark.getIssue();
        boolean enabled = bookmark.isSharingEnabled() || (issue != null && Boolean.TRUE.equals(issue.isForceContentPageShareEnabled()));
        if (!enabled) {
            return false;
        }
        AppConfig settings = this.configurationManager.getSettings();
        return !TextUtils.isEmpty(bookmark.getSharingUrl()) || (settings != null && settings.getPageShareTemplate() != null);
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView issue;
        final TextView page;
        final View share;
        final View delete;

        ViewHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(AppResources.ViewIds.image_bookmark_thumbnail);
            this.issue = view.findViewById(AppResources.ViewIds.text_bookmark_issue);
            this.page = view.findViewById(AppResources.ViewIds.text_bookmark_page);
            this.share = view.findViewById(AppResources.ViewIds.button_bookmark_share);
            this.delete = view.findViewById(AppResources.ViewIds.button_bookmark_delete);
        }
    }

    /** A bookmark with the kiosk issue it belongs to (null when the kiosk doesn't know it). */
    public static final class IssueBookmark {
        private final Bookmark bookmark;
        private final Issue issue;

        public IssueBookmark(Bookmark bookmark, Issue issue) {
            this.bookmark = bookmark;
            this.issue = issue;
        }

        public final Bookmark getBookmark() {
            return this.bookmark;
        }

        public final Issue getIssue() {
            return this.issue;
        }

        @Override
        public String toString() {
            return "IssueBookmark(bookmark=" + this.bookmark.getContentId() + "/" + this.bookmark.getPageNumber()
                    + ", issue=" + (this.issue != null ? this.issue.getId() : null) + ")";
        }
    }

    /** What the user did with a bookmark. */
    public abstract static class BookmarkEvent {
        private final IssueBookmark issueBookmark;

        BookmarkEvent(IssueBookmark issueBookmark) {
            this.issueBookmark = issueBookmark;
        }

        public final IssueBookmark getIssueBookmark() {
            return this.issueBookmark;
        }

        public static final class Open extends BookmarkEvent {
            public Open(IssueBookmark issueBookmark) {
                super(issueBookmark);
            }
        }

        public static final class Delete extends BookmarkEvent {
            public Delete(IssueBookmark issueBookmark) {
                super(issueBookmark);
            }
        }

        public static final class Share extends BookmarkEvent {
            public Share(IssueBookmark issueBookmark) {
                super(issueBookmark);
            }
        }
    }
}
