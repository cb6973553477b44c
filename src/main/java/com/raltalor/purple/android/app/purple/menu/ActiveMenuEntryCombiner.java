package com.raltalor.purple.android.app.purple.menu;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.menu.AppMenu;
import com.raltalor.purple.android.app.menu.AppMenuEntry;

import io.reactivex.functions.BiFunction;

/** The menu entry whose target url is the active one (compared ignoring case), if the menu has it. */
final class ActiveMenuEntryCombiner implements BiFunction<AppMenu, Optional<String>, Optional<AppMenuEntry>> {

    @Override
    public Optional<AppMenuEntry> apply(AppMenu appMenu, Optional<String> activeUrl) {
        if (activeUrl.isPresent()) {
            for (AppMenuEntry entry : appMenu.getEntries()) {
                if (entry.getTargetUrl().equalsIgnoreCase(activeUrl.get())) {
                    return Optional.of(entry);
                }
            }
        }
        return Optional.absent();
    }
}
