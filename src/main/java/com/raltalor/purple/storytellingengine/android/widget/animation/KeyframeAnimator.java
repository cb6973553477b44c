/*
 * Turns the keyframes of a widget's first animation action into a single Android ObjectAnimator.
 * buildKeyframes walks that action's WidgetTransform list and fills a map from property name to
 * Keyframe list. applyProgress turns each list holding more than one keyframe into a
 * PropertyValuesHolder. createAnimatorsFor then wraps those holders in one animator with the
 * action's duration and repeat setting. The four translation and pivot property objects are
 * instance fields, shared by the holders and by applyFraction, which pushes a progress fraction
 * into each of them.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation;

import android.animation.ArgbEvaluator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Interpolator;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.util.ColorParser;
import com.raltalor.purple.storytellingengine.android.util.Interpolators;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.LayoutMode;
import com.raltalor.purple.storytellingengine.android.widget.animation.property.ColorBackgroundProperty;
import com.raltalor.purple.storytellingengine.android.widget.animation.property.ColorBorderProperty;
import com.raltalor.purple.storytellingengine.android.widget.animation.property.platform.PivotXProperty;
import com.raltalor.purple.storytellingengine.android.widget.animation.property.platform.PivotYProperty;
import com.raltalor.purple.storytellingengine.android.widget.animation.property.ProgressTarget;
import com.raltalor.purple.storytellingengine.android.widget.animation.property.platform.TranslationXProperty;
import com.raltalor.purple.storytellingengine.android.widget.animation.property.platform.TranslationYProperty;
import com.raltalor.purple.storytellingengine.android.widget.style.TextStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class takes in a list of {@link AnimationAction}s for a widget.
 * It creates property animators to animate the keyframes of the first action.
 */
class KeyframeAnimator extends AbstractWidgetAnimator {

    /**
     * This property will allow to animate the translationX property of a view.
     */
    private final TranslationXProperty translationXProperty = new TranslationXProperty();

    /**
     * This property will allow to animate the translationY property of a view.
     */
    private final TranslationYProperty translationYProperty = new TranslationYProperty();

    /**
     * This property will allow to animate the pivotX property of a view.
     */
    private final PivotXProperty pivotXProperty = new PivotXProperty();

    /**
     * This property will allow to animate the pivotY property of a view.
     */
    private final PivotYProperty pivotYProperty = new PivotYProperty();

    KeyframeAnimator(StorytellingEngine storytellingEngine, BaseWidget widget, List<AnimationAction> actions, String viewportName) {
        super(storytellingEngine, widget, actions, viewportName);
    }

    /**
     * Feeds the fraction to the same four property instances that applyProgress hands to its
     * holders. The casts require each of those classes to implement ProgressTarget; otherwise a
     * ClassCastException is thrown here.
     */
    @Override
    protected void applyFraction(float fraction) {
        ((ProgressTarget) translationXProperty).setProgress(fraction);
        ((ProgressTarget) translationYProperty).setProgress(fraction);
        ((ProgressTarget) pivotXProperty).setProgress(fraction);
        ((ProgressTarget) pivotYProperty).setProgress(fraction);
    }

    @Override
    protected List<AnimatorWrapper> createAnimatorsFor(final View widgetView, final AnimationAction action) {
        // The repeat code comes from the action's target. A code of 2 is read below as endless
        // back-and-forth repetition, and any other code is passed through as the repeat count.
        final int repeat = Interpolators.repeatCountFor(action.getTarget());
        final ArrayList<PropertyValuesHolder> holders = applyProgress();
        List<AnimatorWrapper> result = new ArrayList<>(1);
        // With no holders there is nothing to animate, so an empty list is returned and no
        // animator is created.
        if (!holders.isEmpty()) {
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(widgetView, holders.toArray(new PropertyValuesHolder[holders.size()]));
            if (repeat == 2) {
                animator.setRepeatCount(-1);
                animator.setRepeatMode(ValueAnimator.REVERSE);
            } else {
                animator.setRepeatCount(repeat);
            }
            // Passing null makes ValueAnimator fall back to linear timing, so all easing comes
            // from the interpolators set on the individual keyframes.
            animator.setInterpolator(null);
            // The action's delay value, multiplied by 1000 and truncated, is the duration in
            // milliseconds; a delay of 1.5 gives 1500. buildKeyframes uses the same product as the
            // total when it computes keyframe fractions.
            animator.setDuration((long) (action.getDelay() * 1000D));
            result.add(AnimatorWrapper.create(animator));
        }
        return result;
    }

