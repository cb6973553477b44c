/*
 * Callback taking an issue's id and its new IssueState, registered through IssueStorage.
 */
package com.raltalor.purple.android.kiosk;

public interface IssueStateListener {
    void onIssueStateChanged(String id, IssueState issueState);
}
