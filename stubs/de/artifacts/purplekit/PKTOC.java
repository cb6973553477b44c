/*
 * Stand-in for the PurpleKit bean classes (de.artifacts.purplekit, the maker's own library, which no registry
 * serves). commons/bundle/bean/PKBeanFactory builds them by reflection from an issue's pages*.xml and toc*.xml
 * (class names are resolved in this package); they keep the bean properties that commons/bundle reads and writes.
 */
package de.artifacts.purplekit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The table of contents of an issue and the tool that made it. */
public class PKTOC extends PKObject {

    private final List<PKTOCEntry> entries;
    private PKContentCreator contentCreator;

    public PKTOC(PKTOCEntry[] entries) {
        this.entries = Collections.unmodifiableList(Arrays.asList(entries));
    }

    public List<PKTOCEntry> getEntries() {
        return entries;
    }

    public PKTOCEntry getEntry(int index) {
        return entries.get(index);
    }

    public int getCount() {
        return entries.size();
    }

    public PKContentCreator getContentCreator() {
        return contentCreator;
    }

    public void setContentCreator(PKContentCreator contentCreator) {
        this.contentCreator = contentCreator;
    }

    /** @return the entry with the alias, or null */
    public PKTOCEntry findEntryByAlias(String alias) {
        if (alias == null) {
            return null;
        }
        for (PKTOCEntry entry : entries) {
            if (alias.equals(entry.getAlias())) {
                return entry;
            }
        }
        return null;
    }
}
