package com.raltalor.purple.storytellingengine.android.widget;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carries signal values from the widgets that produce them to the widgets bound to them: an observer
 * registers each of its {@link SignalInput}s; when a widget dispatches new {@link WidgetContent}, every
 * input bound to that output is evaluated and its observer gets the new value.
 */
public class SignalDispatcher {

    private static final Logger LOG = LoggerFactory.getLogger(SignalDispatcher.class);

    private final List<Registration> registrations = new ArrayList<>();

    public synchronized void register(final ValueObserver observer, final SignalInput input) {
        for (Registration registration : registrations) {
            if (registration.observer == observer && registration.evaluator.getSignalInput() == input) {
                return;
            }
        }
        registrations.add(new Registration(observer, new SignalEvaluator(input)));
    }

    public synchronized void unregister(final ValueObserver observer, final SignalInput input) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            final Registration registration = registrations.get(i);
            if (registration.observer == observer && registration.evaluator.getSignalInput() == input) {
                registrations.remove(i);
            }
        }
    }

    public void dispatch(final WidgetContent content) {
        final String outputId = content.getOutputId();
        if (outputId == null) {
            return;
        }
        final List<Registration> bound = new ArrayList<>();
        synchronized (this) {
            for (Registration registration : registrations) {
                if (outputId.equals(registration.evaluator.getSignalInput().getOutputId())) {
                    bound.add(registration);
                }
            }
        }
        for (Registration registration : bound) {
            final SignalEvaluator evaluator = registration.evaluator;
            content.writeTo(evaluator);
            registration.observer.provideValues(evaluator);
            final double value = evaluator.evaluate();
            if (Double.isNaN(value)) {
                LOG.warn("Could not evaluate {}", evaluator.getSignalInput());
            } else {
                registration.observer.onValueChanged(evaluator, value);
            }
        }
    }

    private static final class Registration {

        final ValueObserver observer;

        final SignalEvaluator evaluator;

        Registration(final ValueObserver observer, final SignalEvaluator evaluator) {
            this.observer = observer;
            this.evaluator = evaluator;
        }
    }
}
