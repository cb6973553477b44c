/*
 * Stand-in for the PurpleKit bean classes (de.artifacts.purplekit, the maker's own library, which no registry
 * serves). commons/bundle/bean/PKBeanFactory builds them by reflection from an issue's pages*.xml and toc*.xml
 * (class names are resolved in this package); they keep the bean properties that commons/bundle reads and writes.
 */
package de.artifacts.purplekit;

import android.net.Uri;

/** One entry of an issue's table of contents, pointing at a page. */
public class PKTOCEntry extends PKObject {

    private PKPage page;
    private String alias;
    private String section;
    private String title;
    private String shortTitle;
    private String teaser;
    private Uri thumbnailURL;
    private boolean placeholder;

    public PKPage getPage() { return page; }
    public void setPage(PKPage page) { this.page = page; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getSection() { return section; }
    public void setSection(String section) { this.section = section; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getShortTitle() { return shortTitle; }
    public void setShortTitle(String shortTitle) { this.shortTitle = shortTitle; }
    public String getTeaser() { return teaser; }
    public void setTeaser(String teaser) { this.teaser = teaser; }
    public Uri getThumbnailURL() { return thumbnailURL; }
    public void setThumbnailURL(Uri thumbnailURL) { this.thumbnailURL = thumbnailURL; }
    public boolean isPlaceholder() { return placeholder; }
    public void setPlaceholder(boolean placeholder) { this.placeholder = placeholder; }
}
