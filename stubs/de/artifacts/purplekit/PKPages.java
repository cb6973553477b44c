/*
 * Stand-in for the PurpleKit bean classes (de.artifacts.purplekit, the maker's own library, which no registry
 * serves). commons/bundle/bean/PKBeanFactory builds them by reflection from an issue's pages*.xml and toc*.xml
 * (class names are resolved in this package); they keep the bean properties that commons/bundle reads and writes.
 */
package de.artifacts.purplekit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The pages of an issue, in order. */
public class PKPages extends PKObject {

    private final List<PKPage> pages;

    public PKPages(PKPage[] pages) {
        this.pages = Collections.unmodifiableList(Arrays.asList(pages));
    }

    public List<PKPage> getPages() {
        return pages;
    }

    public int getCount() {
        return pages.size();
    }

    /** @return the page with the alias, or null */
    public PKPage findPageByAlias(String alias) {
        if (alias == null) {
            return null;
        }
        for (PKPage page : pages) {
            if (alias.equals(page.getAlias())) {
                return page;
            }
        }
        return null;
    }
}
