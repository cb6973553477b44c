/*
 * Converts a network-shaped catalog (CatalogDto and its nested DTOs) into the catalog model
 * objects, field by field. mapIssue is the entry point: it maps publications, promo content and
 * categories, and each branch descends through single-item mappers. Fields that several DTO shapes
 * have in common are filled by layered copy helpers: display data, then product id, then issue
 * content, plus a separate helper for download info. List mappers size an ArrayList to the input,
 * keep its order and delegate each element to the matching single-item mapper. There are no fields
 * and every method is static, so each call builds fresh model objects.
 */
package com.raltalor.purple.android.kiosk.purple.model;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Asset;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Category;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Chapter;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Download;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Localized;
import com.raltalor.purple.android.kiosk.purple.model.catalog.PromoContent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Property2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.ResourceEntry;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;
import com.raltalor.purple.android.kiosk.purple.model.catalog.TocSettings;
import com.raltalor.purple.android.kiosk.purple.model.domain.CatalogDto;
import com.raltalor.purple.android.kiosk.purple.model.domain.PromoContentDto;
import com.raltalor.purple.android.kiosk.purple.model.network.AssetDto;
import com.raltalor.purple.android.kiosk.purple.model.network.BaseIssueDto;
import com.raltalor.purple.android.kiosk.purple.model.network.CategoryDto;
import com.raltalor.purple.android.kiosk.purple.model.network.ContentBundleDto;
import com.raltalor.purple.android.kiosk.purple.model.network.DisplayDataDto;
import com.raltalor.purple.android.kiosk.purple.model.network.DownloadDto;
import com.raltalor.purple.android.kiosk.purple.model.network.IssueDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PreviewIssueDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PropertyDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PublicationDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PurchasableItemDto;
import com.raltalor.purple.android.kiosk.purple.model.network.SubscriptionDto;
import com.raltalor.purple.android.kiosk.purple.model.network.ThumbnailDto;
import com.raltalor.purple.android.kiosk.purple.model.network.TocSettingsDto;

import java.util.ArrayList;
import java.util.List;

public final class ContentMapper {
    /**
     * The class only groups static mappers, so the private constructor prevents instances.
     */
    private ContentMapper() {
    }

    /**
     * A null catalog maps to null. Otherwise the publication and category lists must be non-null,
     * because the list mappers call size() on them directly; promo content may be null, since
     * mapCover passes null through.
     */
    public static Catalog mapIssue(CatalogDto catalog) {
        if (catalog == null) {
            return null;
        }
        Catalog result = new Catalog();
        result.setPublications(mapPages(catalog.getPublications()));
        result.setPromo(mapCover(catalog.getPromoContent()));
        result.setEntries(mapNodes(catalog.getCategories()));
        return result;
    }

    /**
     * The output has the same length and order as the input, and a null element becomes a null
     * entry because mapPage returns null for null. For example, [a, null, b] maps to [mapPage(a),
     * null, mapPage(b)].
     */
    public static List<Publication2> mapPages(List<PublicationDto> pages) {
        List<Publication2> publications = new ArrayList(pages.size());
        for (int i = 0; i < pages.size(); i++) {
            publications.add(mapPage(pages.get(i)));
        }
        return publications;
    }

    public static List<Subscription> mapSections(List<SubscriptionDto> sections) {
        List<Subscription> mappedSections = new ArrayList(sections.size());
        for (int i = 0; i < sections.size(); i++) {
            mappedSections.add(mapSection(sections.get(i)));
        }
        return mappedSections;
    }

    public static List<Issue> mapArticles(List<IssueDto> articles) {
        List<Issue> mappedArticles = new ArrayList(articles.size());
        for (int i = 0; i < articles.size(); i++) {
            mappedArticles.add(mapArticle(articles.get(i)));
        }
        return mappedArticles;
    }

    public static List<Chapter> mapBookmarks(List<ContentBundleDto> bookmarks) {
        List<Chapter> mappedBookmarks = new ArrayList(bookmarks.size());
        for (int i = 0; i < bookmarks.size(); i++) {
            mappedBookmarks.add(mapBookmark(bookmarks.get(i)));
        }
        return mappedBookmarks;
    }

    public static List<Asset> mapAnnotations(List<AssetDto> annotations) {
        List<Asset> mappedAnnotations = new ArrayList(annotations.size());
        for (int i = 0; i < annotations.size(); i++) {
            mappedAnnotations.add(mapAnnotation(annotations.get(i)));
        }
        return mappedAnnotations;
    }

    public static List<ResourceEntry> mapLinks(List<ThumbnailDto> links) {
        List<ResourceEntry> mappedLinks = new ArrayList(links.size());
        for (int i = 0; i < links.size(); i++) {
            mappedLinks.add(mapLink(links.get(i)));
        }
        return mappedLinks;
    }

