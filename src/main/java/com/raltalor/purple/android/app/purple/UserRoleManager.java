/*
 * Keeps the current user's roles, persists them under PREF_USER_ROLES as a comma-joined string,
 * and acts as a menu filter that hides entries whose access rule the roles do not satisfy. The
 * constructor restores saved roles, defaulting to ROLE_ANONYMOUS, and registers itself with the
 * menu manager. setRoles replaces the list, notifies listeners, resets the menu, then stores the
 * new value.
 */
package com.raltalor.purple.android.app.purple;

import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.raltalor.purple.android.app.AccountStore;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserRoleManager implements AccountStore {

    private static final Logger logger = LoggerFactory.getLogger(UserRoleManager.class);

    protected static final Pattern permitAllPattern = Pattern.compile("permitAll");
    /**
     * Group 1 captures the quoted text, e.g. hasRole('ADMIN') yields ADMIN; matches() requires the
     * whole rule to have this shape.
     */
    protected static final Pattern hasRolePattern = Pattern.compile("hasRole+\\('(.*?)'\\)");
    protected static final Pattern hasAnyRolePattern = Pattern.compile("hasAnyRole+\\('(.*?)'\\)");

    private final List<String> roles = new ArrayList<>();

    private final PersistentDataService preferences;

    private final MenuManager menu;

    private final Set<AccountListener> listeners;

    public UserRoleManager(PersistentDataService preferences, MenuManager menu) {
        this.preferences = preferences;
        this.menu = menu;
        this.listeners = new HashSet<>();

        String defValue = "ROLE_ANONYMOUS";
        String savedRoles = this.preferences.restore("PREF_USER_ROLES", defValue);

        roles.addAll(Splitter.on(',').splitToList((CharSequence) savedRoles));

        menu.addFilter(this);
    }

    @Override
    public void setRoles(List<String> rolesCollection) {
        roles.clear();

        if (rolesCollection != null && !rolesCollection.isEmpty()) {
            roles.addAll(rolesCollection);
        } else {
            // A null or empty list falls back to ROLE_ANONYMOUS, so roles is never empty after
            // this call.
            roles.addAll(Collections.singletonList("ROLE_ANONYMOUS"));
        }

        logger.debug("New user roles: {}", roles);
        notifyListeners();
        preferences.store("PREF_USER_ROLES", Joiner.on(',').join(roles));
    }

    @Override
    public boolean isRestricted(AppMenuEntry menuEntry) {
        return !checkAccess(roles, menuEntry.getAccessRule());
    }

    private void notifyListeners() {
        // Iterating over a copy lets a listener add or remove listeners during the callback
        // without a ConcurrentModificationException.
        final Set<AccountListener> listeners = new HashSet<>(this.listeners);
        for (final AccountListener listener : listeners) {
            listener.onRolesChanged(roles);
        }

        menu.reset();
    }

    /**
     * Checks if given authorization string matches given authorities
     *
     * @param authorities   User granted roles
     * @param requirement   Authorization rule
     */
    private static boolean checkAccess(List<String> authorities, String requirement) {
        // An empty or null rule grants access. Rules are tried as hasRole, hasAnyRole, then
        // permitAll; any other text is read as a comma-separated list where one held role
        // suffices, e.g. 'ADMIN,EDITOR' admits a user with EDITOR.
        if (TextUtils.isEmpty(requirement)) {
            return true;
        }

        Matcher matcher = hasRolePattern.matcher(requirement);
        if (matcher.matches()) {
            return matchesRoles(authorities, matcher.group(1), false);
        }

        matcher = hasAnyRolePattern.matcher(requirement);
        if (matcher.matches()) {
            return matchesRoles(authorities, matcher.group(1), true);
        }

        matcher = permitAllPattern.matcher(requirement);
        if (matcher.matches()) {
            return true;
        }

        return matchesRoles(authorities, requirement, true);
    }

    /**
     * With matchesAny, returns true at the first held role, else false; otherwise returns false at
     * the first missing role, else true. Empty pieces are skipped. E.g. hasRole('A,B') with roles
     * [A] fails on B.
     */
    private static boolean matchesRoles(List<String> authorities, String requirement, boolean matchesAny) {
        for (String role : Splitter.on(',').omitEmptyStrings().split((CharSequence) requirement)) {
            if (authorities.contains(role) && matchesAny) {
                return true;
            } else if (!authorities.contains(role) && !matchesAny) {
                return false;
            }
        }
        return !matchesAny;
    }
}
