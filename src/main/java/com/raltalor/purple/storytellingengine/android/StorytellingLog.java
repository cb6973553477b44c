package com.raltalor.purple.storytellingengine.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects the problems an engine meets while it loads and runs a page (unknown fonts, widgets without a
 * valid media id, media that cannot be loaded, ...) so that the host can show them.
 * <p/>
 * Every message is kept and handed to the registered {@link LogListener}s as it arrives.
 */
public class StorytellingLog {

    private static final Logger LOG = LoggerFactory.getLogger(StorytellingLog.class);

    private final List<LogMessage> messages = new CopyOnWriteArrayList<>();

    private final List<LogListener> listeners = new CopyOnWriteArrayList<>();

    public void log(final LogMessage message) {
        if (message == null) {
            return;
        }
        switch (message.getLevel()) {
            case ERROR:
                LOG.error("{}: {}", message.getTag(), message.getText());
                break;
            case WARN:
                LOG.warn("{}: {}", message.getTag(), message.getText());
                break;
            case INFO:
                LOG.info("{}: {}", message.getTag(), message.getText());
                break;
            default:
                LOG.debug("{}: {}", message.getTag(), message.getText());
                break;
        }
        messages.add(message);
        for (LogListener listener : listeners) {
            listener.onLogMessage(message);
        }
    }

    /**
     * @return a snapshot of the messages logged so far, oldest first
     */
    public List<LogMessage> getMessages() {
        return Collections.unmodifiableList(new ArrayList<>(messages));
    }

    public void addListener(final LogListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(final LogListener listener) {
        listeners.remove(listener);
    }

    public void clear() {
        messages.clear();
    }

    public interface LogListener {

        void onLogMessage(LogMessage message);
    }

    public static final class LogMessage {

        public enum LogLevel {
            DEBUG, INFO, WARN, ERROR
        }

        private final String tag;

        private final LogLevel level;

        private final String text;

        private LogMessage(final String tag, final LogLevel level, final String text) {
            this.tag = tag;
            this.level = level;
            this.text = text;
        }

        public static Builder builder(final String tag) {
            return new Builder(tag);
        }

        public String getTag() {
            return tag;
        }

        public LogLevel getLevel() {
            return level;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "[%s] %s: %s", level, tag, text);
        }

        public static final class Builder {

            private final String tag;

            private LogLevel level = LogLevel.INFO;

            private String text = "";

            private Builder(final String tag) {
                this.tag = tag;
            }

            public Builder level(final LogLevel level) {
                if (level != null) {
                    this.level = level;
                }
                return this;
            }

            /**
             * Sets the text; with arguments the text is a {@link String#format(String, Object...)} pattern.
             */
            public Builder message(final String message, final Object... args) {
                if (message == null) {
                    this.text = "";
                } else if (args == null || args.length == 0) {
                    this.text = message;
                } else {
                    this.text = String.format(Locale.US, message, args);
                }
                return this;
            }

            public LogMessage build() {
                return new LogMessage(tag, level, text);
            }
        }
    }
}