    /**
     * Lists holding zero or one keyframe are skipped, which drops every property the current
     * layout mode never filled. The map is a HashMap, so the order of the holders is not fixed.
     */
    private ArrayList<PropertyValuesHolder> applyProgress() {
        final ArrayList<PropertyValuesHolder> holders = new ArrayList<>(16);
        final Map<String, List<Keyframe>> map = buildKeyframes();
        for (Map.Entry<String, List<Keyframe>> entry : map.entrySet()) {
            String propertyName = entry.getKey();
            List<Keyframe> keyframes = entry.getValue();
            if (keyframes.size() > 1) {
                LayoutMode layoutMode = widget.getLayoutMode();
                Keyframe[] keyframeArray = toKeyframeArray(keyframes);
                // Colors go through ArgbEvaluator, so each channel is interpolated separately
                // rather than treating the packed int as one number.
                if ("backgroundColor".equals(propertyName)) {
                    PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(new ColorBackgroundProperty(), keyframeArray);
                    holder.setEvaluator(new ArgbEvaluator());
                    holders.add(holder);
                } else if ("borderColor".equals(propertyName)) {
                    PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(new ColorBorderProperty(), keyframeArray);
                    holder.setEvaluator(new ArgbEvaluator());
                    holders.add(holder);
                } else if ("translationX".equals(propertyName) && layoutMode != LayoutMode.MATCH_PARENT) {
                    holders.add(PropertyValuesHolder.ofKeyframe(translationXProperty, keyframeArray));
                } else if ("translationY".equals(propertyName) && layoutMode != LayoutMode.MATCH_PARENT) {
                    holders.add(PropertyValuesHolder.ofKeyframe(translationYProperty, keyframeArray));
                } else if ("pivotX".equals(propertyName) && layoutMode != LayoutMode.MATCH_PARENT) {
                    holders.add(PropertyValuesHolder.ofKeyframe(pivotXProperty, keyframeArray));
                } else if ("pivotY".equals(propertyName) && layoutMode != LayoutMode.MATCH_PARENT) {
                    holders.add(PropertyValuesHolder.ofKeyframe(pivotYProperty, keyframeArray));
                } else {
                    // Remaining names are bound by string. These are rotation, rotationX/Y,
                    // scaleX/Y, alpha, and translation or pivot under MATCH_PARENT. For them,
                    // ObjectAnimator looks up the matching setter on the view by reflection.
                    holders.add(PropertyValuesHolder.ofKeyframe(propertyName, keyframeArray));
                }
            }
        }
        return holders;
    }

