/*
 * Stand-in for the PurpleKit bean classes (de.artifacts.purplekit, the maker's own library, which no registry
 * serves). commons/bundle/bean/PKBeanFactory builds them by reflection from an issue's pages*.xml and toc*.xml
 * (class names are resolved in this package); they keep the bean properties that commons/bundle reads and writes.
 */
package de.artifacts.purplekit;

/** The tool (and its version) that made an issue, e.g. "Composer". */
public class PKContentCreator extends PKObject {

    private String name;
    private int version;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
