package com.raltalor.purple.storytellingengine.android.parser;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.parser.action.AnimationActionParser;
import com.raltalor.purple.storytellingengine.android.parser.action.AudioActionParser;
import com.raltalor.purple.storytellingengine.android.parser.action.JumpActionParser;
import com.raltalor.purple.storytellingengine.android.parser.action.FlagActionParser;
import com.raltalor.purple.storytellingengine.android.parser.action.OpenFileActionParser;
import com.raltalor.purple.storytellingengine.android.parser.action.OpenWebUrlActionParser;
import com.raltalor.purple.storytellingengine.android.parser.action.PopupActionParser;
import com.raltalor.purple.storytellingengine.android.parser.action.ReferenceActionParser;
import com.raltalor.purple.storytellingengine.android.render.builder.BooleanParser;
import com.raltalor.purple.storytellingengine.android.render.builder.AudioWidgetBuilder;
import com.raltalor.purple.storytellingengine.android.render.builder.ImageWidgetBuilder;
import com.raltalor.purple.storytellingengine.android.render.builder.PdfWidgetBuilder;
import com.raltalor.purple.storytellingengine.android.render.builder.PopupWidgetBuilder;
import com.raltalor.purple.storytellingengine.android.render.builder.TextFrameBuilder;
import com.raltalor.purple.storytellingengine.android.render.builder.VideoWidgetBuilder;
import com.raltalor.purple.storytellingengine.android.render.builder.WebViewWidgetBuilder;
import com.raltalor.purple.storytellingengine.android.render.builder.WidgetBuilder;
import com.raltalor.purple.storytellingengine.android.render.builder.WidgetBuilderBase;
import com.raltalor.purple.storytellingengine.android.widget.ActionGroup;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.ColorFadeOptions;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.FadeOptions;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.SlideOptions;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the parts of a page document that many elements share: child widgets (through the widget builders),
 * action groups (through the action parsers) and scene transitions.
 * <p/>
 * An action group is written {@code <actions name="swipe_left">…actions…</actions>}; a transition
 * {@code <transition type="fade|colorFade|slide" duration="seconds" …/>}.
 */
public class ParserHelper {

    private final WidgetContext context;

    private List<AbstractNodeParser<? extends BaseAction, STWidget>> actionParsers;

    private List<WidgetBuilderBase> builders;

    private WidgetBuilder defaultBuilder;

    ParserHelper(final WidgetContext context) {
        this.context = context;
    }

    private synchronized void createParsers() {
        if (actionParsers == null) {
            actionParsers = new ArrayList<>();
            actionParsers.add(new JumpActionParser(context));
            actionParsers.add(new ReferenceActionParser(context));
            actionParsers.add(new AudioActionParser(context));
            actionParsers.add(new OpenFileActionParser(context));
            actionParsers.add(new OpenWebUrlActionParser(context));
            actionParsers.add(new FlagActionParser(context));
            actionParsers.add(new PopupActionParser(context));
            actionParsers.add(new AnimationActionParser(context));
            builders = new ArrayList<>();
            builders.add(new PdfWidgetBuilder(context));
            builders.add(new TextFrameBuilder(context));
            builders.add(new ImageWidgetBuilder(context));
            builders.add(new AudioWidgetBuilder(context));
            builders.add(new VideoWidgetBuilder(context));
            builders.add(new WebViewWidgetBuilder(context));
            builders.add(new PopupWidgetBuilder(context));
            defaultBuilder = new WidgetBuilder(context);
        }
    }

    /**
     * Builds the widget an element describes and attaches it to the parent.
     *
     * @return the widget, or null when the element names no known widget
     */
    public STWidget buildWidget(final Node node, final BaseWidget parent) {
        createParsers();
        for (WidgetBuilderBase builder : builders) {
            if (builder.supports(node.getNodeName())) {
                return (STWidget) builder.createWidget(node, parent);
            }
        }
        return defaultBuilder.createWidget(node, parent);
    }

    public boolean isWidget(final Node node) {
        createParsers();
        for (WidgetBuilderBase builder : builders) {
            if (builder.supports(node.getNodeName())) {
                return true;
            }
        }
        return context.getEngine().getConfig().getScrollState().isWidget(node.getNodeName());
    }

    /**
     * @return the action an element describes, or null when no parser knows the element
     */
    public BaseAction parseAction(final Node node, final STWidget owner) {
        createParsers();
        for (AbstractNodeParser<? extends BaseAction, STWidget> parser : actionParsers) {
            if (parser.getSupportedNodeNames().contains(node.getNodeName())) {
                return parser.parseNode(node, owner);
            }
        }
        log(StorytellingLog.LogMessage.LogLevel.WARN, "Unknown action %s in widget %s", node.getNodeName(),
                owner.getId());
        return null;
    }

    public ActionGroup parseActionGroup(final Node node, final STWidget owner) {
        final ActionGroup group = new ActionGroup(attribute(node, "name"));
        final NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                final BaseAction action = parseAction(child, owner);
                if (action != null) {
                    group.addAction(action);
                }
            }
        }
        return group;
    }

    /**
     * @return the transition an element describes; an unknown type is logged and read as a fade
     */
    public Transition parseTransition(final Node node) {
        final String type = attribute(node, "type");
        final Transition transition;
        if ("colorFade".equals(type)) {
            final ColorFadeOptions options = new ColorFadeOptions();
            options.setColor(attribute(node, "color"));
            final String pause = attribute(node, "pause");
            if (pause != null) {
                options.setPause(Float.parseFloat(pause));
            }
            transition = options;
        } else if ("slide".equals(type)) {
            transition = new SlideOptions();
        } else {
            if (type != null && !"fade".equals(type)) {
                log(StorytellingLog.LogMessage.LogLevel.WARN, "Unknown transition type %s, using fade", type);
            }
            final FadeOptions options = new FadeOptions();
            final String middleKey = attribute(node, "middleKey");
            options.setMiddleKey(middleKey != null ? Float.parseFloat(middleKey) : 0.5f);
            transition = options;
        }
        final String duration = attribute(node, "duration");
        if (duration != null) {
            transition.setDuration(Float.parseFloat(duration));
        }
        return transition;
    }

    public boolean parseBoolean(final String value) {
        return BooleanParser.parse(value);
    }

    public static String attribute(final Node node, final String name) {
        if (node instanceof Element && ((Element) node).hasAttribute(name)) {
            return ((Element) node).getAttribute(name);
        }
        return null;
    }

    void log(final StorytellingLog.LogMessage.LogLevel level, final String message, final Object... args) {
        context.getEngine().getLog().log(StorytellingLog.LogMessage.builder(ParserHelper.class.getSimpleName())
                .level(level).message(message, args).build());
    }
}
