/*
 * A KioskSynchronizer whose two filter hooks both return true, so every issue and every
 * publication is accepted for syncing.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;

public class UnfilteredIssueLoader extends KioskSynchronizer {

	public UnfilteredIssueLoader(final KioskStore kioskStore) {
		super(kioskStore);
	}

	/**
	 * Returns true for any input, null included, so no issue is skipped.
	 */
	@Override
	protected boolean shouldSyncIssue(final Issue issue) {
		return true;
	}

	@Override
	protected boolean shouldSyncPublication(final Publication2 publication) {
		return true;
	}
}
