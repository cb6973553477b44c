package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.menu.AppMenu;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.CurrentIssueState;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserRoleManagerTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final PersistentDataService preferences = new SimplePersistentDataService(application.getResources(),
            application.getSharedPreferences("user_roles_test", Context.MODE_PRIVATE));
    private final RecordingMenu menu = new RecordingMenu();

    private static AppMenuEntry entry(String accessRule) {
        return new AppMenuEntry("Entry", "purple://app/settings/open", accessRule);
    }

    @Test
    public void anAnonymousUserSeesOpenEntriesOnlyAndTheRolesFilterTheMenu() {
        UserRoleManager roles = new UserRoleManager(preferences, menu);

        assertEquals(List.of(roles), menu.filters);
        assertTrue(menu.filters.get(0).matches(entry("hasRole('ROLE_SUBSCRIBER')")));
        assertFalse(roles.isRestricted(entry(null)));
        assertFalse(roles.isRestricted(entry("permitAll")));
        assertFalse(roles.isRestricted(entry("hasRole('ROLE_ANONYMOUS')")));
        assertTrue(roles.isRestricted(entry("hasRole('ROLE_SUBSCRIBER')")));
        assertTrue(roles.isRestricted(entry("hasAnyRole('ROLE_SUBSCRIBER,ROLE_EDITOR')")));
    }

    @Test
    public void newRolesAreKeptResetTheMenuAndHoldAfterARestart() {
        UserRoleManager roles = new UserRoleManager(preferences, menu);

        roles.setRoles(List.of("ROLE_SUBSCRIBER", "ROLE_USER"));

        assertEquals(1, menu.resets);
        UserRoleManager restarted = new UserRoleManager(preferences, new RecordingMenu());
        assertFalse(restarted.isRestricted(entry("hasAnyRole('ROLE_SUBSCRIBER,ROLE_EDITOR')")));
        assertTrue(restarted.isRestricted(entry("hasRole('ROLE_EDITOR')")));
        assertTrue(restarted.isRestricted(entry("hasRole('ROLE_ANONYMOUS')")));
    }

    /** The menu the roles filter: records the filters added and the resets. */
    private static final class RecordingMenu implements MenuManager {
        final List<MenuFilter> filters = new ArrayList<>();
        int resets;

        @Override
        public Flowable<AppMenu> observeFilters() {
            return Flowable.empty();
        }

        @Override
        public Flowable<Optional<AppMenuEntry>> observeErrors() {
            return Flowable.empty();
        }

        @Override
        public Flowable<CurrentIssueState> observeState() {
            return Flowable.empty();
        }

        @Override
        public void addFilter(MenuFilter menuFilter) {
            filters.add(menuFilter);
        }

        @Override
        public void removeFilter(MenuFilter menuFilter) {
            filters.remove(menuFilter);
        }

        @Override
        public void setEnabled(boolean enable) {
        }

        @Override
        public void removeItem(String id) {
        }

        @Override
        public void refresh() {
        }

        @Override
        public AppMenuEntry findItem(String entryId) {
            return null;
        }

        @Override
        public void reset() {
            resets++;
        }
    }
}
