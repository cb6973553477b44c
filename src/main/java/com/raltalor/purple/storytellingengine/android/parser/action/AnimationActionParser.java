package com.raltalor.purple.storytellingengine.android.parser.action;

import com.raltalor.purple.storytellingengine.android.parser.ParserHelper;
import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.animation.AnimationAction;
import com.raltalor.purple.storytellingengine.android.widget.animation.LayoutBounds;
import com.raltalor.purple.storytellingengine.android.widget.animation.WidgetTransform;
import com.raltalor.purple.storytellingengine.android.widget.style.TextStyle;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Parses a keyframe animation of the widget whose action group holds it (the {@code enter} group plays when the
 * widget's scene shows; a {@code scrollytelling} one follows the animation time):
 * <pre>
 * &lt;animation duration="1.5" interpolator="ease-in" repeat="endless|pingpong"&gt;
 *   &lt;keyframe time="0" opacity="0" translationX="0" translationY="0"/&gt;
 *   &lt;keyframe time="1.5" opacity="1" translationX="120" scaleX="1" scaleY="1" rotation="0" rotationX="0"
 *     rotationY="0" pivotX="0.5" pivotY="0.5" backgroundColor="#ff0000" borderColor="#000000" interpolator="linear"/&gt;
 * &lt;/animation&gt;
 * </pre>
 * Times are seconds, translations document points, pivots fractions of the widget. The names are inferred; the
 * first-commit animators read the values from the members of {@link AnimationAction}, {@link WidgetTransform} and
 * {@link LayoutBounds} under other names, which this parser follows: the duration is the action's delay, the
 * repeat its target, the interpolator its label; a keyframe's time is the transform's rotation, its opacity the
 * transform's scale; the bounds hold scaleX/scaleY as left/top, rotationX/rotationY as right/bottom, the rotation
 * as opacity and the translations as width/height; the colours are the transition style's font name and text
 * colour.
 */
public class AnimationActionParser extends ActionParser<AnimationAction> {

    public AnimationActionParser(final WidgetContext context) {
        super(context);
    }

    @Override
    protected List<String> getSupportedNodeNames() {
        return Collections.singletonList("animation");
    }

    @Override
    protected AnimationAction createElement(final Node node) {
        return new AnimationAction();
    }

    @Override
    protected void parseAttribute(final AnimationAction action, final String attributeName,
            final String attributeValue, final STWidget widget) {
        if ("duration".equals(attributeName)) {
            action.setDelay(parseDouble(attributeValue));
        } else if ("interpolator".equals(attributeName)) {
            action.setLabel(attributeValue);
        } else if ("repeat".equals(attributeName)) {
            action.setTarget(attributeValue);
        } else {
            super.parseAttribute(action, attributeName, attributeValue, widget);
        }
    }

    @Override
    protected void parseChild(final AnimationAction action, final String childName, final Node childNode,
            final STWidget widget) {
        if ("keyframe".equals(childName)) {
            action.addKeyframe(parseKeyframe(childNode));
        } else {
            super.parseChild(action, childName, childNode, widget);
        }
    }

    private static WidgetTransform parseKeyframe(final Node node) {
        final WidgetTransform keyframe = new WidgetTransform();
        keyframe.setRotation(floatAttribute(node, "time", 0f));
        keyframe.setScale(floatAttribute(node, "opacity", 1f));
        keyframe.setPivotX(floatAttribute(node, "pivotX", 0.5f));
        keyframe.setPivotY(floatAttribute(node, "pivotY", 0.5f));
        keyframe.setName(ParserHelper.attribute(node, "interpolator"));
        if (hasAttribute(node, "scaleX", "scaleY", "rotation", "rotationX", "rotationY", "translationX", "translationY")) {
            final LayoutBounds bounds = new LayoutBounds();
            bounds.setLeft(floatAttribute(node, "scaleX", 1f));
            bounds.setTop(floatAttribute(node, "scaleY", 1f));
            bounds.setOpacity(floatAttribute(node, "rotation", 0f));
            bounds.setRight(floatAttribute(node, "rotationX", 0f));
            bounds.setBottom(floatAttribute(node, "rotationY", 0f));
            bounds.setWidth((int) floatAttribute(node, "translationX", 0f));
            bounds.setHeight((int) floatAttribute(node, "translationY", 0f));
            keyframe.setBounds(bounds);
        }
        final String backgroundColor = ParserHelper.attribute(node, "backgroundColor");
        final String borderColor = ParserHelper.attribute(node, "borderColor");
        if (backgroundColor != null || borderColor != null) {
            final TextStyle colors = new TextStyle();
            colors.setFontName(backgroundColor);
            colors.setTextColor(borderColor);
            keyframe.setTransition(colors);
        }
        return keyframe;
    }

    private static boolean hasAttribute(final Node node, final String... names) {
        for (final String name : names) {
            if (ParserHelper.attribute(node, name) != null) {
                return true;
            }
        }
        return false;
    }

    private static float floatAttribute(final Node node, final String name, final float defaultValue) {
        final String value = ParserHelper.attribute(node, name);
        return value != null ? parseFloat(value) : defaultValue;
    }
}
