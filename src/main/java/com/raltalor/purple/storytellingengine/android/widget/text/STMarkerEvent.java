/*
 * Holds one marker trigger: an event type naming the scroll direction it answers to, paired with
 * the actions to run when it fires. The enum maps the string form of a type to its constant.
 * Equality and hashing compare both the type and the action list. The list is copied on set and
 * exposed read-only, so callers cannot change it in place.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class STMarkerEvent
{
    private MarkerEventType eventType;

    private List<BaseAction> actions = new ArrayList<BaseAction>();

    public enum MarkerEventType
    {
        SCROLL_UP("scroll_up"),
        SCROLL_DOWN("scroll_down");

        private final String value;

        MarkerEventType(final String value)
        {
            this.value = value;
        }

        /**
         * This is a linear search over the constants. Any unmatched input throws
         * IllegalArgumentException instead of returning null, so "scroll_left" fails. A null input
         * also fails, because equals(null) is false for every value.
         */
        public static MarkerEventType fromValue(final String s)
        {
            for (final MarkerEventType t : values())
            {
                if (t.value.equals(s))
                {
                    return t;
                }
            }
            throw new IllegalArgumentException("Unknown value " + s);
        }
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final STMarkerEvent that = (STMarkerEvent)o;

        if (this.eventType != that.eventType)
        {
            return false;
        }
        return actions != null ? actions.equals(that.actions) : that.actions == null;

    }

    @Override
    public int hashCode()
    {
        int result;
        result = eventType != null ? eventType.hashCode() : 0;
        result = 31 * result + (actions != null ? actions.hashCode() : 0);
        return result;
    }

    public MarkerEventType getEventType()
    {
        return eventType;
    }

    public void setEventType(final MarkerEventType eventType)
    {
        this.eventType = eventType;
    }

    public List<BaseAction> getActions()
    {
        // Returns a read-only view of the internal list, so adding to it throws
        // UnsupportedOperationException. Replace the actions through setActions instead.
        return Collections.unmodifiableList(this.actions);
    }

    public void setActions(final List<BaseAction> actions)
    {
        // Copies the given list so later changes to the caller's list do not reach this event. A
        // null argument throws NullPointerException from the ArrayList constructor.
        this.actions = new ArrayList<BaseAction>(actions);
    }
}
