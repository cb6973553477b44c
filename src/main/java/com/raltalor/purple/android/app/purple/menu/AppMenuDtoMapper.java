package com.raltalor.purple.android.app.purple.menu;

import com.raltalor.purple.android.app.menu.AppMenu;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.commons.bundle.Navigation;

import io.reactivex.functions.Function;

import java.util.Collections;
import java.util.List;

/** Maps a read menu document to the app menu: its header, the entries of its app menu navigation, its footer. */
final class AppMenuDtoMapper implements Function<AppMenuDto, AppMenu> {

    public static final AppMenuDtoMapper INSTANCE = new AppMenuDtoMapper();

    private AppMenuDtoMapper() {
    }

    @Override
    public AppMenu apply(AppMenuDto appMenuDto) {
        Navigation navigation = AppMenuNavigationKt.appMenuNavigationOrNull(appMenuDto);
        List<AppMenuEntry> entries = navigation != null
                ? AppMenuNavigationKt.convertToMenuEntries(navigation) : Collections.<AppMenuEntry>emptyList();
        return new AppMenu(appMenuDto.getNavigationHeader(), entries, appMenuDto.getNavigationFooter());
    }
}
