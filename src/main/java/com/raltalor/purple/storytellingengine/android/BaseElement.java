package com.raltalor.purple.storytellingengine.android;

/**
 * An element of a page document: a widget or an action. Every element has the id the document gives it
 * and an optional name.
 */
public abstract class BaseElement {

    protected String widgetId;

    protected String name;

    public String getWidgetId() {
        return widgetId;
    }

    /**
     * Same as {@link #getWidgetId()}.
     */
    public String getId() {
        return widgetId;
    }

    public void setId(final String id) {
        this.widgetId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final BaseElement that = (BaseElement) o;
        if (widgetId != null ? !widgetId.equals(that.widgetId) : that.widgetId != null) {
            return false;
        }
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        int result = widgetId != null ? widgetId.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
