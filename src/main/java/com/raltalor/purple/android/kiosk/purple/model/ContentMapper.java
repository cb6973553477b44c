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
import com.raltalor.purple.android.kiosk.purple.model.domain.BaseRecord;
import com.raltalor.purple.android.kiosk.purple.model.domain.Cover;
import com.raltalor.purple.android.kiosk.purple.model.domain.IssueBase;
import com.raltalor.purple.android.kiosk.purple.model.domain.IssueNode;
import com.raltalor.purple.android.kiosk.purple.model.domain.ItemBase;
import com.raltalor.purple.android.kiosk.purple.model.domain.Product;
import com.raltalor.purple.android.kiosk.purple.model.domain.PromoContentDto;
import com.raltalor.purple.android.kiosk.purple.model.domain.Property;
import com.raltalor.purple.android.kiosk.purple.model.domain.PurchaseSubscription;

import java.util.ArrayList;
import java.util.List;

public final class ContentMapper {
    private ContentMapper() {
    }

    public static Catalog mapCatalog(com.raltalor.purple.android.kiosk.purple.model.domain.Catalog catalog) {
        if (catalog == null) {
            return null;
        }
        Catalog result = new Catalog();
        result.setPublications(mapPages(catalog.getPublications()));
        result.setAttachment(mapAttachment(catalog.getAttachment()));
        result.setCategories(mapNodes(catalog.getCategories()));
        return result;
    }

    public static List<Publication2> mapPages(List<IssueNode> pages) {
        List<Publication2> publications = new ArrayList(pages.size());
        for (int i = 0; i < pages.size(); i++) {
            publications.add(mapPage(pages.get(i)));
        }
        return publications;
    }

    public static List<Subscription> mapSections(List<PurchaseSubscription> sections) {
        List<Subscription> mappedSections = new ArrayList(sections.size());
        for (int i = 0; i < sections.size(); i++) {
            mappedSections.add(mapSection(sections.get(i)));
        }
        return mappedSections;
    }

    public static List<Issue> mapArticles(List<com.raltalor.purple.android.kiosk.purple.model.domain.Issue> articles) {
        List<Issue> mappedArticles = new ArrayList(articles.size());
        for (int i = 0; i < articles.size(); i++) {
            mappedArticles.add(mapArticle(articles.get(i)));
        }
        return mappedArticles;
    }

    public static List<Chapter> mapBookmarks(List<com.raltalor.purple.android.kiosk.purple.model.catalog.Chapter> bookmarks) {
        List<Chapter> mappedBookmarks = new ArrayList(bookmarks.size());
        for (int i = 0; i < bookmarks.size(); i++) {
            mappedBookmarks.add(mapBookmark(bookmarks.get(i)));
        }
        return mappedBookmarks;
    }

    public static List<Asset> mapAnnotations(List<com.raltalor.purple.android.kiosk.purple.model.catalog.Asset> annotations) {
        List<Asset> mappedAnnotations = new ArrayList(annotations.size());
        for (int i = 0; i < annotations.size(); i++) {
            mappedAnnotations.add(mapAnnotation(annotations.get(i)));
        }
        return mappedAnnotations;
    }

    public static List<ResourceEntry> mapLinks(List<Property> links) {
        List<ResourceEntry> mappedLinks = new ArrayList(links.size());
        for (int i = 0; i < links.size(); i++) {
            mappedLinks.add(mapLink(links.get(i)));
        }
        return mappedLinks;
    }

    public static List<Property2> mapResources(List<com.raltalor.purple.android.kiosk.purple.model.domain.Property2> resources) {
        List<Property2> mappedResources = new ArrayList(resources.size());
        for (int i = 0; i < resources.size(); i++) {
            mappedResources.add(mapResource(resources.get(i)));
        }
        return mappedResources;
    }

    public static List<Category> mapNodes(List<com.raltalor.purple.android.kiosk.purple.model.domain.Category> nodes) {
        List<Category> mappedNodes = new ArrayList(nodes.size());
        for (int i = 0; i < nodes.size(); i++) {
            mappedNodes.add(mapNode(nodes.get(i)));
        }
        return mappedNodes;
    }

    public static Publication2 mapPage(IssueNode page) {
        if (page == null) {
            return null;
        }
        Publication2 result = new Publication2();
        copyPageFields(page, result);
        result.setId(page.getTitle2());
        result.setSortIndex(Integer.valueOf(page.getPageCount()));
        result.setVersion(Integer.valueOf(page.getPageIndex()));
        result.setCurrentIssueId(page.getCoverUrl());
        result.setPrintSubscriptionEnabled(page.isFree());
        result.setFreeConsumable(page.isLocked());
        result.setFreeConsumptionDays(Integer.valueOf(page.getVersion()));
        result.setSettings(mapTag(page.getTocSettings()));
        result.setCategories(mapArticles(page.getIssues()));
        result.setSubscriptions(mapSections(page.getSubscriptions()));
        result.setProperties(mapResources(page.getProperties()));
        return result;
    }

    public static Subscription mapSection(PurchaseSubscription section) {
        if (section == null) {
            return null;
        }
        Subscription result = new Subscription();
        copyPageFields(section, result);
        result.setId(section.getId());
        result.setSortIndex(section.getSortIndex());
        result.setHidden(section.isHidden());
        result.setUnlocksAllContent(section.isUnlocksAllContent());
        result.setPeriod(section.getPeriod());
        result.setProperties(mapResources(section.getProperties()));
        return result;
    }

