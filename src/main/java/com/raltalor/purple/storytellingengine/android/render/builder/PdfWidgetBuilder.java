/*
 * Builds PdfModel widgets for nodes of type "pdf". createWidgetFromNode delegates to
 * createPdfWidget, which returns a new model without reading the node. All three property hooks
 * funnel into setPdfProperty. That method handles the PDF-specific names and passes every other
 * name to the parent builder's widget property handling.
 */
package com.raltalor.purple.storytellingengine.android.render.builder;

import com.raltalor.purple.storytellingengine.android.BaseElement;
import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.pdf.PdfModel;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class PdfWidgetBuilder extends PropertyWidgetBuilder {

    public PdfWidgetBuilder(final WidgetContext widgetContext) {
        super(widgetContext);
    }

    @Override
    protected BaseElement createWidgetFromNode(final Node widgetNode) {
        return createPdfWidget(widgetNode);
    }

    @Override
    protected List<String> getSupportedTypes() {
        return Collections.singletonList("pdf");
    }

    protected PdfModel createPdfWidget(final Node widgetNode) {
        return new PdfModel();
    }

    @Override
    protected void applyProperty(
            final BaseElement widget,
            final String name,
            final String value,
            final Object newParent
    ) {
        // The widget must be a PdfModel and the parent a BaseWidget or null, otherwise these casts
        // throw ClassCastException.
        setPdfProperty((PdfModel) widget, name, value, (BaseWidget) newParent);
    }

    @Override
    protected void applyWidgetProperty(
            final STWidget widget,
            final String name,
            final String value,
            final BaseWidget newParent
    ) {
        setPdfProperty((PdfModel) widget, name, value, newParent);
    }

    @Override
    protected void applyNestedProperty(
            final BaseWidget widget,
            final String name,
            final String value,
            final BaseWidget newParent
    ) {
        setPdfProperty((PdfModel) widget, name, value, newParent);
    }

    /**
     * Names are matched case-sensitively. Any name not listed here, such as a generic layout
     * property, falls through to the parent builder, so common properties still apply to PDF
     * widgets.
     */
    protected void setPdfProperty(
            final PdfModel pdfModel,
            final String name,
            final String value,
            final BaseWidget newParent
    ) {
        if ("contentURL".equals(name)) {
            pdfModel.setContentUrl(value);
        } else if ("generateThumbnail".equals(name)) {
            // The raw string is converted through BooleanParser, so its accepted spellings decide
            // whether thumbnails are enabled.
            pdfModel.setThumbnailRenderingEnabled(BooleanParser.parse(value));
        } else if ("thumbnailWidgetId".equals(name)) {
            pdfModel.setDocumentPath(value);
        } else {
            // Calls super directly rather than this.applyWidgetProperty, because that method is
            // overridden above and would route straight back into setPdfProperty without end.
            super.applyWidgetProperty(pdfModel, name, value, newParent);
        }
    }
}
