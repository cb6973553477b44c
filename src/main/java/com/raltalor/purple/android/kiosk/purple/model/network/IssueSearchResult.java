package com.raltalor.purple.android.kiosk.purple.model.network;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

import java.util.ArrayList;
import java.util.List;

/**
 * An issue that the backend's search found, with the pages that matched (as the search endpoint answers it).
 * The search view model links it to the catalog's {@link Issue} ({@link #getSource()}).
 */
public class IssueSearchResult implements DisplayableSearchResult {

    private String issueId;

    private List<IssuePageResult> pages = new ArrayList<>();

    private transient Issue source;

    public IssueSearchResult() {
    }

    public IssueSearchResult(String issueId, List<IssuePageResult> pages) {
        this.issueId = issueId;
        this.pages = pages;
    }

    @Override
    public String getId() {
        return "issue:" + issueId;
    }

    public String getIssueId() {
        return issueId;
    }

    public List<IssuePageResult> getPages() {
        return pages == null ? new ArrayList<IssuePageResult>() : pages;
    }

    /**
     * @return the catalog issue that was found
     */
    public Issue getSource() {
        return source;
    }

    /**
     * Links this result and its pages to the catalog issue.
     */
    public void setSource(Issue source) {
        this.source = source;
        for (IssuePageResult page : getPages()) {
            page.setIssueSearchResult(this);
        }
    }
}
