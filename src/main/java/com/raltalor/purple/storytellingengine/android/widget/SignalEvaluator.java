package com.raltalor.purple.storytellingengine.android.widget;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Evaluates the formula of one {@link SignalInput} over variables.
 * <p/>
 * Formulas are arithmetic: numbers, variable names, {@code + - * /}, parentheses, unary minus and the
 * functions {@code min(a, b)}, {@code max(a, b)} and {@code clamp(x, lo, hi)}. An empty formula passes the
 * variable named like the input's property through. A formula that cannot be read, or that names a
 * variable nobody set, gives {@link Double#NaN}.
 */
public class SignalEvaluator {

    private final SignalInput signalInput;

    private final Map<String, Double> variables = new HashMap<>();

    public SignalEvaluator(final SignalInput signalInput) {
        this.signalInput = signalInput;
    }

    public SignalInput getSignalInput() {
        return signalInput;
    }

    public void setVariable(final String name, final double value) {
        variables.put(name, value);
    }

    public double evaluate() {
        String expression = signalInput.getExpression();
        if (expression == null || expression.trim().isEmpty()) {
            expression = signalInput.getProperty();
        }
        if (expression == null) {
            return Double.NaN;
        }
        try {
            final Parser parser = new Parser(expression);
            final double value = parser.parseExpression();
            parser.expectEnd();
            return value;
        } catch (IllegalArgumentException e) {
            return Double.NaN;
        }
    }

    private final class Parser {

        private final String text;

        private int pos;

        Parser(final String text) {
            this.text = text;
        }

        double parseExpression() {
            double value = parseTerm();
            while (true) {
                skipSpaces();
                if (accept('+')) {
                    value += parseTerm();
                } else if (accept('-')) {
                    value -= parseTerm();
                } else {
                    return value;
                }
            }
        }

        private double parseTerm() {
            double value = parseFactor();
            while (true) {
                skipSpaces();
                if (accept('*')) {
                    value *= parseFactor();
                } else if (accept('/')) {
                    value /= parseFactor();
                } else {
                    return value;
                }
            }
        }

        private double parseFactor() {
            skipSpaces();
            if (accept('-')) {
                return -parseFactor();
            }
            if (accept('+')) {
                return parseFactor();
            }
            if (accept('(')) {
                final double value = parseExpression();
                expect(')');
                return value;
            }
            if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                final int start = pos;
                while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                    pos++;
                }
                return Double.parseDouble(text.substring(start, pos));
            }
            if (pos < text.length() && Character.isJavaIdentifierStart(text.charAt(pos))) {
                final int start = pos;
                while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos))) {
                    pos++;
                }
                final String name = text.substring(start, pos);
                skipSpaces();
                if (accept('(')) {
                    return parseFunction(name.toLowerCase(Locale.US));
                }
                final Double value = variables.get(name);
                if (value == null) {
                    throw new IllegalArgumentException("Unknown variable " + name);
                }
                return value;
            }
            throw new IllegalArgumentException("Unexpected input at " + pos + " in " + text);
        }

        private double parseFunction(final String name) {
            final double first = parseExpression();
            expect(',');
            final double second = parseExpression();
            switch (name) {
                case "min":
                    expect(')');
                    return Math.min(first, second);
                case "max":
                    expect(')');
                    return Math.max(first, second);
                case "clamp":
                    expect(',');
                    final double third = parseExpression();
                    expect(')');
                    return Math.max(second, Math.min(third, first));
                default:
                    throw new IllegalArgumentException("Unknown function " + name);
            }
        }

        private boolean accept(final char c) {
            skipSpaces();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(final char c) {
            if (!accept(c)) {
                throw new IllegalArgumentException("Expected " + c + " at " + pos + " in " + text);
            }
        }

        void expectEnd() {
            skipSpaces();
            if (pos != text.length()) {
                throw new IllegalArgumentException("Unexpected input at " + pos + " in " + text);
            }
        }

        private void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }
    }
}