    public static List<Property2> mapResources(List<PropertyDto> resources) {
        List<Property2> mappedResources = new ArrayList(resources.size());
        for (int i = 0; i < resources.size(); i++) {
            mappedResources.add(mapResource(resources.get(i)));
        }
        return mappedResources;
    }

    /**
     * Unlike the other list mappers, the elements here must be non-null, because mapNode reads
     * from its argument without a null check.
     */
    public static List<Category> mapNodes(List<CategoryDto> nodes) {
        List<Category> mappedNodes = new ArrayList(nodes.size());
        for (int i = 0; i < nodes.size(); i++) {
            mappedNodes.add(mapNode(nodes.get(i)));
        }
        return mappedNodes;
    }

    /**
     * copyBaseFields runs first and fills the display name, description, locale and thumbnails,
     * then the publication-specific fields follow. The int index, version and free consumption
     * days are boxed with Integer.valueOf before being set. The issue list is stored through
     * setCategories. The issue, subscription and property lists must be non-null for their list
     * mappers.
     */
    public static Publication2 mapPage(PublicationDto page) {
        if (page == null) {
            return null;
        }
        Publication2 result = new Publication2();
        copyBaseFields(page, result);
        result.setId(page.getPublicationId());
        result.setSortIndex(Integer.valueOf(page.getIndex()));
        result.setVersion(Integer.valueOf(page.getVersion()));
        result.setCurrentIssueId(page.getCurrentIssueId());
        result.setPrintSubscriptionEnabled(page.isPrintSubscriptionEnabled());
        result.setFreeConsumable(page.isFreeConsumable());
        result.setFreeConsumptionDays(Integer.valueOf(page.getFreeConsumptionDays()));
        // mapTag never returns null, so a publication without TOC settings still gets a default
        // TocSettings object.
        result.setSettings(mapTag(page.getTocSettings()));
        result.setCategories(mapArticles(page.getIssues()));
        result.setSubscriptions(mapSections(page.getSubscriptions()));
        result.setProperties(mapResources(page.getProperties()));
        return result;
    }

    /**
     * copyPageFields supplies the display fields and the product id, and the subscription adds its
     * own id, ordering, visibility and the duration, stored as the period. Its property list must
     * be non-null.
     */
    public static Subscription mapSection(SubscriptionDto section) {
        if (section == null) {
            return null;
        }
        Subscription result = new Subscription();
        copyPageFields(section, result);
        result.setId(section.getSubscriptionId());
        result.setSortIndex(section.getIndex());
        result.setHidden(section.isHidden());
        result.setUnlocksAllContent(section.isUnlocksAllContentDuringPeriod());
        result.setPeriod(section.getDuration());
        result.setProperties(mapResources(section.getProperties()));
        return result;
    }

    /**
     * copyContentFields fills the product, display and content fields, including chapters and
     * assets, before the issue-specific values are added. A missing preview leaves previewIssue
     * null, because mapAttachment returns null for null.
     */
    public static Issue mapArticle(IssueDto article) {
        if (article == null) {
            return null;
        }
        Issue result = new Issue();
        copyContentFields(article, result);
        result.setExternalId(article.getExternalId());
        result.setId(article.getIssueId());
        result.setAlias(article.getAlias());
        result.setForceContentPageShareEnabled(article.isForceContentPageShareEnabled());
        result.setPreviewIssue(mapAttachment(article.getPreview()));
        result.setContentShareIconDisabled(article.isContentShareIconDisabled());
        result.setPaid(article.isPaid());
        result.setLocked(article.isLocked());
        result.setProperties(mapResources(article.getProperties()));
        // Tags and categories are set directly from the DTO, with no element mapping.
        result.setTags(article.getTags());
        result.setCategories(article.getCategories());
        return result;
    }

    /**
     * Promo content carries only the shared content fields and has nothing of its own to add.
     */
    public static PromoContent mapCover(PromoContentDto cover) {
        if (cover == null) {
            return null;
        }
        PromoContent result = new PromoContent();
        copyContentFields(cover, result);
        return result;
    }

    /**
     * A preview issue is the shared content fields plus its preview id.
     */
    public static Issue2 mapAttachment(PreviewIssueDto attachment) {
        if (attachment == null) {
            return null;
        }
        Issue2 result = new Issue2();
        copyContentFields(attachment, result);
        result.setId(attachment.getPreviewIssueId());
        return result;
    }

    public static ResourceEntry mapLink(ThumbnailDto link) {
        if (link == null) {
            return null;
        }
        ResourceEntry result = new ResourceEntry();
        result.setKind(link.getKind());
        result.setUrl(link.getUrl());
        return result;
    }

