package com.raltalor.purple.android.app.purple.menu;

import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.commons.bundle.Navigation;
import com.raltalor.purple.android.commons.bundle.NavigationNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app menu's navigation: the {@code app_menu} navigation of the menu document as a {@link Navigation}, and its
 * nodes as menu entries (title in the device's language, else the default title; the access rule travels in the
 * node's sections under {@link #SECTION_ACCESS}).
 */
public final class AppMenuNavigationKt {

    public static final String NAVIGATION_TYPE_APP_MENU = "app_menu";

    static final String SECTION_ACCESS = "access";

    static final String TITLE_DEFAULT = "default";

    private AppMenuNavigationKt() {
    }

    /** The document's navigation of type {@code app_menu} (or its only untyped one), or null. */
    public static Navigation appMenuNavigationOrNull(AppMenuDto appMenuDto) {
        for (AppMenuDto.NavigationDto navigationDto : appMenuDto.getNavigations()) {
            String type = navigationDto.getType();
            if (type == null || NAVIGATION_TYPE_APP_MENU.equals(type)) {
                return toNavigation(navigationDto);
            }
        }
        return null;
    }

    public static List<AppMenuEntry> convertToMenuEntries(Navigation navigation) {
        String language = Locale.getDefault().getLanguage();
        List<AppMenuEntry> entries = new ArrayList<>();
        for (NavigationNode node : navigation.getNavigationNodes()) {
            if (!node.isEnabled()) {
                continue;
            }
            Map<String, String> titles = node.getTitles();
            String title = titles.containsKey(language) ? titles.get(language) : titles.get(TITLE_DEFAULT);
            entries.add(new AppMenuEntry(title, node.getTargetUrl(), node.getSections().get(SECTION_ACCESS)));
        }
        return entries;
    }

    private static Navigation toNavigation(AppMenuDto.NavigationDto navigationDto) {
        Navigation navigation = new Navigation();
        navigation.setType(NAVIGATION_TYPE_APP_MENU);
        List<NavigationNode> nodes = new ArrayList<>();
        int index = 0;
        for (AppMenuDto.EntryDto entry : navigationDto.getEntries()) {
            NavigationNode node = new NavigationNode();
            node.setIndex(index++);
            node.setTargetUrl(entry.getTargetUrl());
            node.setIconUrl(entry.getIcon());
            node.setEnabled(true);
            Map<String, String> titles = new HashMap<>();
            for (AppMenuDto.TitleDto title : entry.getTitles()) {
                String text = title.getText() != null ? title.getText().trim() : "";
                titles.put(title.getLang() != null ? title.getLang() : TITLE_DEFAULT, text);
            }
            node.setTitles(titles);
            node.setSections(entry.getAccess() != null
                    ? Collections.singletonMap(SECTION_ACCESS, entry.getAccess()) : Collections.<String, String>emptyMap());
            nodes.add(node);
        }
        navigation.setNavigationNodes(nodes);
        return navigation;
    }
}