    /**
     * Returns an empty map when there is no first action or it has no keyframe list. Otherwise the
     * map holds all twelve keys from createKeyframeMap, and some of them may be empty.
     */
    private Map<String, List<Keyframe>> buildKeyframes() {

        final AnimationAction action = firstAnimation();
        if (action == null) {
            return Collections.emptyMap();
        }

        final List<WidgetTransform> keyframes = action.getKeyframes();
        if (keyframes == null) {
            return Collections.emptyMap();
        }

        final int count = keyframes.size();
        final long duration = (long) (action.getDelay() * 1000D);

        final Map<String, List<Keyframe>> map = createKeyframeMap(count);

        final LayoutMode layoutMode = widget.getLayoutMode();

        for (int index = 0; index < count; index++) {

            final WidgetTransform transform = keyframes.get(index);

            // Each transform's getRotation value, multiplied by 1000, is its time offset in
            // milliseconds. In a 2-second action, a value of 0.5 gives a delay of 500, and
            // progressRatio(500, 2000) becomes that keyframe's fraction.
            final long delay = (long) (transform.getRotation() * 1000F);
            final float fraction = progressRatio(delay, duration);

            final LayoutBounds bounds = transform.getBounds();

            // Without the extra start keyframe, a single-frame action would leave one keyframe per
            // list, and applyProgress would drop it. For example, one frame at delay 0 yields
            // keyframes at 0 and at progressRatio(0, duration), both with the same value.
            final boolean startFrame = index == 0;
            // an extra keyframe at fraction 0 is added when the first frame starts later or is the only frame
            final boolean needsStartKeyframe = (startFrame && delay != 0) || (count == 1 && delay == 0);
            // The first frame gets no interpolator. Each later frame gets one built from the
            // transform's name and the action's label, and a keyframe's interpolator governs the
            // interval leading into it.
            final Interpolator interpolator = startFrame ? null : createInterpolator(new String[]{transform.getName(), action.getLabel()});

            // Pivot and the bounds-derived properties are filled only in ABSOLUTE mode. In other
            // modes their lists stay empty and applyProgress skips them.
            if (layoutMode == LayoutMode.ABSOLUTE) {

                final List<Keyframe> keyframesPivotX = map.get("pivotX");
                // pivotX is the transform's pivotX multiplied by the widget's height, and pivotY
                // below is multiplied by its width. For example, 0.5 with a height of 200 gives
                // 100.
                final float baseValuePivotX = transform.getPivotX() * widget.getHeight();
                if (needsStartKeyframe) {
                    keyframesPivotX.add(createStartKeyframe(interpolator, baseValuePivotX));
                }
                keyframesPivotX.add(createKeyframe(fraction, interpolator, baseValuePivotX));

                final List<Keyframe> keyframesPivotY = map.get("pivotY");
                final float baseValuePivotY = transform.getPivotY() * widget.getWidth();
                if (needsStartKeyframe) {
                    keyframesPivotY.add(createStartKeyframe(interpolator, baseValuePivotY));
                }
                keyframesPivotY.add(createKeyframe(fraction, interpolator, baseValuePivotY));

                // A frame without bounds adds nothing to these seven lists, so their keyframe
                // counts can differ from those of alpha and the colors.
                if (bounds != null) {

                    final List<Keyframe> keyframesRotationX = map.get("rotationX");
                    final float baseValueRotationX = bounds.getRight();
                    if (needsStartKeyframe) {
                        keyframesRotationX.add(createStartKeyframe(interpolator, baseValueRotationX));
                    }
                    // The start keyframe holds the raw bounds value, while the timed keyframe adds
                    // the widget's current translationX to it. rotationY and rotation below split
                    // the same way; translation and scale use the raw value for both keyframes.
                    keyframesRotationX.add(createKeyframe(fraction, interpolator, add(widget.getTranslationX(), baseValueRotationX)));

                    final List<Keyframe> keyframesRotationY = map.get("rotationY");
                    final float baseValueRotationY = bounds.getBottom();
                    if (needsStartKeyframe) {
                        keyframesRotationY.add(createStartKeyframe(interpolator, baseValueRotationY));
                    }
                    keyframesRotationY.add(createKeyframe(fraction, interpolator, add(widget.getTranslationY(), baseValueRotationY)));

                    final List<Keyframe> keyframesRotation = map.get("rotation");
                    final float baseValueRotation = bounds.getOpacity();
                    if (needsStartKeyframe) {
                        keyframesRotation.add(createStartKeyframe(interpolator, baseValueRotation));
                    }
                    keyframesRotation.add(createKeyframe(fraction, interpolator, add(widget.getRotation(), baseValueRotation)));

                    final List<Keyframe> keyframesTranslationX = map.get("translationX");
                    final float baseValueTranslationX = bounds.getWidth();
                    if (needsStartKeyframe) {
                        keyframesTranslationX.add(createStartKeyframe(interpolator, baseValueTranslationX));
                    }
                    keyframesTranslationX.add(createKeyframe(fraction, interpolator, baseValueTranslationX));

                    final List<Keyframe> keyframesTranslationY = map.get("translationY");
                    final float baseValueTranslationY = bounds.getHeight();
                    if (needsStartKeyframe) {
                        keyframesTranslationY.add(createStartKeyframe(interpolator, baseValueTranslationY));
                    }
                    keyframesTranslationY.add(createKeyframe(fraction, interpolator, baseValueTranslationY));

                    final List<Keyframe> keyframesScaleX = map.get("scaleX");
                    final float baseValueScaleX = bounds.getLeft();
                    if (needsStartKeyframe) {
                        keyframesScaleX.add(createStartKeyframe(interpolator, baseValueScaleX));
                    }
                    keyframesScaleX.add(createKeyframe(fraction, interpolator, baseValueScaleX));

                    final List<Keyframe> keyframesScaleY = map.get("scaleY");
                    final float baseValueScaleY = bounds.getTop();
                    if (needsStartKeyframe) {
                        keyframesScaleY.add(createStartKeyframe(interpolator, baseValueScaleY));
                    }
                    keyframesScaleY.add(createKeyframe(fraction, interpolator, baseValueScaleY));
                }
            }

            // Alpha is recorded for every frame in every layout mode and is taken from the
            // transform's getScale value.
            final List<Keyframe> keyframesAlpha = map.get("alpha");
            final float baseValueAlpha = transform.getScale();
            if (needsStartKeyframe) {
                keyframesAlpha.add(createStartKeyframe(interpolator, baseValueAlpha));
            }
            keyframesAlpha.add(createKeyframe(fraction, interpolator, baseValueAlpha));

            final int backgroundColor;
            final int borderColor;

            final TextStyle transition = transform.getTransition();
            // A transition style takes priority, and its strings are parsed without an empty
            // check. Otherwise the widget's appearance is used, where an empty string means
            // transparent. With neither, both colors are transparent.
            if (transition != null) {
                backgroundColor = ColorParser.parse(transition.getFontName());
                borderColor = ColorParser.parse(transition.getTextColor());
            } else if (widget.getAppearance() != null) {
                final TextStyle textStyle = widget.getAppearance();
                String fontName = textStyle.getFontName();
                if (TextUtils.isEmpty(fontName)) {
                    backgroundColor = Color.TRANSPARENT;
                } else {
                    backgroundColor = ColorParser.parse(fontName);
                }
                String borderColorString = textStyle.getTextColor();
                if (TextUtils.isEmpty(borderColorString)) {
                    borderColor = Color.TRANSPARENT;
                } else {
                    borderColor = ColorParser.parse(borderColorString);
                }
            } else {
                backgroundColor = Color.TRANSPARENT;
                borderColor = Color.TRANSPARENT;
            }

            final List<Keyframe> keyframesBackgroundColor = map.get("backgroundColor");
            if (needsStartKeyframe) {
                // Colors use int keyframes to match the Integer-typed color properties and the
                // ArgbEvaluator set in applyProgress.
                keyframesBackgroundColor.add(createStartIntKeyframe(interpolator, backgroundColor));
            }
            keyframesBackgroundColor.add(createIntKeyframe(fraction, interpolator, backgroundColor));

            final List<Keyframe> keyframesBorderColor = map.get("borderColor");
            if (needsStartKeyframe) {
                keyframesBorderColor.add(createStartIntKeyframe(interpolator, borderColor));
            }
            keyframesBorderColor.add(createIntKeyframe(fraction, interpolator, borderColor));
        }

        return map;
    }

