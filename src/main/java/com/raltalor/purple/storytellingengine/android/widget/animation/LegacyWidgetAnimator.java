/*
 * Animates a widget with nineoldandroids ObjectAnimators, and is the subclass the base factory
 * picks below API level M. In each createAnimatorsFor call, buildKeyframes reads the
 * WidgetTransform list of the first action only and turns it into one keyframe list per property
 * name. The repeat count and duration, by contrast, come from the action passed in. The private
 * applyProgress keeps the properties that have more than one keyframe and wraps each in a
 * PropertyValuesHolder, and all of them are combined into a single ObjectAnimator on the view. The
 * translation and pivot holders share the four property objects held in fields, so applyFraction
 * rescales all of them at once.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.util.ColorParser;
import com.raltalor.purple.storytellingengine.android.util.Interpolators;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.LayoutMode;
import com.raltalor.purple.storytellingengine.android.widget.animation.property.BackgroundColorProperty;
import com.raltalor.purple.storytellingengine.android.widget.animation.property.BorderColorProperty;
import com.raltalor.purple.storytellingengine.android.widget.animation.property.PivotXProperty;
import com.raltalor.purple.storytellingengine.android.widget.animation.property.PivotYProperty;
import com.raltalor.purple.storytellingengine.android.widget.animation.property.ScaledProperty;
import com.raltalor.purple.storytellingengine.android.widget.animation.property.TranslationXProperty;
import com.raltalor.purple.storytellingengine.android.widget.animation.property.TranslationYProperty;
import com.raltalor.purple.storytellingengine.android.widget.style.TextStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LegacyWidgetAnimator extends AbstractWidgetAnimator {

    /**
     * One instance serves every translationX holder this animator builds, so a later applyFraction
     * reaches animators that were already created.
     */
    private final TranslationXProperty translationXEvaluator = new TranslationXProperty();

    private final TranslationYProperty translationYEvaluator = new TranslationYProperty();

    private final PivotXProperty pivotXEvaluator = new PivotXProperty();

    private final PivotYProperty pivotYEvaluator = new PivotYProperty();

    LegacyWidgetAnimator(@NonNull StorytellingEngine storyEngine, @NonNull BaseWidget widget,
            @NonNull List<AnimationAction> animations, @NonNull String animationType) {
        super(storyEngine, widget, animations, animationType);
    }

    @Override
    protected void applyFraction(float fraction) {
        // The same fraction goes to all four shared properties; holders for colour, alpha, scale
        // and rotation, and holders bound by name, are not affected.
        ScaledProperty translationXScaledEvaluator = (ScaledProperty) translationXEvaluator;
        translationXScaledEvaluator.setScale(fraction);
        ScaledProperty translationYScaledEvaluator = (ScaledProperty) translationYEvaluator;
        translationYScaledEvaluator.setScale(fraction);
        ScaledProperty pivotXScaledEvaluator = (ScaledProperty) pivotXEvaluator;
        pivotXScaledEvaluator.setScale(fraction);
        ScaledProperty pivotYScaledEvaluator = (ScaledProperty) pivotYEvaluator;
        pivotYScaledEvaluator.setScale(fraction);
    }

    @NonNull
    @Override
    protected List<AnimatorWrapper> createAnimatorsFor(@NonNull View view, @NonNull AnimationAction action) {
        // The repeat value comes from the action's target and is compared with the
        // ValueAnimator.REVERSE constant below.
        final int repeatCount = Interpolators.repeatCountFor(action.getTarget());
        // Calls this class's private applyProgress, not the base method of the same name; private
        // methods are not overridden.
        final ArrayList<PropertyValuesHolder> properties = applyProgress();
        final List<AnimatorWrapper> animators = new ArrayList<>(1);
        // If no property has two keyframes, no animator is built, and this action adds nothing to
        // the base list.
        if (!properties.isEmpty()) {
            final PropertyValuesHolder[] propertiesArray = properties.toArray(new PropertyValuesHolder[properties.size()]);
            final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, propertiesArray);
            // A value equal to the REVERSE constant means endless back-and-forth play; any other
            // value is used directly as the repeat count.
            if (repeatCount == ValueAnimator.REVERSE) {
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(ValueAnimator.REVERSE);
            } else {
                animator.setRepeatCount(repeatCount);
            }
            // A null interpolator makes the animator run on linear timing, which leaves easing to
            // the interpolators set on each keyframe in buildKeyframes.
            animator.setInterpolator(null);
            // getDelay is read as seconds and turned into milliseconds: 1.5 gives 1500.
            // buildKeyframes uses the same formula, so the keyframe fractions match this length.
            animator.setDuration((long) (action.getDelay() * 1000.0));
            animators.add(AnimatorWrapper.create(animator));
        }
        return animators;
    }

    /**
     * Creates the property holders for all properties that have more than one keyframe.
     */
    @NonNull
    private ArrayList<PropertyValuesHolder> applyProgress() {
        // Unrelated to the base class method of the same name; it builds the holders from the map
        // that buildKeyframes returns.
        ArrayList<PropertyValuesHolder> properties = new ArrayList<>(16);
        for (Map.Entry<String, List<Keyframe>> entry : buildKeyframes().entrySet()) {
            final String property = entry.getKey();
            final List<Keyframe> keyframesList = entry.getValue();
            final int size = keyframesList.size();
            // A property with a single keyframe would not change, so it is skipped.
            if (size > 1) {
                LayoutMode mode = widget.getLayoutMode();
                final Keyframe[] keyframes = toKeyframeArray(keyframesList);
                // The colour holders use ArgbEvaluator, so each channel blends on its own instead
                // of the packed int being interpolated as one number.
                if ("backgroundColor".equals(property)) {
                    PropertyValuesHolder backgroundColorHolder = PropertyValuesHolder.ofKeyframe(new BackgroundColorProperty(), keyframes);
                    backgroundColorHolder.setEvaluator(new ArgbEvaluator());
                    properties.add(backgroundColorHolder);
                } else if ("borderColor".equals(property)) {
                    PropertyValuesHolder borderColorHolder = PropertyValuesHolder.ofKeyframe(new BorderColorProperty(), keyframes);
                    borderColorHolder.setEvaluator(new ArgbEvaluator());
                    properties.add(borderColorHolder);
                } else if ("translationX".equals(property) && mode != LayoutMode.MATCH_PARENT) {
                    properties.add(PropertyValuesHolder.ofKeyframe(translationXEvaluator, keyframes));
                } else if ("translationY".equals(property) && mode != LayoutMode.MATCH_PARENT) {
                    properties.add(PropertyValuesHolder.ofKeyframe(translationYEvaluator, keyframes));
                } else if ("pivotX".equals(property) && mode != LayoutMode.MATCH_PARENT) {
                    properties.add(PropertyValuesHolder.ofKeyframe(pivotXEvaluator, keyframes));
                } else if ("pivotY".equals(property) && mode != LayoutMode.MATCH_PARENT) {
                    properties.add(PropertyValuesHolder.ofKeyframe(pivotYEvaluator, keyframes));
                } else {
                    // Other names are bound by string, and the animation library resolves them on
                    // the target view.
                    properties.add(PropertyValuesHolder.ofKeyframe(property, keyframes));
                }
            }
        }
        return properties;
    }

    @NonNull
    private Map<String, List<Keyframe>> buildKeyframes() {
        final AnimationAction action = firstAnimation();
        // With no action or no keyframe list, the map is empty, so there are no holders and no
        // animator.
        if (action == null) {
            return Collections.emptyMap();
        }
        final List<WidgetTransform> keyframes = action.getKeyframes();
        if (keyframes == null) {
            return Collections.emptyMap();
        }
        final int size = keyframes.size();
        final long duration = (long) (action.getDelay() * 1000.0);
        // Every property list is created up front, so none of the get calls below returns null.
        final Map<String, List<Keyframe>> keyframesMap = createKeyframeMap(size);
        final LayoutMode mode = widget.getLayoutMode();
        for (int i = 0; i < size; i++) {
            final WidgetTransform transform = keyframes.get(i);
            // getRotation is read as seconds and becomes the keyframe's offset in milliseconds.
            // Example: 0.5 with a duration of 2000 gives 500 ms, which is fraction 0.25.
            final long rotation = (long) (transform.getRotation() * 1000.0F);
            final float time = progressRatio(rotation, duration);
            final LayoutBounds bounds = transform.getBounds();
            // isReset holds for the first transform when its offset is not zero, or for a single
            // transform at offset zero. It adds a keyframe at fraction 0 so that each list starts
            // at the beginning. For a single transform at zero, this gives the list a second
            // keyframe, so applyProgress keeps it.
            final boolean isInitial = i == 0, isFirst = isInitial && rotation != 0, isOnly = size == 1 && rotation == 0, isReset = isFirst || isOnly;
            // The first transform gets a null interpolator; later ones use the transform name, or
            // the action label when the name is null.
            final Interpolator interpolator = isInitial ? null : createInterpolator(transform.getName(), action.getLabel());
            // Pivot, rotation, translation and scale keyframes are built only in ABSOLUTE mode; in
            // other modes only alpha and the two colours get keyframes.
            if (mode == LayoutMode.ABSOLUTE) {
                final List<Keyframe> pivotXList = keyframesMap.get("pivotX");
                // pivotX multiplies getPivotX by the widget height, and pivotY below multiplies
                // getPivotY by the widget width.
                final float pivotX = transform.getPivotX() * widget.getHeight();
                if (isReset) {
                    pivotXList.add(initialKeyframe(interpolator, pivotX));
                }
                pivotXList.add(createKeyframe(time, interpolator, pivotX));
                final List<Keyframe> pivotYList = keyframesMap.get("pivotY");
                final float pivotY = transform.getPivotY() * widget.getWidth();
                if (isReset) {
                    pivotYList.add(initialKeyframe(interpolator, pivotY));
                }
                pivotYList.add(createKeyframe(time, interpolator, pivotY));
                // Without bounds, only the two pivot lists get entries in this branch.
                if (bounds != null) {
                    final List<Keyframe> rotationXList = keyframesMap.get("rotationX");
                    final float rotationX = bounds.getRight();
                    if (isReset) {
                        rotationXList.add(initialKeyframe(interpolator, rotationX));
                    }
                    // The rotationX, rotationY and rotation keyframes add the widget's current
                    // value, while their reset keyframe at fraction 0 uses the bound value alone.
                    rotationXList.add(createKeyframe(time, interpolator, add(widget.getTranslationX(), rotationX)));
                    final List<Keyframe> rotationYList = keyframesMap.get("rotationY");
                    final float rotationY = bounds.getBottom();
                    if (isReset) {
                        rotationYList.add(initialKeyframe(interpolator, rotationY));
                    }
                    rotationYList.add(createKeyframe(time, interpolator, add(widget.getTranslationY(), rotationY)));
                    final List<Keyframe> rotationList = keyframesMap.get("rotation");
                    final float rotation2 = bounds.getOpacity();
                    if (isReset) {
                        rotationList.add(initialKeyframe(interpolator, rotation2));
                    }
                    rotationList.add(createKeyframe(time, interpolator, add(widget.getRotation(), rotation2)));
                    final List<Keyframe> translationXList = keyframesMap.get("translationX");
                    final float translationX = bounds.getWidth();
                    if (isReset) {
                        translationXList.add(initialKeyframe(interpolator, translationX));
                    }
                    // The translation and scale keyframes use the bound values unchanged,
                    // including at the reset point.
                    translationXList.add(createKeyframe(time, interpolator, translationX));
                    final List<Keyframe> translationYList = keyframesMap.get("translationY");
                    final float translationY = bounds.getHeight();
                    if (isReset) {
                        translationYList.add(initialKeyframe(interpolator, translationY));
                    }
                    translationYList.add(createKeyframe(time, interpolator, translationY));
                    final List<Keyframe> scaleXList = keyframesMap.get("scaleX");
                    final float scaleX = bounds.getLeft();
                    if (isReset) {
                        scaleXList.add(initialKeyframe(interpolator, scaleX));
                    }
                    scaleXList.add(createKeyframe(time, interpolator, scaleX));
                    final List<Keyframe> scaleYList = keyframesMap.get("scaleY");
                    final float scaleY = bounds.getTop();
                    if (isReset) {
                        scaleYList.add(initialKeyframe(interpolator, scaleY));
                    }
                    scaleYList.add(createKeyframe(time, interpolator, scaleY));
                }
            }
            final List<Keyframe> alphaList = keyframesMap.get("alpha");
            // The alpha keyframes take their value from getScale.
            final float scale = transform.getScale();
            if (isReset) {
                alphaList.add(initialKeyframe(interpolator, scale));
            }
            alphaList.add(createKeyframe(time, interpolator, scale));
            final TextStyle transition = transform.getTransition();
            int bgColor, borderColor;
            // When the transform has a TextStyle, the background colour comes from its fontName
            // and the border colour from its textColor. Otherwise the widget appearance supplies
            // them, and an empty string or a missing appearance gives 0.
            if (transition != null) {
                final String fontName = transition.getFontName();
                bgColor = ColorParser.parse(fontName);
                final String textColor = transition.getTextColor();
                borderColor = ColorParser.parse(textColor);
            } else {
                if (widget.getAppearance() != null) {
                    TextStyle appearance = widget.getAppearance();
                    String backgroundHex = appearance.getFontName(),
                            borderHex = appearance.getTextColor();
                    bgColor = !TextUtils.isEmpty(backgroundHex) ? ColorParser.parse(backgroundHex) : 0;
                    borderColor = !TextUtils.isEmpty(borderHex) ? ColorParser.parse(borderHex) : 0;
                } else {
                    bgColor = borderColor = 0;
                }
            }
            final List<Keyframe> backgroundList = keyframesMap.get("backgroundColor");
            if (isReset) {
                // The colour values are ints, so the int overloads build Keyframe.ofInt entries
                // that ArgbEvaluator can blend.
                backgroundList.add(initialKeyframe(interpolator, bgColor));
            }
            backgroundList.add(createKeyframe(time, interpolator, bgColor));
            final List<Keyframe> fontColorList = keyframesMap.get("borderColor");
            if (isReset) {
                fontColorList.add(initialKeyframe(interpolator, borderColor));
            }
            fontColorList.add(createKeyframe(time, interpolator, borderColor));
        }

        return keyframesMap;
    }

    /**
     * Builds the extra keyframe at fraction 0 used in the reset case; this overload handles float
     * properties.
     */
    private static Keyframe initialKeyframe(Interpolator interpolator, float value) {
        return createKeyframe(0F, interpolator, value);
    }

    private static Keyframe initialKeyframe(Interpolator interpolator, int value) {
        return createKeyframe(0F, interpolator, value);
    }

    /**
     * The interpolator set here governs the stretch of time that ends at this keyframe, so the
     * initial keyframe's null interpolator does not affect the animation.
     */
    private static Keyframe createKeyframe(float time, Interpolator interpolator, float value) {
        final Keyframe keyframe = Keyframe.ofFloat(time, value);
        keyframe.setInterpolator(interpolator);
        return keyframe;
    }

    private static Keyframe createKeyframe(float time, Interpolator interpolator, int value) {
        final Keyframe keyframe = Keyframe.ofInt(time, value);
        keyframe.setInterpolator(interpolator);
        return keyframe;
    }

    private static Keyframe[] toKeyframeArray(List<Keyframe> keyframeList) {
        return keyframeList.toArray(new Keyframe[keyframeList.size()]);
    }

    /**
     * Twelve names, the full set buildKeyframes writes. Each list is sized for one keyframe per
     * transform, although the reset case adds one more.
     */
    private static Map<String, List<Keyframe>> createKeyframeMap(int size) {
        final Map<String, List<Keyframe>> keyframes = new HashMap<>();
        keyframes.put("pivotX", createKeyframeList(size));
        keyframes.put("pivotY", createKeyframeList(size));
        keyframes.put("rotationX", createKeyframeList(size));
        keyframes.put("rotationY", createKeyframeList(size));
        keyframes.put("rotation", createKeyframeList(size));
        keyframes.put("translationX", createKeyframeList(size));
        keyframes.put("translationY", createKeyframeList(size));
        keyframes.put("scaleX", createKeyframeList(size));
        keyframes.put("scaleY", createKeyframeList(size));
        keyframes.put("alpha", createKeyframeList(size));
        keyframes.put("backgroundColor", createKeyframeList(size));
        keyframes.put("borderColor", createKeyframeList(size));
        return keyframes;
    }

    private static List<Keyframe> createKeyframeList(int size) {
        return new ArrayList<>(size);
    }

}
