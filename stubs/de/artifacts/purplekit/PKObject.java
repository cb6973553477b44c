/*
 * Stand-in for the PurpleKit bean classes (de.artifacts.purplekit, the maker's own library, which no registry
 * serves). commons/bundle/bean/PKBeanFactory builds them by reflection from an issue's pages*.xml and toc*.xml
 * (class names are resolved in this package); they keep the bean properties that commons/bundle reads and writes.
 */
package de.artifacts.purplekit;

/** The base of all PurpleKit beans: the bean id. */
public class PKObject {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
