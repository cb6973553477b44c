package com.raltalor.purple.android.app.menu;

/**
 * The app menu's "current issue" group: whether it is shown (an issue is open) and whether the issue is the screen
 * presented right now (its entry is the active one).
 */
public final class CurrentIssueState {

    private final boolean showCurrentIssue;

    private final boolean currentIssuePresented;

    public CurrentIssueState(boolean showCurrentIssue, boolean currentIssuePresented) {
        this.showCurrentIssue = showCurrentIssue;
        this.currentIssuePresented = currentIssuePresented;
    }

    public boolean getShowCurrentIssue() {
        return showCurrentIssue;
    }

    public boolean isCurrentIssuePresented() {
        return currentIssuePresented;
    }

    public CurrentIssueState copy(boolean showCurrentIssue, boolean currentIssuePresented) {
        return new CurrentIssueState(showCurrentIssue, currentIssuePresented);
    }

    /** Kotlin's data-class copy with defaults: each bit set in the mask keeps that property of the state. */
    public static CurrentIssueState copy$default(CurrentIssueState state, boolean showCurrentIssue,
            boolean currentIssuePresented, int mask, Object marker) {
        return state.copy((mask & 1) != 0 ? state.showCurrentIssue : showCurrentIssue,
                (mask & 2) != 0 ? state.currentIssuePresented : currentIssuePresented);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CurrentIssueState)) {
            return false;
        }
        CurrentIssueState that = (CurrentIssueState) o;
        return showCurrentIssue == that.showCurrentIssue && currentIssuePresented == that.currentIssuePresented;
    }

    @Override
    public int hashCode() {
        return (showCurrentIssue ? 2 : 0) + (currentIssuePresented ? 1 : 0);
    }

    @Override
    public String toString() {
        return "CurrentIssueState{showCurrentIssue=" + showCurrentIssue + ", currentIssuePresented="
                + currentIssuePresented + '}';
    }
}
