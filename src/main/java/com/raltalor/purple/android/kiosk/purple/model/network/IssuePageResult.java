package com.raltalor.purple.android.kiosk.purple.model.network;

/**
 * A page of an issue that matched a search: its index in the issue, its label and title, and an excerpt of its
 * text with the matches marked in HTML.
 */
public class IssuePageResult implements DisplayableSearchResult {

    private int index;

    private String label;

    private String title;

    private String excerpt;

    private transient IssueSearchResult issueSearchResult;

    public IssuePageResult() {
    }

    @Override
    public String getId() {
        return (issueSearchResult == null ? "" : issueSearchResult.getIssueId()) + "#" + index;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getExcerpt() {
        return excerpt;
    }

    /**
     * @return the issue this page belongs to
     */
    public IssueSearchResult getIssueSearchResult() {
        return issueSearchResult;
    }

    void setIssueSearchResult(IssueSearchResult issueSearchResult) {
        this.issueSearchResult = issueSearchResult;
    }
}
