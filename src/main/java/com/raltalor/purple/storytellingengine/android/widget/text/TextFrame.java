/*
 * Model of a text frame widget: it holds the content as a TextKey plus scrolling options,
 * hyphenation and fading-edge flags, line height, a top crop fraction, a list of named MarkerRange
 * rules and an ordered list of TextWidget segments. Rules are added through setParent and segments
 * through addActionGroup, and both getters return unmodifiable views of the live lists. equals and
 * hashCode cover every field except mTopCropHeightRel, on top of the superclass state.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

import com.raltalor.purple.storytellingengine.android.widget.ActionsWidget;
import com.raltalor.purple.storytellingengine.android.widget.stage.ScrollingOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextFrame extends ActionsWidget
{
    private static final Logger logger = LoggerFactory.getLogger(TextFrame.class);

    /**
     * Created in the constructor; getContent and setContent delegate to it without a null check.
     */
    private TextKey mContent;

    private ScrollingOptions mScrollingOptions;

    private boolean mHyphenated;

    private boolean mVerticalFadingEdge;

    private float mLineHeight;

    /**
     * Not compared in equals or hashed in hashCode, so two frames differing only here are equal.
     */
    private float mTopCropHeightRel;

    private List<MarkerRange> mRules;

    /**
     * Final and filled only by addActionGroup; insertion order is kept, and TextWidget2 builds one
     * offset object per entry in this order.
     */
    private final List<TextWidget> mSegments = new ArrayList<TextWidget>();

    public TextFrame()
    {
        mContent = new TextKey();
        mRules = new ArrayList<MarkerRange>();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        // Superclass state is compared first, so frames that differ in inherited fields are
        // unequal whatever these fields hold.
        if (!super.equals(o))
        {
            return false;
        }

        TextFrame that = (TextFrame) o;

        if (mHyphenated != that.mHyphenated)
        {
            return false;
        }
        if (mVerticalFadingEdge != that.mVerticalFadingEdge)
        {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and keeps 0.0f apart from -0.0f, unlike ==.
        if (Float.compare(that.mLineHeight, mLineHeight) != 0)
        {
            return false;
        }
        if (mContent != null ? !mContent.equals(that.mContent) : that.mContent != null)
        {
            return false;
        }
        if (mScrollingOptions != null ? !mScrollingOptions.equals(that.mScrollingOptions) : that.mScrollingOptions != null)
        {
            return false;
        }
        if (mRules != null ? !mRules.equals(that.mRules) : that.mRules != null)
        {
            return false;
        }
        return mSegments != null ? mSegments.equals(that.mSegments) : that.mSegments == null;

    }

    @Override
    public int hashCode()
    {
        // Folds each field that equals compares into the hash with the multiplier 31, so a field
        // added to equals must be added here too to keep equal frames hashing alike.
        int result = super.hashCode();
        result = 31 * result + (mContent != null ? mContent.hashCode() : 0);
        result = 31 * result + (mScrollingOptions != null ? mScrollingOptions.hashCode() : 0);
        result = 31 * result + (mHyphenated ? 1 : 0);
        result = 31 * result + (mVerticalFadingEdge ? 1 : 0);
        // -0.0f == +0.0f is true, so both zeros hash to 0 even though equals tells them apart;
        // unequal objects may share a hash, so the contract still holds.
        result = 31 * result + (mLineHeight != +0.0f ? Float.floatToIntBits(mLineHeight) : 0);
        result = 31 * result + (mRules != null ? mRules.hashCode() : 0);
        result = 31 * result + (mSegments != null ? mSegments.hashCode() : 0);
        return result;
    }

    public String getContent()
    {
        return mContent.getKey();
    }

    public void setContent(String content)
    {
        mContent.setKey(content);
    }

    public ScrollingOptions getScrollingOptions()
    {
        return mScrollingOptions;
    }

    public void setScrollingOptions(ScrollingOptions scrollingOptions)
    {
        mScrollingOptions = scrollingOptions;
    }

    public boolean isHyphenated()
    {
        return mHyphenated;
    }

    public void setHyphenated(boolean hyphenated)
    {
        mHyphenated = hyphenated;
    }

    public boolean isVerticalFadingEdgeEnabled()
    {
        return mVerticalFadingEdge;
    }

    public void setVerticalFadingEdgeEnabled(boolean verticalFadingEdge)
    {
        mVerticalFadingEdge = verticalFadingEdge;
    }

    public float getLineHeight()
    {
        return mLineHeight;
    }

    public void setLineHeight(float lineHeight)
    {
        mLineHeight = lineHeight;
    }

    /**
     * @return where in the view's height (0 top, 1 bottom) the scroll position is read against the markers
     */
    public float getTopCropHeightRel()
    {
        return mTopCropHeightRel;
    }

    public void setTopCropHeightRel(float topCropHeightRel)
    {
        mTopCropHeightRel = topCropHeightRel;
    }

    public List<MarkerRange> getRules()
    {
        // Read-only view of the live list, so rules added later through setParent still show up in
        // it.
        return Collections.unmodifiableList(mRules);
    }

    public void setParent(MarkerRange rule)
    {
        // Appends without checking for a duplicate name; findRule then returns the first rule
        // added with that name.
        mRules.add(rule);
    }

    public MarkerRange findRule(String name)
    {
        for (MarkerRange rule : mRules)
        {
            // Calls getName on each rule, so a rule with a null name throws here; a null argument
            // matches nothing and returns null.
            if (rule.getName().equals(name))
            {
                return rule;
            }
        }
        return null;
    }

    public List<TextWidget> getSegments()
    {
        return Collections.unmodifiableList(mSegments);
    }

    public void addActionGroup(TextWidget segment)
    {
        // Appends the segment at the end; no duplicate check.
        mSegments.add(segment);
    }

    @Override
    public String getWidgetType()
    {
        // Fixed type string identifying this widget kind.
        return "textFrame";
    }
}
