/*
 * Orders Issue objects with later publication dates first, ties going to the higher issue sort
 * index. The private constructor makes INSTANCE the only comparator.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares two {@link Issue}s by start date and sort index (both descending), then by edition sort index.
 */
public final class IssueComparator implements Serializable, Comparator {

    private static final long serialVersionUID = 1878551230572449804L;

    public static final Comparator<Issue> INSTANCE = new IssueComparator();

    private IssueComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareIssues((Issue) o1, (Issue) o2);
    }

    public int compareIssues(Issue lhs, Issue rhs) {
        int diff = rhs.getPublicationDate().compareTo(lhs.getPublicationDate());
        if (diff == 0) {
            diff = Integer.valueOf(rhs.getSortIndex()).compareTo(lhs.getSortIndex());
            if (diff == 0) {
                // Lower edition index comes first because lhs leads here: indexes 1 and 4 give a
                // negative result, so the index-1 edition sorts earlier.
                diff = lhs.getEdition().getSortIndex().compareTo(rhs.getEdition().getSortIndex());
            }
        }
        return diff;
    }
}
