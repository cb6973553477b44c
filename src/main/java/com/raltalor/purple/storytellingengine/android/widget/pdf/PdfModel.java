/*
 * Holds a PDF widget's data under the widget type "pdf": the document path and whether thumbnail
 * rendering is on. The controller reads the thumbnail flag during layout and passes it to the
 * view's renderer.
 */
package com.raltalor.purple.storytellingengine.android.widget.pdf;

import com.raltalor.purple.storytellingengine.android.widget.LabeledActionsWidget;

/**
 * A PDF model.
 */
public class PdfModel extends LabeledActionsWidget {

    private String documentPath;

    private boolean thumbnailRenderingEnabled;


    @Override
    public String getWidgetType() {
        return "pdf";
    }

    public boolean getThumbnailRenderingEnabled() {
        return thumbnailRenderingEnabled;
    }

    public void setThumbnailRenderingEnabled(boolean thumbnailRenderingEnabled) {
        this.thumbnailRenderingEnabled = thumbnailRenderingEnabled;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public void setDocumentPath(String documentPath) {
        this.documentPath = documentPath;
    }
}
