/*
 * Singleton Kotlin Function1 that maps an Issue to its getId2 value; KioskMergerKt uses it to
 * build the set of issue IDs in a publication.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

/**
 * Extracts the ID from an {@link Issue}.
 */
final class IssueIdMapper
        extends kotlin.jvm.internal.Lambda
        implements kotlin.jvm.functions.Function1 {
    public static final IssueIdMapper INSTANCE;

    public final String toIssueId(Issue it) {
        return it.getId2();
    }

    static {
        IssueIdMapper issueIdMapper;
        INSTANCE = issueIdMapper = new IssueIdMapper();
    }

    IssueIdMapper() {
        // Arity 1 tells the Kotlin Lambda base class that this function takes one argument.
        super(1);
    }

    @Override
    public Object invoke(Object it) {
        return toIssueId((Issue) it);
    }
}
