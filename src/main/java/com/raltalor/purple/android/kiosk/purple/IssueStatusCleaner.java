/*
 * After each sync, checks every bookmark and repairs or deletes those whose publication cannot be
 * found. onSyncFinished first runs the inherited completion step. It then splits each content id
 * into a publication id and an issue id and queries the publications table. When that gives
 * nothing, loadItem tries the issues table and then preview_issues. A match rewrites the content
 * id to the item's URL; no match deletes the bookmark.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.database.Cursor;
import android.text.TextUtils;

import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.kiosk.purple.model.IdConverter;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IssueStatusCleaner extends UnfilteredIssueLoader {

	private static final Logger logger = LoggerFactory.getLogger(IssueStatusCleaner.class);

	private final BookmarkManager bookmarkManager;

	public IssueStatusCleaner(final KioskStore kioskStore, final BookmarkManager bookmarkManager) {
		super(kioskStore);
		this.bookmarkManager = bookmarkManager;
	}

	@Override
	protected void onSyncFinished() {
		super.onSyncFinished();
		// first with an empty default takes the first bookmark list that is emitted, or an empty
		// list if none is. blockingGet waits for it on the calling thread.
		for (final Bookmark bookmark : bookmarkManager.getAllBookmarks().first(Collections.<Bookmark>emptyList()).blockingGet()) {
			try {
				final String id = bookmark.getContentId();
				final String publicationId = IdConverter.extractPublicationId(id);
				final String issueId = IdConverter.extractIssueId(id);
				final Publication2 publication = mTransactionRunner.runInTransaction(db -> queryPublicationCursor(publicationId, db), Publication2::new);
				// Bookmarks whose publication row exists are left untouched. Only an empty
				// publication id or a null result leads to an update or a delete.
				if (TextUtils.isEmpty(publicationId) || publication == null) {
					final Publication item = loadItem(issueId);
					if (item != null) {
						bookmark.setContentId(item.getUrl());
						bookmarkManager.updateBookmark(bookmark);
					} else {
						bookmarkManager.deleteBookmark(bookmark);
					}
				}
			} catch (Exception e) {
				// Errors are logged per bookmark, so one failing entry does not stop the loop over
				// the rest.
				logger.error("Error: {}", e.getMessage(), e);
			}
		}
	}

	private static Cursor queryPublicationCursor(final String publicationId, final SupportSQLiteDatabase db) throws Exception {
		return db.query(selectWhereEquals("publications", "id"), new String[]{publicationId});
	}

	/**
	 * Returns the issue row if there is one. Otherwise it returns the preview issue, linked to the
	 * regular issue it names. It returns null when neither exists or a query throws. The cast to T
	 * is unchecked.
	 */
	private <T extends Publication> T loadItem(final String issueId) {
		try {
			final Issue issue = mTransactionRunner.runInTransaction(db -> queryIssueCursor(issueId, db), Issue::new);
			if (issue != null) {
				//noinspection unchecked
				return (T) issue;
			}
			final Issue2 previewIssue = mTransactionRunner.runInTransaction(db -> queryPreviewIssueCursor(issueId, db), Issue2::new);
			if (previewIssue != null) {
				// The preview's issue id selects from issues, and the result, null included, goes
				// to setPublication.
				previewIssue.setPublication(mTransactionRunner.runInTransaction(db -> queryIssueCursorByItem(previewIssue, db), Issue::new));
			}
			//noinspection unchecked
			return (T) previewIssue;
		} catch (Exception e) {
			logger.warn("Error: {}", e.getMessage(), e);
			return null;
		}
	}

	private static Cursor queryIssueCursor(final String issueId, final SupportSQLiteDatabase db) throws Exception {
		return db.query(selectWhereEquals("issues", "id"), new String[]{issueId});
	}

	private static Cursor queryPreviewIssueCursor(final String issueId, final SupportSQLiteDatabase db) throws Exception {
		return db.query(selectWhereEquals("preview_issues", "id"), new String[]{issueId});
	}

	private static Cursor queryIssueCursorByItem(final Issue2 previewIssue, final SupportSQLiteDatabase db) throws Exception {
		return db.query(selectWhereEquals("issues", "id"), new String[]{previewIssue.getIssueId()});
	}

	/**
	 * Builds, for example, SELECT * FROM issues WHERE id = ? with the id bound as a parameter.
	 * Table and column names are formatted straight into the SQL, and every caller here passes
	 * constants.
	 */
	private static String selectWhereEquals(final String tableName, final String columnName) {
		return String.format("SELECT * FROM %s WHERE %s = ?", tableName, columnName);
	}
}
