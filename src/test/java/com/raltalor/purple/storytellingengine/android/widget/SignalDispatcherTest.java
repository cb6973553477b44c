package com.raltalor.purple.storytellingengine.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltalor.purple.storytellingengine.android.widget.scene.SceneModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignalDispatcherTest {

    /** The scroll offset of a text segment, as a text frame sends it. */
    static class ScrollOffset extends WidgetContent {
        final double relative;

        ScrollOffset(SignalOutput output, double relative) {
            super(output);
            this.relative = relative;
        }

        @Override
        public void writeTo(SignalEvaluator evaluator) {
            evaluator.setVariable("contentOffsetRel", relative);
        }
    }

    /** Observes like a scene: it knows its duration and takes the animation time. */
    static class SceneObserver implements ValueObserver {
        final List<String> properties = new ArrayList<>();
        final List<Double> values = new ArrayList<>();

        @Override
        public void provideValues(SignalEvaluator evaluator) {
            evaluator.setVariable("duration", 4000L);
        }

        @Override
        public void onValueChanged(SignalEvaluator evaluator, double newValue) {
            properties.add(evaluator.getSignalInput().getProperty());
            values.add(newValue);
        }
    }

    private static SignalInput input(String outputId, String expression) {
        SignalInput input = new SignalInput();
        input.setProperty("currentAnimationTime");
        input.setOutputId(outputId);
        input.setExpression(expression);
        return input;
    }

    @Test
    public void aScrolledTextDrivesTheAnimationTimeOfABoundScene() {
        SceneModel scene = new SceneModel();
        scene.addChild(input("segment-1", "contentOffsetRel * duration"));
        SignalOutput segment = new SignalOutput() { };
        segment.setOutputId("segment-1");
        SignalOutput otherSegment = new SignalOutput() { };
        otherSegment.setOutputId("segment-2");

        SignalDispatcher dispatcher = new SignalDispatcher();
        SceneObserver observer = new SceneObserver();
        for (SignalInput binding : scene.getChildren2()) {
            dispatcher.register(observer, binding);
        }
        dispatcher.dispatch(new ScrollOffset(segment, 0.25));
        dispatcher.dispatch(new ScrollOffset(otherSegment, 0.9));

        assertEquals(1, observer.values.size());
        assertEquals("currentAnimationTime", observer.properties.get(0));
        assertEquals(1000.0, observer.values.get(0), 1e-9);

        for (SignalInput binding : scene.getChildren2()) {
            dispatcher.unregister(observer, binding);
        }
        dispatcher.dispatch(new ScrollOffset(segment, 0.5));
        assertEquals(1, observer.values.size());
    }

    @Test
    public void formulasKnowPrecedenceParenthesesAndFunctions() {
        SignalEvaluator evaluator = new SignalEvaluator(input("o", "clamp((a - 2) * -b / 4 + 10, 0, 8)"));
        evaluator.setVariable("a", 6);
        evaluator.setVariable("b", 3);
        assertEquals(7.0, evaluator.evaluate(), 1e-9);

        SignalEvaluator bounded = new SignalEvaluator(input("o", "max(0, min(a, 1.5))"));
        bounded.setVariable("a", 7);
        assertEquals(1.5, bounded.evaluate(), 1e-9);

        SignalEvaluator passThrough = new SignalEvaluator(input("o", ""));
        passThrough.setVariable("currentAnimationTime", 12);
        assertEquals(12.0, passThrough.evaluate(), 1e-9);
    }

    @Test
    public void unreadableFormulasReachNoObserver() {
        assertTrue(Double.isNaN(new SignalEvaluator(input("o", "unknown * 2")).evaluate()));
        assertTrue(Double.isNaN(new SignalEvaluator(input("o", "(1 + 2")).evaluate()));
        assertTrue(Double.isNaN(new SignalEvaluator(input("o", "1 2")).evaluate()));

        SignalOutput segment = new SignalOutput() { };
        segment.setOutputId("segment-1");
        SignalDispatcher dispatcher = new SignalDispatcher();
        SceneObserver observer = new SceneObserver();
        dispatcher.register(observer, input("segment-1", "missing + 1"));
        dispatcher.dispatch(new ScrollOffset(segment, 0.5));
        assertTrue(observer.values.isEmpty());
    }
}
