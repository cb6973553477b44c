package com.raltalor.purple.android.kiosk.purple.model.network;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An {@code issue} element of a publication.
 */
public class IssueDto extends BaseIssueDto {

    private String issueId;

    private String externalId;

    private boolean paid;

    private boolean locked;

    private String alias;

    private boolean forceContentPageShareEnabled;

    private boolean contentShareIconDisabled;

    private Set<String> tags = new HashSet<>();

    private Set<String> categories = new HashSet<>();

    private PreviewIssueDto preview;

    private List<PropertyDto> properties = new ArrayList<>();

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isForceContentPageShareEnabled() {
        return forceContentPageShareEnabled;
    }

    public void setForceContentPageShareEnabled(boolean forceContentPageShareEnabled) {
        this.forceContentPageShareEnabled = forceContentPageShareEnabled;
    }

    public boolean isContentShareIconDisabled() {
        return contentShareIconDisabled;
    }

    public void setContentShareIconDisabled(boolean contentShareIconDisabled) {
        this.contentShareIconDisabled = contentShareIconDisabled;
    }

    public Set<String> getTags() {
        return tags;
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    public Set<String> getCategories() {
        return categories;
    }

    public void setCategories(Set<String> categories) {
        this.categories = categories;
    }

    public PreviewIssueDto getPreview() {
        return preview;
    }

    public void setPreview(PreviewIssueDto preview) {
        this.preview = preview;
    }

    public List<PropertyDto> getProperties() {
        return properties;
    }

    public void setProperties(List<PropertyDto> properties) {
        this.properties = properties;
    }
}
