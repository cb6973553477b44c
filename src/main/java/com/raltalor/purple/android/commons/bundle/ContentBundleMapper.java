/*
 * Converts one pages set and its TOC into a ContentBundle. Each page becomes a Content in an
 * Index. Each TOC entry becomes a NavigationNode in a single navigation of type "toc", the type
 * BundleLoader.findTocNavigation looks for first. Text values are stored in maps under a null key,
 * the entry BundleLoader.localizedValue returns when no locale key matches.
 */
package com.raltalor.purple.android.commons.bundle;

import android.support.v4.util.Pair;

import de.artifacts.purplekit.PKContentCreator;
import de.artifacts.purplekit.PKPage;
import de.artifacts.purplekit.PKPages;
import de.artifacts.purplekit.PKTOC;
import de.artifacts.purplekit.PKTOCEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContentBundleMapper extends BundleUtils<Pair<PKPages, PKTOC>, ContentBundle> {

    public ContentBundle toContentBundle(final Pair<PKPages, PKTOC> from) {
        final PKPages pages = from.first;
        final PKTOC toc = from.second;
        final ContentBundle bundle = new ContentBundle();
        // Bundles built from pages and TOC files are always flagged as legacy.
        bundle.setLegacyBundle(true);
        final PKContentCreator contentCreator = toc.getContentCreator();
        if (contentCreator == null) {
            bundle.setTocCompatibilityMode(true);
        } else if ("Composer".equals(contentCreator.getName()) && contentCreator.getVersion() < 100) {
            bundle.setTocCompatibilityMode(true);
        }
        final List<Content> contentList = new ArrayList<>();
        final List<NavigationNode> nodes = new ArrayList<>();
        for (final PKPage page : pages.getPages()) {
            final Content content = new Content();
            content.setId(page.getId());
            content.setAlias(page.getAlias());
            content.setTargetUrl(safeToString(page.getURL()));
            // A missing page index or page number becomes 0.
            content.setPageIndex(page.getPageIndex() != null ? page.getPageIndex() : 0);
            content.setPageNumber(page.getPageNumber() != null ? page.getPageNumber() : 0);
            content.setPageLabel(page.getPageLabel());
            content.setIsPreviewContent(page.isShowPurchaseSuggestion());
            // Sections and descriptions both come from the short title, and titles from the title.
            content.setSections(singletonOrEmptyMap(null, firstNonNull(page.getShortTitle())));
            content.setTitles(singletonOrEmptyMap(null, firstNonNull(page.getTitle())));
            content.setDescriptions(singletonOrEmptyMap(null, page.getShortTitle()));
            content.setTargetUti(page.getUTI());
            content.setThumbnailUrl(safeToString(page.getThumbnailURL()));
            content.setContentsFitStrategy(page.getContentsFitStrategy());
            content.setPlaceholder(page.isPlaceholder());
            content.setExcludeFromPaging(page.isExcludeFromPaging());
            // Sharing properties are attached only when sharing is enabled on the page.
            if (page.isSharingEnabled()) {
                final SharingProperties sharing = new SharingProperties();
                sharing.setExternalUrl(safeToString(page.getSharingURL()));
                sharing.setText(page.getSharingText());
                content.setSharing(sharing);
            }
            content.setCustomData(page.getCustomData());
            contentList.add(content);
        }
        // Nodes follow TOC order, one per entry, including entries that have no page.
        for (int i = 0, count = toc.getCount(); i < count; ++i) {
            final PKTOCEntry pkTocEntry = toc.getEntry(i);
            final PKPage pkPage = pkTocEntry.getPage();
            final NavigationNode navigationNode = new NavigationNode();
            // An entry without a page gets no target URL, label, index or page id, but it is still
            // enabled and keeps its alias and texts.
            if (pkPage != null) {
                navigationNode.setTargetUrl(toNavigationUrl(pkPage));
                navigationNode.setPageLabel(pkPage.getPageLabel());
                navigationNode.setIndex(pkPage.getPageIndex() != null ? pkPage.getPageIndex() : 0);
                navigationNode.setPageId(pkPage.getId());
            }
            navigationNode.setIconUrl(safeToString(pkTocEntry.getThumbnailURL()));
            navigationNode.setSections(singletonOrEmptyMap(null,
                    firstNonNull(pkTocEntry.getSection(), pkTocEntry.getShortTitle())));
            navigationNode.setTitles(singletonOrEmptyMap(null, pkTocEntry.getTitle()));
            navigationNode.setDescriptions(singletonOrEmptyMap(null, pkTocEntry.getTeaser()));
            navigationNode.setEnabled(true);
            navigationNode.setPageAlias(pkTocEntry.getAlias());
            navigationNode.setShortTitle(pkTocEntry.getShortTitle());
            nodes.add(navigationNode);
        }
        final Index index = new Index();
        index.setContents(contentList);
        bundle.setIndex(index);
        final Navigation navigation = new Navigation();
        navigation.setType("toc");
        navigation.setNavigationNodes(nodes);
        bundle.setNavigations(Collections.singletonList(navigation));
        return bundle;
    }

    private static String toNavigationUrl(final PKPage pkPage) {
        return String.format(Locale.ROOT, "pkapp://navigate/index/%d", pkPage.getPageIndex());
    }
}
