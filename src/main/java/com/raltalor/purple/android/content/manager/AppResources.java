/*
 * Groups integer constants for boolean settings in a nested holder; both classes have private
 * constructors, so the values are only read through their static fields.
 */
package com.raltalor.purple.android.content.manager;

public final class AppResources
{
    private AppResources() {}

    public static final class BoolResources
    {
        public static final int abc_action_bar_embed_tabs = 2131034112;
        public static final int abc_allow_stacked_button_bar = 2131034113;
        public static final int abc_config_actionMenuItemAllCaps = 2131034114;
        public static final int app_overlay_actionbar = 2131034117;
        public static final int app_push_enabled = 2131034118;

        /**
         * Assigned in the static block rather than inline, so unlike its neighbours it is not a
         * compile-time constant and other classes read it from here at run time instead of copying
         * the value.
         */
        public static final int debug_build;

        public static final int lazy_resource_loading_enabled = 2131034165;
        public static final int presenter_bookmark_custom_icon_enabled = 2131034168;
        public static final int presenter_menu_custom_icon_enabled = 2131034175;
        public static final int presenter_menu_enabled = 2131034176;
        public static final int presenter_toc_custom_icon_enabled = 2131034178;

        static
        {
            debug_build = 2131034125;
        }

        private BoolResources() {}
    }
}
