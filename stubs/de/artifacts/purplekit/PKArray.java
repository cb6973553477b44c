/*
 * Stand-in for the PurpleKit bean classes (de.artifacts.purplekit, the maker's own library, which no registry
 * serves). commons/bundle/bean/PKBeanFactory builds them by reflection from an issue's pages*.xml and toc*.xml
 * (class names are resolved in this package); they keep the bean properties that commons/bundle reads and writes.
 */
package de.artifacts.purplekit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A list bean: its data come from a constructor-arg array or a "data" property. */
public class PKArray extends PKObject {

    private List<Object> data = new ArrayList<>();

    public PKArray() {
    }

    public PKArray(Object[] data) {
        this.data = new ArrayList<>(Arrays.asList(data));
    }

    public List<Object> getData() {
        return data;
    }

    public void setData(List<Object> data) {
        this.data = data != null ? new ArrayList<>(data) : new ArrayList<>();
    }

    public int getCount() {
        return data.size();
    }
}
