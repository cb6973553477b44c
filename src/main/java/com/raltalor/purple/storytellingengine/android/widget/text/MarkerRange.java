/*
 * Tracks a named vertical range, read back as Y values, plus top and bottom margins and a list of
 * marker events. Start and end begin at reset's sentinels and only widen through extendStart and
 * extendEnd, so the first calls set them. center is stored, not derived: computeCenter must be
 * called after extending, and compareTo orders ranges by that stored value.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

import com.raltalor.purple.storytellingengine.android.BaseElement;

import java.util.ArrayList;
import java.util.List;

public class MarkerRange extends BaseElement implements Comparable {

    /**
     * Kept in insertion order; findEvent returns the first event whose type matches, or null.
     */
    private final List<STMarkerEvent> events = new ArrayList<>();

    /**
     * Throws ClassCastException for anything but a MarkerRange, and compares stored centers only,
     * so two different ranges with equal centers compare as 0.
     */
    @Override
    public int compareTo(Object another) {
        return compareByCenter((MarkerRange) another);
    }

    private String name;

    private int start;

    private int end;

    private int center;

    private int marginTop;

    private int marginBottom;

    public MarkerRange() {
        reset();
    }

    /**
     * Equality covers every field, including the event list, so adding an event or extending the
     * range changes both equals and hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MarkerRange that = (MarkerRange) o;

        if (start != that.start) {
            return false;
        }
        if (end != that.end) {
            return false;
        }
        if (center != that.center) {
            return false;
        }
        if (marginTop != that.marginTop) {
            return false;
        }
        if (marginBottom != that.marginBottom) {
            return false;
        }
        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }
        return events != null ? events.equals(that.events) : that.events == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + start;
        result = 31 * result + end;
        result = 31 * result + center;
        result = 31 * result + marginTop;
        result = 31 * result + marginBottom;
        result = 31 * result + (events != null ? events.hashCode() : 0);
        return result;
    }

    public int compareByCenter(MarkerRange another) {
        return Integer.valueOf(center).compareTo(another.center);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only moves start down: after reset (Integer.MAX_VALUE), extendStart(120) sets 120, and a
     * later extendStart(150) is ignored.
     */
    public void extendStart(int start) {
        if (this.start > start) {
            this.start = start;
        }
    }

    /**
     * Only moves end up: after reset (Integer.MIN_VALUE), extendEnd(200) sets 200, and a later
     * extendEnd(80) is ignored.
     */
    public void extendEnd(int end) {
        if (this.end < end) {
            this.end = end;
        }
    }

    public int getStartY() {
        return start;
    }

    public int getEndY() {
        return end;
    }

    public int getCenter() {
        return center;
    }

    /**
     * Integer average truncated toward zero: 120 and 200 give 160. Right after reset it gives 0,
     * since MAX_VALUE + MIN_VALUE is -1, which does not overflow.
     */
    public void computeCenter() {
        center = (start + end) / 2;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public STMarkerEvent findEvent(STMarkerEvent.MarkerEventType eventType) {
        for (STMarkerEvent event : events) {
            if (event.getEventType().equals(eventType)) {
                return event;
            }
        }

        return null;
    }

    public void addEvent(STMarkerEvent event) {
        events.add(event);
    }

    /**
     * Only start and end return to their sentinels; name, center, margins and events are kept.
     */
    public void reset() {
        start = Integer.MAX_VALUE;
        end = Integer.MIN_VALUE;
    }
}
