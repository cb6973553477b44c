/*
 * Stand-in for the PurpleKit bean classes (de.artifacts.purplekit, the maker's own library, which no registry
 * serves). commons/bundle/bean/PKBeanFactory builds them by reflection from an issue's pages*.xml and toc*.xml
 * (class names are resolved in this package); they keep the bean properties that commons/bundle reads and writes.
 */
package de.artifacts.purplekit;

import android.net.Uri;

import java.util.Map;

/** One page of an issue. */
public class PKPage extends PKObject {

    private String alias;
    private Uri URL;
    private Integer pageIndex;
    private Integer pageNumber;
    private String pageLabel;
    private String title;
    private String shortTitle;
    private String UTI;
    private Uri thumbnailURL;
    private String contentsFitStrategy;
    private boolean showPurchaseSuggestion;
    private boolean placeholder;
    private boolean excludeFromPaging;
    private boolean sharingEnabled;
    private String sharingText;
    private Uri sharingURL;
    private Map<String, String> customData;

    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public Uri getURL() { return URL; }
    public void setURL(Uri url) { this.URL = url; }
    public Integer getPageIndex() { return pageIndex; }
    public void setPageIndex(Integer pageIndex) { this.pageIndex = pageIndex; }
    public Integer getPageNumber() { return pageNumber; }
    public void setPageNumber(Integer pageNumber) { this.pageNumber = pageNumber; }
    public String getPageLabel() { return pageLabel; }
    public void setPageLabel(String pageLabel) { this.pageLabel = pageLabel; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getShortTitle() { return shortTitle; }
    public void setShortTitle(String shortTitle) { this.shortTitle = shortTitle; }
    public String getUTI() { return UTI; }
    public void setUTI(String uti) { this.UTI = uti; }
    public Uri getThumbnailURL() { return thumbnailURL; }
    public void setThumbnailURL(Uri thumbnailURL) { this.thumbnailURL = thumbnailURL; }
    public String getContentsFitStrategy() { return contentsFitStrategy; }
    public void setContentsFitStrategy(String contentsFitStrategy) { this.contentsFitStrategy = contentsFitStrategy; }
    public boolean isShowPurchaseSuggestion() { return showPurchaseSuggestion; }
    public void setShowPurchaseSuggestion(boolean showPurchaseSuggestion) { this.showPurchaseSuggestion = showPurchaseSuggestion; }
    public boolean isPlaceholder() { return placeholder; }
    public void setPlaceholder(boolean placeholder) { this.placeholder = placeholder; }
    public boolean isExcludeFromPaging() { return excludeFromPaging; }
    public void setExcludeFromPaging(boolean excludeFromPaging) { this.excludeFromPaging = excludeFromPaging; }
    public boolean isSharingEnabled() { return sharingEnabled; }
    public void setSharingEnabled(boolean sharingEnabled) { this.sharingEnabled = sharingEnabled; }
    public String getSharingText() { return sharingText; }
    public void setSharingText(String sharingText) { this.sharingText = sharingText; }
    public Uri getSharingURL() { return sharingURL; }
    public void setSharingURL(Uri sharingURL) { this.sharingURL = sharingURL; }
    public Map<String, String> getCustomData() { return customData; }
    public void setCustomData(Map<String, String> customData) { this.customData = customData; }
}
