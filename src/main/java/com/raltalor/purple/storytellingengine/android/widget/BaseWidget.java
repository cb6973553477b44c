package com.raltalor.purple.storytellingengine.android.widget;

import com.raltalor.purple.storytellingengine.android.BaseElement;
import com.raltalor.purple.storytellingengine.android.widget.style.TextStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A widget of a page document: its place in the widget tree, its frame in the parent (in document points),
 * its look and the action groups it runs.
 */
public abstract class BaseWidget extends BaseElement {

    protected BaseWidget parent;

    private String alias;

    private TextStyle appearance;

    private LayoutMode layoutMode = LayoutMode.ABSOLUTE;

    private int width;

    private int height;

    private int marginTop;

    private int marginLeft;

    private int order;

    private int sortKey;

    private float translationX;

    private float translationY;

    private float rotation;

    private float scale = 1f;

    private float anchorX = 0.5f;

    private float anchorY = 0.5f;

    private final List<ActionGroup> actionGroups = new ArrayList<>();

    /**
     * @return the type name of the widget in the page document ({@code stage}, {@code scene}, ...)
     */
    public abstract String getWidgetType();

    public BaseWidget getParent() {
        return parent;
    }

    public void setParent(final BaseWidget parent) {
        this.parent = parent;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(final String alias) {
        this.alias = alias;
    }

    public TextStyle getAppearance() {
        return appearance;
    }

    public void setAppearance(final TextStyle appearance) {
        this.appearance = appearance;
    }

    public LayoutMode getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode(final LayoutMode layoutMode) {
        this.layoutMode = layoutMode;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(final int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(final int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(final int order) {
        this.order = order;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(final int sortKey) {
        this.sortKey = sortKey;
    }

    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(final float translationX) {
        this.translationX = translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(final float translationY) {
        this.translationY = translationY;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(final float rotation) {
        this.rotation = rotation;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(final float scale) {
        this.scale = scale;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public void setAnchorX(final float anchorX) {
        this.anchorX = anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setAnchorY(final float anchorY) {
        this.anchorY = anchorY;
    }

    public List<ActionGroup> getActionGroups() {
        return Collections.unmodifiableList(actionGroups);
    }

    public void addActionGroup(final ActionGroup actionGroup) {
        actionGroups.add(actionGroup);
    }

    /**
     * @return the action group with the given name ({@code enter}, {@code swipe_left}, ...) or {@code null}
     */
    public ActionGroup getActionGroup(final String name) {
        for (ActionGroup group : actionGroups) {
            if (group.getName() != null && group.getName().equals(name)) {
                return group;
            }
        }
        return null;
    }

    // the parent is left out: it refers back to this widget through its children
    @Override
    public boolean equals(final Object o) {
        if (!super.equals(o)) {
            return false;
        }
        final BaseWidget that = (BaseWidget) o;
        return width == that.width && height == that.height && marginTop == that.marginTop
                && marginLeft == that.marginLeft && order == that.order && sortKey == that.sortKey
                && Float.compare(translationX, that.translationX) == 0
                && Float.compare(translationY, that.translationY) == 0
                && Float.compare(rotation, that.rotation) == 0 && Float.compare(scale, that.scale) == 0
                && Float.compare(anchorX, that.anchorX) == 0 && Float.compare(anchorY, that.anchorY) == 0
                && Objects.equals(alias, that.alias) && Objects.equals(appearance, that.appearance)
                && layoutMode == that.layoutMode && actionGroups.equals(that.actionGroups);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hash(alias, appearance, layoutMode, width, height, marginTop,
                marginLeft, order, sortKey, translationX, translationY, rotation, scale, anchorX, anchorY,
                actionGroups);
    }
}
