/*
 * Holds the minimum, maximum and absolute content offsets of one text segment, derives a relative
 * offset from them, and publishes all four under fixed variable names to a SignalEvaluator. Set
 * the three input values, then call computeContentOffsetRel, then writeTo.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

import com.raltalor.purple.storytellingengine.android.widget.SignalEvaluator;
import com.raltalor.purple.storytellingengine.android.widget.SignalOutput;
import com.raltalor.purple.storytellingengine.android.widget.WidgetContent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextContentOffset extends WidgetContent
{

    private static final Logger logger = LoggerFactory.getLogger(TextContentOffset.class);

    private float contentOffsetMin;

    private float contentOffsetMax;

    /**
     * Updated only by computeContentOffsetRel, so it stays stale until that method runs again
     * after the inputs change.
     */
    private float contentOffsetRel;

    private float contentOffsetAbs;

    public TextContentOffset(final SignalOutput output)
    {
        super(output);
    }

    @Override
    public void writeTo(final SignalEvaluator evaluator)
    {
        // Writes whatever the fields hold at call time, so a relative value computed before the
        // latest setter calls is published as it stands.
        evaluator.setVariable("contentOffsetMin", contentOffsetMin);
        evaluator.setVariable("contentOffsetMax", contentOffsetMax);
        evaluator.setVariable("contentOffsetRel", contentOffsetRel);
        evaluator.setVariable("contentOffsetAbs", contentOffsetAbs);
    }

    public float getContentOffsetRel()
    {
        return contentOffsetRel;
    }

    public void setContentOffsetMin(final float contentOffsetMin)
    {
        this.contentOffsetMin = contentOffsetMin;
    }

    public void setContentOffsetMax(final float contentOffsetMax)
    {
        this.contentOffsetMax = contentOffsetMax;
    }

    public void setContentOffsetAbs(final float contentOffsetAbs)
    {
        this.contentOffsetAbs = contentOffsetAbs;
    }

    public void computeContentOffsetRel()
    {
        // Maps abs linearly onto min..max, e.g. min 100, max 300, abs 150 gives 50 / 200 = 0.25.
        // When max equals min the float division yields NaN or infinity instead of throwing.
        contentOffsetRel = (contentOffsetAbs - contentOffsetMin) / (contentOffsetMax - contentOffsetMin);
    }
}
