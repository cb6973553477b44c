package com.raltalor.purple.storytellingengine.android.widget;

/**
 * A binding of a page document: the widget property it drives ({@code currentAnimationTime},
 * {@code currentMediaTime}, ...), the id of the {@link SignalOutput} it listens to, and the formula that turns
 * the output's variables into the property's value (for example {@code contentOffsetRel * duration}).
 */
public class SignalInput {

    private String property;

    private String outputId;

    private String expression;

    public String getProperty() {
        return property;
    }

    public void setProperty(final String property) {
        this.property = property;
    }

    public String getOutputId() {
        return outputId;
    }

    public void setOutputId(final String outputId) {
        this.outputId = outputId;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(final String expression) {
        this.expression = expression;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final SignalInput that = (SignalInput) o;
        return java.util.Objects.equals(property, that.property) && java.util.Objects.equals(outputId, that.outputId)
                && java.util.Objects.equals(expression, that.expression);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(property, outputId, expression);
    }

    @Override
    public String toString() {
        return "SignalInput{" + property + " <- " + outputId + ": " + expression + '}';
    }
}
