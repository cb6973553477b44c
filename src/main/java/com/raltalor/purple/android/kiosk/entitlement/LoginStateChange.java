package com.raltalor.purple.android.kiosk.entitlement;

/**
 * A change of the entitlement login state and why it happened.
 */
public final class LoginStateChange {

    private final EntitlementManager.LoginState state;

    private final EntitlementManager.LoginStateChangeReason reason;

    public LoginStateChange(EntitlementManager.LoginState state, EntitlementManager.LoginStateChangeReason reason) {
        this.state = state;
        this.reason = reason;
    }

    public EntitlementManager.LoginState getState() {
        return state;
    }

    public EntitlementManager.LoginState getLoginState() {
        return state;
    }

    public EntitlementManager.LoginStateChangeReason getReason() {
        return reason;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LoginStateChange)) {
            return false;
        }
        LoginStateChange that = (LoginStateChange) o;
        return state == that.state && reason == that.reason;
    }

    @Override
    public int hashCode() {
        return 31 * (state != null ? state.hashCode() : 0) + (reason != null ? reason.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "LoginStateChange{state=" + state + ", reason=" + reason + '}';
    }
}
