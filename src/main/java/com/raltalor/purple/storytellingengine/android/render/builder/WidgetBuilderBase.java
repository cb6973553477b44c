package com.raltalor.purple.storytellingengine.android.render.builder;

import com.raltalor.purple.storytellingengine.android.BaseElement;
import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.parser.ParserHelper;
import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.ContainerWidget;
import com.raltalor.purple.storytellingengine.android.widget.LayoutMode;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneModel;
import com.raltalor.purple.storytellingengine.android.widget.stage.ScrollingOptions;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;

import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the widget an element of the page document describes: the element's attributes are the widget's
 * properties, its child elements are action groups ({@code actions}), scene transitions ({@code transition}, in
 * a stage) or child widgets.
 * <p/>
 * Properties every widget has: {@code id}, {@code name}, {@code alias}, {@code x}, {@code y}, {@code width},
 * {@code height} (document points), {@code order}, {@code sortKey}, {@code rotation}, {@code translationX},
 * {@code translationY}, {@code scale}, {@code anchorX}, {@code anchorY}, {@code layout}
 * ({@code absolute}/{@code matchParent}) and {@code tangibility}. A stage also has {@code version},
 * {@code pageWidth}, {@code pageHeight}, {@code scrolling} (e.g. {@code x|y|pagingEnabled}), {@code zoomEnabled},
 * {@code minScale}, {@code maxScale}, {@code loop}, {@code scrollX} and {@code scrollY}; a scene has
 * {@code duration} (seconds).
 * <p/>
 * The models keep the frame as the controllers read it: the width in {@code height}, the height in {@code width},
 * the position (and a stage's page size) in {@code marginTop} (horizontal) and {@code marginLeft} (vertical).
 */
public abstract class WidgetBuilderBase {

    protected final WidgetContext context;

    protected WidgetBuilderBase(final WidgetContext context) {
        this.context = context;
    }

    protected abstract BaseElement createWidgetFromNode(Node node);

    protected abstract List<String> getSupportedTypes();

    public boolean supports(final String nodeName) {
        return getSupportedTypes().contains(nodeName);
    }

    /**
     * Builds the widget of the element with its properties and children, and attaches it to the parent.
     */
    public BaseElement createWidget(final Node node, final Object newParent) {
        final BaseElement widget = createWidgetFromNode(node);
        if (widget != null) {
            applyProperties(node, widget, newParent);
            applyChildren(node, widget, newParent);
            if (newParent instanceof BaseWidget) {
                attachWidget((BaseWidget) newParent, widget);
            }
        }
        return widget;
    }

    protected void applyProperties(final Node node, final BaseElement widget, final Object newParent) {
        final NamedNodeMap attributes = node.getAttributes();
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                final Node attribute = attributes.item(i);
                applyProperty(widget, attribute.getNodeName(), attribute.getNodeValue(), newParent);
            }
        }
    }

    protected void applyChildren(final Node node, final BaseElement widget, final Object newParent) {
        if (!(widget instanceof STWidget)) {
            return;
        }
        final STWidget stWidget = (STWidget) widget;
        final ParserHelper helper = context.getParserHelper();
        if (widget instanceof Stage) {
            context.enterStage((Stage) widget);
        }
        try {
            final NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                final Node child = children.item(i);
                if (child.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                final String name = child.getNodeName();
                if ("actions".equals(name)) {
                    stWidget.addActionGroup(helper.parseActionGroup(child, stWidget));
                } else if ("transition".equals(name) && widget instanceof Stage) {
                    ((Stage) widget).addTransition(helper.parseTransition(child));
                } else if (helper.isWidget(child)) {
                    helper.buildWidget(child, stWidget);
                } else {
                    log(StorytellingLog.LogMessage.LogLevel.WARN, "Ignoring element %s in widget %s", name,
                            stWidget.getWidgetId());
                }
            }
        } finally {
            if (widget instanceof Stage) {
                context.leaveStage((Stage) widget);
            }
        }
    }

    /**
     * Adds the widget to its parent: a scene to its stage, any other widget to its container.
     */
    protected void attachWidget(final BaseWidget parent, final BaseElement widget) {
        if (parent == null) {
            return;
        }
        if (parent instanceof Stage && widget instanceof SceneModel) {
            ((SceneModel) widget).setParent(parent);
            ((Stage) parent).addScene((SceneModel) widget);
        } else if (parent instanceof ContainerWidget && widget instanceof STWidget) {
            ((ContainerWidget) parent).addChild((STWidget) widget);
        } else {
            log(StorytellingLog.LogMessage.LogLevel.ERROR, "Widget %s cannot be placed in %s", widget,
                    parent.getWidgetId());
        }
    }

    /**
     * Sets one property every widget has; an unknown property is logged.
     */
    protected void applyProperty(final BaseElement element, final String name, final String value,
            final Object newParent) {
        if ("id".equals(name)) {
            element.setId(value);
            return;
        } else if ("name".equals(name)) {
            element.setName(value);
            return;
        }
        if (element instanceof Stage && applyStageProperty((Stage) element, name, value)) {
            return;
        }
        if (element instanceof SceneModel && "duration".equals(name)) {
            ((SceneModel) element).setSeconds(Float.parseFloat(value));
            return;
        }
        if (element instanceof BaseWidget && applyFrameProperty((BaseWidget) element, name, value)) {
            return;
        }
        log(StorytellingLog.LogMessage.LogLevel.DEBUG, "Ignoring property %s of %s", name, element);
    }

    private boolean applyFrameProperty(final BaseWidget widget, final String name, final String value) {
        switch (name) {
            case "alias":
                widget.setAlias(value);
                return true;
            case "x":
                widget.setMarginTop(toInt(value));
                return true;
            case "y":
                widget.setMarginLeft(toInt(value));
                return true;
            case "width":
                widget.setHeight(toInt(value));
                return true;
            case "height":
                widget.setWidth(toInt(value));
                return true;
            case "order":
                widget.setOrder(toInt(value));
                return true;
            case "sortKey":
                widget.setSortKey(toInt(value));
                return true;
            case "rotation":
                widget.setRotation(Float.parseFloat(value));
                return true;
            case "translationX":
                widget.setTranslationX(Float.parseFloat(value));
                return true;
            case "translationY":
                widget.setTranslationY(Float.parseFloat(value));
                return true;
            case "scale":
                widget.setScale(Float.parseFloat(value));
                return true;
            case "anchorX":
                widget.setAnchorX(Float.parseFloat(value));
                return true;
            case "anchorY":
                widget.setAnchorY(Float.parseFloat(value));
                return true;
            case "layout":
                widget.setLayoutMode("matchParent".equals(value) ? LayoutMode.MATCH_PARENT : LayoutMode.ABSOLUTE);
                return true;
            case "tangibility":
                if (widget instanceof STWidget) {
                    ((STWidget) widget).setTangibility(STWidget.TangibilityType.fromValue(value));
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean applyStageProperty(final Stage stage, final String name, final String value) {
        switch (name) {
            case "version":
                stage.getAttributes().setVersion(value);
                return true;
            case "pageWidth":
                stage.setMarginTop(toInt(value));
                return true;
            case "pageHeight":
                stage.setMarginLeft(toInt(value));
                return true;
            case "scrolling":
                stage.setScrollingOptions(ScrollingOptions.parseQuery(value));
                return true;
            case "zoomEnabled":
                stage.setPagingEnabled(BooleanParser.parse(value));
                return true;
            case "minScale":
                stage.setScaleX(Float.parseFloat(value));
                return true;
            case "maxScale":
                stage.setScaleY(Float.parseFloat(value));
                return true;
            case "loop":
                stage.setLocked(BooleanParser.parse(value));
                return true;
            case "scrollX":
                stage.setContentWidth(toInt(value));
                return true;
            case "scrollY":
                stage.setContentHeight(toInt(value));
                return true;
            default:
                return false;
        }
    }

    protected static int toInt(final String value) {
        return Math.round(Float.parseFloat(value));
    }

    protected void log(final StorytellingLog.LogMessage.LogLevel level, final String message, final Object... args) {
        context.getEngine().getLog().log(StorytellingLog.LogMessage.builder(getClass().getSimpleName())
                .level(level).message(message, args).build());
    }
}
