package com.raltalor.purple.android.kiosk.purple.model.network;

/**
 * A {@code preview} element of an issue.
 */
public class PreviewIssueDto extends BaseIssueDto {

    private String previewIssueId;

    public String getPreviewIssueId() {
        return previewIssueId;
    }

    public void setPreviewIssueId(String previewIssueId) {
        this.previewIssueId = previewIssueId;
    }
}
