package com.raltalor.purple.android.kiosk.purple.model.network;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@code publication} element of the kiosk.
 */
public class PublicationDto extends DisplayDataDto {

    private String publicationId;

    private String currentIssueId;

    private boolean freeConsumable;

    private int freeConsumptionDays;

    private int index;

    private boolean printSubscriptionEnabled;

    private int version;

    private List<PropertyDto> properties = new ArrayList<>();

    private List<IssueDto> issues = new ArrayList<>();

    private List<SubscriptionDto> subscriptions = new ArrayList<>();

    private TocSettingsDto tocSettings;

    public String getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(String publicationId) {
        this.publicationId = publicationId;
    }

    public String getCurrentIssueId() {
        return currentIssueId;
    }

    public void setCurrentIssueId(String currentIssueId) {
        this.currentIssueId = currentIssueId;
    }

    public boolean isFreeConsumable() {
        return freeConsumable;
    }

    public void setFreeConsumable(boolean freeConsumable) {
        this.freeConsumable = freeConsumable;
    }

    public int getFreeConsumptionDays() {
        return freeConsumptionDays;
    }

    public void setFreeConsumptionDays(int freeConsumptionDays) {
        this.freeConsumptionDays = freeConsumptionDays;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isPrintSubscriptionEnabled() {
        return printSubscriptionEnabled;
    }

    public void setPrintSubscriptionEnabled(boolean printSubscriptionEnabled) {
        this.printSubscriptionEnabled = printSubscriptionEnabled;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<PropertyDto> getProperties() {
        return properties;
    }

    public void setProperties(List<PropertyDto> properties) {
        this.properties = properties;
    }

    public List<IssueDto> getIssues() {
        return issues;
    }

    public void setIssues(List<IssueDto> issues) {
        this.issues = issues;
    }

    public List<SubscriptionDto> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(List<SubscriptionDto> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public TocSettingsDto getTocSettings() {
        return tocSettings;
    }

    public void setTocSettings(TocSettingsDto tocSettings) {
        this.tocSettings = tocSettings;
    }
}
