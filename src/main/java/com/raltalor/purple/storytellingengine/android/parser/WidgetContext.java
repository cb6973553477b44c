package com.raltalor.purple.storytellingengine.android.parser;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * What the parsers of one page document share: the engine the page is read for, the {@link ParserHelper}, and
 * the stages that enclose the element being read (innermost first).
 */
public class WidgetContext {

    private final StorytellingEngine engine;

    private final ParserHelper parserHelper;

    private final Deque<Stage> stages = new ArrayDeque<>();

    public WidgetContext(final StorytellingEngine engine) {
        this.engine = engine;
        this.parserHelper = new ParserHelper(this);
    }

    public StorytellingEngine getEngine() {
        return engine;
    }

    public ParserHelper getParserHelper() {
        return parserHelper;
    }

    public void enterStage(final Stage stage) {
        stages.push(stage);
    }

    public void leaveStage(final Stage stage) {
        if (stages.peek() == stage) {
            stages.pop();
        }
    }

    /**
     * @return the innermost stage around the element being read, or null outside of any stage
     */
    public Stage getCurrentStage() {
        return stages.peek();
    }
}