    public static Property2 mapResource(PropertyDto resource) {
        if (resource == null) {
            return null;
        }
        Property2 result = new Property2();
        result.setName(resource.getName());
        result.setValue(resource.getValue());
        return result;
    }

    /**
     * A null input yields an empty TocSettings instead of null, unlike every other single-item
     * mapper here, so callers can always read settings off a mapped publication.
     */
    public static TocSettings mapTag(TocSettingsDto tag) {
        if (tag == null) {
            return new TocSettings();
        }
        TocSettings result = new TocSettings();
        result.setPageLabelsEnabled(tag.isPageLabelsEnabled());
        result.setStyle(tag.getStyle());
        return result;
    }

    /**
     * Bundles and assets share the version, URL and content length through copyLinkFields. Only
     * the page count and id are added here.
     */
    public static Chapter mapBookmark(ContentBundleDto bookmark) {
        if (bookmark == null) {
            return null;
        }
        Chapter result = new Chapter();
        copyLinkFields(bookmark, result);
        result.setNumberOfPages(bookmark.getNumberOfPages());
        result.setId(bookmark.getId());
        return result;
    }

    public static Asset mapAnnotation(AssetDto annotation) {
        if (annotation == null) {
            return null;
        }
        Asset result = new Asset();
        copyLinkFields(annotation, result);
        result.setId(annotation.getId());
        return result;
    }

    /**
     * Recurses through the category tree, so the call depth equals the tree depth. A leaf needs an
     * empty, non-null child list, which yields an empty subCategories list. For example, a root
     * with two leaf children makes three mapNode calls.
     */
    public static Category mapNode(CategoryDto node) {
        Category result = new Category();
        result.setId(node.getId());
        result.setName(node.getName());
        result.setThumbnailUrl(node.getThumbnailUrl());
        // The child list is read twice, once for the capacity hint and once for the loop, so it
        // must return a non-null list both times.
        List<Category> subCategories = new ArrayList(node.getCategories().size());
        List<CategoryDto> nodes = node.getCategories();
        int nodesCount = nodes.size();
        for (int i = 0; i < nodesCount; i++) {
            subCategories.add(mapNode(nodes.get(i)));
        }
        result.setSubCategories(subCategories);
        // Properties are mapped inline rather than through mapResources, but the result is the
        // same: one Property2 per entry, in order, with null entries kept as null.
        List<Property2> properties = new ArrayList(node.getProperties().size());
        List<PropertyDto> resources = node.getProperties();
        int resourcesCount = resources.size();
        for (int i2 = 0; i2 < resourcesCount; i2++) {
            properties.add(mapResource(resources.get(i2)));
        }
        result.setProperties(properties);
        return result;
    }

    /**
     * Fills the display fields first and then the product id, so any Product built here also
     * carries the Localized display data.
     */
    public static void copyPageFields(PurchasableItemDto page, com.raltalor.purple.android.kiosk.purple.model.catalog.Product result) {
        copyBaseFields((DisplayDataDto) page, (Localized) result);
        result.setProductId(page.getProductId());
    }

    /**
     * Thumbnails go through mapLinks, which requires a non-null list; the single thumbnailUrl is
     * copied as is, alongside it.
     */
    public static void copyBaseFields(DisplayDataDto base, Localized result) {
        result.setDisplayDescription(base.getDisplayDescription());
        result.setDisplayName(base.getDisplayName());
        result.setName(base.getName());
        result.setLocale(base.getLocale());
        result.setThumbnailUrl(base.getThumbnailUrl());
        result.setThumbnails(mapLinks(base.getThumbnails()));
    }

    /**
     * Copies only the version, URL and content length; ids and page counts are set by the callers.
     */
    public static void copyLinkFields(DownloadDto link, Download result) {
        result.setVersion(link.getVersion());
        result.setUrl(link.getUrl());
        result.setContentLength(link.getContentLength());
    }

    /**
     * The innermost copy layer: display fields, then product id (through copyPageFields), then
     * ordering, version, availability, size, date, page count and the tag-filter flag. Content
     * bundles become chapters and assets become model assets, and both lists must be non-null.
     */
    public static void copyContentFields(BaseIssueDto issue, Publication result) {
        copyPageFields((PurchasableItemDto) issue, (com.raltalor.purple.android.kiosk.purple.model.catalog.Product) result);
        result.setSortIndex(issue.getIndex());
        result.setVersion(issue.getVersion());
        result.setComingSoon(issue.isComingSoon());
        result.setContentLength(issue.getContentLength());
        result.setPublicationDate(issue.getPublicationDate());
        result.setNumberOfPages(issue.getNumberOfPages());
        result.setFilteredByTags(issue.isFilteredByTags());
        result.setChapters(mapBookmarks(issue.getContentBundles()));
        result.setAssets(mapAnnotations(issue.getAssets()));
    }
}
