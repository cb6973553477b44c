package com.raltalor.purple.android.kiosk.purple.model.domain;

import java.util.Collections;
import java.util.List;

/**
 * The subscription server's answer to a receipt (subscription codes, an entitlement): the issues and products it
 * grants access to, the codes it didn't accept (comma-separated) and whether earlier grants are reset.
 */
public class Receipt {

    private List<String> issueIds;

    private List<String> productIds;

    private String invalidCodes;

    private boolean reset;

    public Receipt() {
    }

    public Receipt(List<String> issueIds, List<String> productIds, String invalidCodes, boolean reset) {
        this.issueIds = issueIds;
        this.productIds = productIds;
        this.invalidCodes = invalidCodes;
        this.reset = reset;
    }

    public List<String> getIssueIds() {
        return issueIds != null ? issueIds : Collections.<String>emptyList();
    }

    public List<String> getProductIds() {
        return productIds != null ? productIds : Collections.<String>emptyList();
    }

    /** The codes the server didn't accept, comma-separated, or null when it accepted all. */
    public String getInvalidCodes() {
        return invalidCodes;
    }

    /** Whether the access granted before this receipt is dropped. */
    public boolean isReset() {
        return reset;
    }

    @Override
    public String toString() {
        return "Receipt{issueIds=" + issueIds + ", productIds=" + productIds + ", invalidCodes='" + invalidCodes
                + "', reset=" + reset + '}';
    }
}
