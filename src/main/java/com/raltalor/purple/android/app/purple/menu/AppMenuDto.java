package com.raltalor.purple.android.app.purple.menu;

import com.raltalor.purple.android.app.menu.AppMenuSection;
import com.raltalor.purple.android.app.menu.ImageNavigationItem;
import com.raltalor.purple.android.app.menu.SearchNavigationItem;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * The app menu document ({@code app_menu.xml} of the dynamic resources, else {@code R.raw.app_menu_default}) as
 * SimpleXML reads it. The element and attribute names are inferred (the first commit does not show the document):
 * <pre>
 * &lt;appMenu&gt;
 *   &lt;navigationHeader&gt;&lt;item type="image" url="..."/&gt;&lt;item type="search"/&gt;&lt;/navigationHeader&gt;
 *   &lt;navigation type="app_menu"&gt;
 *     &lt;entry targetUrl="purple://kiosk/open" access="permitAll"&gt;
 *       &lt;title&gt;Kiosk&lt;/title&gt;&lt;title lang="de"&gt;Kiosk&lt;/title&gt;
 *     &lt;/entry&gt;
 *   &lt;/navigation&gt;
 *   &lt;navigationFooter/&gt;
 * &lt;/appMenu&gt;
 * </pre>
 */
@Root(name = "appMenu", strict = false)
public final class AppMenuDto {

    @ElementList(name = "navigationHeader", entry = "item", required = false)
    private List<ItemDto> header;

    @ElementList(entry = "navigation", inline = true, required = false)
    private List<NavigationDto> navigations;

    @ElementList(name = "navigationFooter", entry = "item", required = false)
    private List<ItemDto> footer;

    public AppMenuSection getNavigationHeader() {
        return header != null ? new AppMenuSection(toNavigationItems(header)) : null;
    }

    public AppMenuSection getNavigationFooter() {
        return footer != null ? new AppMenuSection(toNavigationItems(footer)) : null;
    }

    /** The header's or footer's items as the menu shows them: images and the search field (other types are skipped). */
    private static List<Object> toNavigationItems(List<ItemDto> items) {
        List<Object> result = new ArrayList<>();
        for (ItemDto item : items) {
            if (ImageNavigationItem.TYPE.equals(item.getType()) && item.getUrl() != null) {
                result.add(new ImageNavigationItem(item.getUrl(), item.backgroundColor,
                        item.height != null ? item.height : ImageNavigationItem.DEFAULT_HEIGHT,
                        item.paddingLeft != null ? item.paddingLeft : 0f, item.paddingRight != null ? item.paddingRight : 0f,
                        item.paddingTop, item.paddingBottom));
            } else if (SearchNavigationItem.TYPE.equals(item.getType())) {
                result.add(new SearchNavigationItem());
            }
        }
        return result;
    }

    public List<NavigationDto> getNavigations() {
        return navigations != null ? navigations : new ArrayList<>();
    }

    /** An item of the header or footer: an image (with its url) or the search field. */
    @Root(name = "item", strict = false)
    public static final class ItemDto {

        @Attribute(name = "type")
        private String type;

        @Attribute(name = "url", required = false)
        private String url;

        @Attribute(name = "backgroundColor", required = false)
        private String backgroundColor;

        @Attribute(name = "height", required = false)
        private Float height;

        @Attribute(name = "paddingLeft", required = false)
        private Float paddingLeft;

        @Attribute(name = "paddingRight", required = false)
        private Float paddingRight;

        @Attribute(name = "paddingTop", required = false)
        private Float paddingTop;

        @Attribute(name = "paddingBottom", required = false)
        private Float paddingBottom;

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "ItemDto{type=" + type + ", url=" + url + '}';
        }
    }

    @Root(name = "navigation", strict = false)
    public static final class NavigationDto {

        @Attribute(name = "type", required = false)
        private String type;

        @ElementList(entry = "entry", inline = true, required = false)
        private List<EntryDto> entries;

        public String getType() {
            return type;
        }

        public List<EntryDto> getEntries() {
            return entries != null ? entries : new ArrayList<>();
        }
    }

    @Root(name = "entry", strict = false)
    public static final class EntryDto {

        @Attribute(name = "targetUrl")
        private String targetUrl;

        @Attribute(name = "access", required = false)
        private String access;

        @Attribute(name = "icon", required = false)
        private String icon;

        @ElementList(entry = "title", inline = true, required = false)
        private List<TitleDto> titles;

        public String getTargetUrl() {
            return targetUrl;
        }

        public String getAccess() {
            return access;
        }

        public String getIcon() {
            return icon;
        }

        public List<TitleDto> getTitles() {
            return titles != null ? titles : new ArrayList<>();
        }
    }

    /** A title of an entry: in the given language, or (without {@code lang}) the default. */
    @Root(name = "title", strict = false)
    public static final class TitleDto {

        @Attribute(name = "lang", required = false)
        private String lang;

        @Text
        private String text;

        public String getLang() {
            return lang;
        }

        public String getText() {
            return text;
        }
    }
}