    public static Issue mapArticle(com.raltalor.purple.android.kiosk.purple.model.domain.Issue article) {
        if (article == null) {
            return null;
        }
        Issue result = new Issue();
        copyContentFields(article, result);
        result.setExternalId(article.getExternalId());
        result.setPublicationId(article.getPublicationId());
        result.setEdition(article.getEdition());
        result.setWebUrl(article.getWebUrl());
        result.setPreviewIssue(article.getPreviewIssue());
        result.setCover(mapCover(article.getCover()));
        result.setPaid(article.isPreviewable());
        result.setLocked(article.isShareable());
        result.setProperties(mapResources(article.getProperties()));
        result.setTags(article.getFavorites());
        result.setCategories(article.getCategories());
        return result;
    }

    public static PromoContent mapCover(PromoContentDto cover) {
        if (cover == null) {
            return null;
        }
        PromoContent result = new PromoContent();
        copyBaseFields(cover, result);
        return result;
    }

    public static Issue2 mapAttachment(Cover attachment) {
        if (attachment == null) {
            return null;
        }
        Issue2 result = new Issue2();
        copyContentFields(attachment, result);
        result.setIssueId(attachment.getPath());
        return result;
    }

    public static ResourceEntry mapLink(Property link) {
        if (link == null) {
            return null;
        }
        ResourceEntry result = new ResourceEntry();
        result.setTitle(link.getFirst());
        result.setAuthor(link.getSecond());
        return result;
    }

    public static Property2 mapResource(com.raltalor.purple.android.kiosk.purple.model.domain.Property2 resource) {
        if (resource == null) {
            return null;
        }
        Property2 result = new Property2();
        result.setName(resource.getName());
        result.setValue(resource.getValue());
        return result;
    }

    public static TocSettings mapTag(com.raltalor.purple.android.kiosk.purple.model.domain.TocSettings tag) {
        if (tag == null) {
            return null;
        }
        TocSettings result = new TocSettings();
        result.setPublicationId(tag.getTocEnabled());
        result.setStyle(tag.getTocStyle());
        return result;
    }

    public static Chapter mapBookmark(com.raltalor.purple.android.kiosk.purple.model.catalog.Chapter bookmark) {
        if (bookmark == null) {
            return null;
        }
        Chapter result = new Chapter();
        copyLinkFields(bookmark, result);
        result.setNumberOfPages(bookmark.getType());
        result.setTitle(bookmark.getTitle());
        return result;
    }

    public static Asset mapAnnotation(com.raltalor.purple.android.kiosk.purple.model.catalog.Asset annotation) {
        if (annotation == null) {
            return null;
        }
        Asset result = new Asset();
        copyBaseFields(annotation, result);
        result.setId(annotation.getText());
        return result;
    }

    public static Category mapNode(com.raltalor.purple.android.kiosk.purple.model.domain.Category node) {
        Category result = new Category();
        result.setId(node.getCategoryId());
        result.setName(node.getName());
        result.setThumbnailUrl(node.getThumbnailUrl());
        List<Category> subCategories = new ArrayList(node.getSubcategories().size());
        List<com.raltalor.purple.android.kiosk.purple.model.domain.Category> nodes = node.getSubcategories();
        int nodesCount = nodes.size();
        for (int i = 0; i < nodesCount; i++) {
            subCategories.add(mapNode(nodes.get(i)));
        }
        result.setSubCategories(subCategories);
        List<Property2> properties = new ArrayList(node.getProperties().size());
        List<com.raltalor.purple.android.kiosk.purple.model.domain.Property2> resources = node.getProperties();
        int resourcesCount = resources.size();
        for (int i2 = 0; i2 < resourcesCount; i2++) {
            properties.add(mapResource(resources.get(i2)));
        }
        result.setProperties(properties);
        return result;
    }

    public static void copyPageFields(Product page, com.raltalor.purple.android.kiosk.purple.model.catalog.Product result) {
        copyBaseFields((ItemBase) page, (Localized) result);
        result.setProductId(page.getProductId());
    }

    public static void copyBaseFields(ItemBase base, Localized result) {
        result.setDisplayDescription(base.getTitle());
        result.setDisplayName(base.getAuthor());
        result.setName(base.getPublisher());
        result.setLocale(base.getLanguage());
        result.setThumbnailUrl(base.getCopyright());
        result.setThumbnails(mapLinks(base.getEntries()));
    }

    public static void copyLinkFields(BaseRecord link, Download result) {
        result.setVersion(link.getPosition());
        result.setUrl(link.getName());
        result.setContentLength(link.getSize());
    }

    public static void copyContentFields(IssueBase issue, Publication result) {
        copyPageFields((Product) issue, (com.raltalor.purple.android.kiosk.purple.model.catalog.Product) result);
        result.setAlias(issue.getKind());
        result.setUrl(issue.getUrl());
        result.setComingSoon(issue.getDownloaded());
        result.setContentLength(issue.getTimestamp());
        result.setPublicationDate(issue.getPublishedDate());
        result.setNumberOfPages(issue.getVersion());
        result.setFilteredByTags(issue.getLocked());
        result.setChapters(mapBookmarks(issue.getLinks()));
        result.setAssets(mapAnnotations(issue.getKeywords()));
    }
}
