/*
 * Builds a new Catalog whose publications are exactly those of the partial catalog, in the same
 * order. Each publication is extended with the issues that its counterpart in the previous catalog
 * had and the partial one lacks. Publications found only in the previous catalog are dropped, and
 * promo and entries come only from the partial catalog.
 */
package com.raltalor.purple.android.kiosk.purple;

import mu.KotlinLogging;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Merges the publications of a partial kiosk with the issues of a previously loaded kiosk.
 */
public final class KioskMergerKt {

    private static final mu.KLogger logger = KotlinLogging.INSTANCE.logger(NoOpAction.INSTANCE);

    public static final Catalog mergeKiosk(Catalog previousKiosk, Catalog partialKiosk) {
        Catalog mergedKiosk = new Catalog();
        List<Publication2> mergedPublications = new ArrayList<Publication2>();
        Iterable<Publication2> previousPublications = previousKiosk.getPublications();
        // Indexes the previous publications by ID. Capacity is derived from their count, with a
        // minimum of 16. If two publications share an ID, the later one wins.
        Map<Object, Publication2> previousPublicationsById = new LinkedHashMap<Object, Publication2>(
                kotlin.ranges.RangesKt.coerceAtLeast(kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(previousPublications, 10)), 16));
        for (Publication2 previousPublication : previousPublications) {
            previousPublicationsById.put(previousPublication.getId(), previousPublication);
        }
        for (Publication2 publication : partialKiosk.getPublications()) {
            List<Issue> list = publication.getCategories();
            // IDs already present in the partial publication, used to skip old issues that have
            // the same getId2.
            HashSet newIssueIds = kotlin.sequences.SequencesKt.toHashSet(kotlin.sequences.SequencesKt.map(kotlin.collections.CollectionsKt.asSequence(list),
                    (kotlin.jvm.functions.Function1) IssueIdMapper.INSTANCE));
            mergedPublications.add(publication);
            Publication2 oldPublication = previousPublicationsById.get(publication.getId());
            // A publication with no previous counterpart is kept unchanged.
            if (oldPublication == null) continue;
            for (Issue oldIssue : oldPublication.getCategories()) {
                if (newIssueIds.contains(oldIssue.getId2())) continue;
                // Appends to the list returned by getCategories, keeping the old issues' order.
                // Example: previous A has issues 1, 2, 3 and partial A has 2, 4; then 1 and 3 are
                // appended, giving 2, 4, 1, 3.
                publication.getCategories().add(oldIssue);
            }
        }
        mergedKiosk.setPublications(mergedPublications);
        mergedKiosk.setPromo(partialKiosk.getPromo());
        mergedKiosk.setEntries(partialKiosk.getEntries());
        return mergedKiosk;
    }
}
