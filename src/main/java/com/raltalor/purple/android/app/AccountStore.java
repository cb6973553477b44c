package com.raltalor.purple.android.app;

import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.MenuManager;

import java.util.List;

/**
 * The signed-in user's roles, as the entitlement server reports them. Menu entries whose access rule the roles don't
 * meet are restricted: as a {@link MenuManager.MenuFilter} the store leaves them out of the app menu.
 */
public interface AccountStore extends MenuManager.MenuFilter {

    /** Replaces the user's roles (null or empty: the anonymous role). */
    void setRoles(List<String> roles);

    /** Whether the user's roles don't meet the entry's access rule. */
    boolean isRestricted(AppMenuEntry menuEntry);

    /** A restricted entry is filtered out of the menu. */
    @Override
    default boolean matches(AppMenuEntry entry) {
        return isRestricted(entry);
    }

    /** Told when the user's roles change. */
    interface AccountListener {

        void onRolesChanged(List<String> roles);
    }
}