    /**
     * A start keyframe sits at fraction 0 and carries the same interpolator as the frame it
     * precedes.
     */
    private static Keyframe createStartKeyframe(Interpolator interpolator, float value) {
        return createKeyframe(0f, interpolator, value);
    }

    private static Keyframe createStartIntKeyframe(Interpolator interpolator, int value) {
        return createIntKeyframe(0f, interpolator, value);
    }

    private static Keyframe createKeyframe(float fraction, Interpolator interpolator, float value) {
        Keyframe keyframe = Keyframe.ofFloat(fraction, value);
        keyframe.setInterpolator(interpolator);
        return keyframe;
    }

    private static Keyframe createIntKeyframe(float fraction, Interpolator interpolator, int value) {
        Keyframe keyframe = Keyframe.ofInt(fraction, value);
        keyframe.setInterpolator(interpolator);
        return keyframe;
    }

    private static Keyframe[] toKeyframeArray(List<Keyframe> keyframes) {
        return keyframes.toArray(new Keyframe[keyframes.size()]);
    }

    /**
     * Creates one list per property, presized for one keyframe per transform. A start keyframe can
     * push a list one past that size, which ArrayList handles by growing.
     */
    private static Map<String, List<Keyframe>> createKeyframeMap(int size) {
        final Map<String, List<Keyframe>> map = new HashMap<>();

        map.put("pivotX", createKeyframeList(size));
        map.put("pivotY", createKeyframeList(size));

        map.put("rotationX", createKeyframeList(size));
        map.put("rotationY", createKeyframeList(size));
        map.put("rotation", createKeyframeList(size));

        map.put("translationX", createKeyframeList(size));
        map.put("translationY", createKeyframeList(size));

        map.put("scaleX", createKeyframeList(size));
        map.put("scaleY", createKeyframeList(size));

        map.put("alpha", createKeyframeList(size));

        map.put("backgroundColor", createKeyframeList(size));
        map.put("borderColor", createKeyframeList(size));

        return map;
    }

    private static List<Keyframe> createKeyframeList(int size) {
        return new ArrayList<>(size);
    }
}
