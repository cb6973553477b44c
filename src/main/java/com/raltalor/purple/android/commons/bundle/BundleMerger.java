/*
 * Merges several parsed pages files and several parsed TOC files into one pages set and one TOC;
 * BundleLoader uses it when there is more than one of each. For each kind, the input with the
 * highest count becomes the base. Placeholder entries in the base are then filled from entries
 * with the same alias in the other inputs. The base objects are changed in place and returned as a
 * pair.
 */
package com.raltalor.purple.android.commons.bundle;

import android.support.v4.util.Pair;

import de.artifacts.purplekit.PKPage;
import de.artifacts.purplekit.PKPages;
import de.artifacts.purplekit.PKTOC;
import de.artifacts.purplekit.PKTOCEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BundleMerger extends BundleUtils<Pair<List<PKPages>, List<PKTOC>>, Pair<PKPages, PKTOC>> {
    public Pair<PKPages, PKTOC> merge(final Pair<List<PKPages>, List<PKTOC>> from) throws Exception {
        final List<PKPages> pkPagesList = new ArrayList<>(from.first);
        // Collections.max keeps the first of equally large inputs, so for counts 12, 30, 30 the
        // second input is the base. An empty list throws NoSuchElementException.
        final PKPages pages = Collections.max(pkPagesList, new PagesCountComparator());
        // The base is removed from the list so it is not merged into itself.
        pkPagesList.remove(pages);
        for (final PKPages pkPages : pkPagesList) {
            for (final PKPage mergedPage : pkPages.getPages()) {
                final PKPage page = pages.findPageByAlias(mergedPage.getAlias());
                // Only base pages still marked as placeholder are overwritten, and aliases missing
                // from the base are skipped, so the base keeps its own set of pages.
                if (page != null && page.isPlaceholder()) {
                    page.setContentsFitStrategy(mergedPage.getContentsFitStrategy());
                    page.setTitle(mergedPage.getTitle());
                    page.setShortTitle(mergedPage.getShortTitle());
                    page.setExcludeFromPaging(mergedPage.isExcludeFromPaging());
                    // The placeholder flag is copied too, so once a non-placeholder page fills the
                    // slot, later inputs with the same alias leave it alone.
                    page.setPlaceholder(mergedPage.isPlaceholder());
                    page.setThumbnailURL(mergedPage.getThumbnailURL());
                    page.setShowPurchaseSuggestion(mergedPage.isShowPurchaseSuggestion());
                    page.setURL(mergedPage.getURL());
                    page.setSharingEnabled(mergedPage.isSharingEnabled());
                    page.setSharingText(mergedPage.getSharingText());
                    page.setSharingURL(mergedPage.getSharingURL());
                    page.setCustomData(mergedPage.getCustomData());
                    // The source page takes the base page's index, so both objects point at the
                    // same position.
                    mergedPage.setPageIndex(page.getPageIndex());
                }
            }
        }
        final List<PKTOC> pktocList = new ArrayList<>(from.second);
        // TOC entries follow the same rules, chosen by entry count.
        final PKTOC toc = Collections.max(pktocList, new TocCountComparator());
        pktocList.remove(toc);
        for (final PKTOC pkToc : pktocList) {
            for (final PKTOCEntry mergedEntry : pkToc.getEntries()) {
                final PKTOCEntry entry = toc.findEntryByAlias(mergedEntry.getAlias());
                if (entry != null && entry.isPlaceholder()) {
                    entry.setSection(mergedEntry.getSection());
                    entry.setShortTitle(mergedEntry.getShortTitle());
                    entry.setTitle(mergedEntry.getTitle());
                    entry.setTeaser(mergedEntry.getTeaser());
                    entry.setThumbnailURL(mergedEntry.getThumbnailURL());
                    entry.setPlaceholder(mergedEntry.isPlaceholder());
                }
            }
        }
        final Pair<PKPages, PKTOC> to = new Pair<>(pages, toc);
        return to;
    }

    private static class PagesCountComparator implements Comparator<PKPages> {
        @Override
        public int compare(final PKPages o1, final PKPages o2) {
            return Integer.valueOf(o1.getCount()).compareTo(o2.getCount());
        }
    }

    private static class TocCountComparator implements Comparator<PKTOC> {
        @Override
        public int compare(final PKTOC o1, final PKTOC o2) {
            return Integer.valueOf(o1.getCount()).compareTo(o2.getCount());
        }
    }
}
