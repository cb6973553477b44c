/*
 * Groups fixed int values under names in a holder that cannot be instantiated, with a nested
 * StringResources class carrying one public static final int per name. Callers only read the
 * fields; neither class can be constructed or holds mutable state. Fields initialized inline are
 * compile-time constants that javac copies into each caller, while pref_tracking_enabled is set in
 * the static initializer and is read at run time instead.
 */
package com.raltalor.purple.android.app;

final public class Resources2 {

    /**
     * Private so the holder is used only through its nested class and never instantiated.
     */
    private Resources2() {
    }

    /**
     * Fields are declared in alphabetical order of name and each value is larger than the one
     * before; from abc_action_bar_home_description to abc_toolbar_collapse_description the 39
     * values rise by exactly one per field.
     */
    final public static class StringResources {

        /**
         * Private as well; every member is static, so no instance is ever needed.
         */
        private StringResources() {
        }

        public final static int abc_action_bar_home_description = 2131820544;

        public final static int abc_action_bar_up_description = 2131820545;

        public final static int abc_action_menu_overflow_description = 2131820546;

        public final static int abc_action_mode_done = 2131820547;

        public final static int abc_activity_chooser_view_see_all = 2131820548;

        public final static int abc_activitychooserview_choose_application = 2131820549;

        public final static int abc_capital_off = 2131820550;

        public final static int abc_capital_on = 2131820551;

        public final static int abc_font_family_body_1_material = 2131820552;

        public final static int abc_font_family_body_2_material = 2131820553;

        public final static int abc_font_family_button_material = 2131820554;

        public final static int abc_font_family_caption_material = 2131820555;

        public final static int abc_font_family_display_1_material = 2131820556;

        public final static int abc_font_family_display_2_material = 2131820557;

        public final static int abc_font_family_display_3_material = 2131820558;

        public final static int abc_font_family_display_4_material = 2131820559;

        public final static int abc_font_family_headline_material = 2131820560;

        public final static int abc_font_family_menu_material = 2131820561;

        public final static int abc_font_family_subhead_material = 2131820562;

        public final static int abc_font_family_title_material = 2131820563;

        public final static int abc_menu_alt_shortcut_label = 2131820564;

        public final static int abc_menu_ctrl_shortcut_label = 2131820565;

        public final static int abc_menu_delete_shortcut_label = 2131820566;

        public final static int abc_menu_enter_shortcut_label = 2131820567;

        public final static int abc_menu_function_shortcut_label = 2131820568;

        public final static int abc_menu_meta_shortcut_label = 2131820569;

        public final static int abc_menu_shift_shortcut_label = 2131820570;

        public final static int abc_menu_space_shortcut_label = 2131820571;

        public final static int abc_menu_sym_shortcut_label = 2131820572;

        public final static int abc_prepend_shortcut_label = 2131820573;

        public final static int abc_search_hint = 2131820574;

        public final static int abc_searchview_description_clear = 2131820575;

        public final static int abc_searchview_description_query = 2131820576;

        public final static int abc_searchview_description_search = 2131820577;

        public final static int abc_searchview_description_submit = 2131820578;

        public final static int abc_searchview_description_voice = 2131820579;

        public final static int abc_shareactionprovider_share_with = 2131820580;

        public final static int abc_shareactionprovider_share_with_application = 2131820581;

        public final static int abc_toolbar_collapse_description = 2131820582;

        /**
         * The consecutive run stops here: app_type is 26 above the previous value, and the later
         * fields are spaced unevenly while still increasing.
         */
        public final static int app_type = 2131820608;

        public final static int cancel = 2131820637;

        public final static int delete = 2131820677;

        public final static int done = 2131820729;

        public final static int download = 2131820730;

        public final static int edit = 2131820743;

        public final static int hint = 2131820813;

        public final static int kiosk = 2131820909;

        public final static int loading = 2131820932;

        public final static int newsfeed = 2131820939;

        public final static int notices_close = 2131820941;

        public final static int notices_default_style = 2131820942;

        public final static int notices_title = 2131820944;

        public final static int ok = 2131820958;

        public final static int pause = 2131820969;

        public final static int pref_app_onboarding_shown = 2131820972;

        public final static int pref_category_general = 2131820973;

        public final static int pref_category_storage = 2131820974;

        public final static int pref_kiosk_issue_cleanup_enabled = 2131820977;

        public final static int pref_kiosk_issue_cleanup_info_shown = 2131820978;

        public final static int pref_kiosk_issue_cleanup_max_issue_count = 2131820979;

        public final static int pref_screen_storage_delete = 2131820983;

        public final static int pref_screen_storage_move = 2131820984;

        public final static int pref_settings_default_storage = 2131820985;

        public final static int pref_storage_delete = 2131820986;

        public final static int pref_storage_missing_path_warning_shown = 2131820987;

        public final static int pref_storage_move = 2131820988;

        /**
         * Declared without an initializer, so it is a blank final that must be assigned exactly
         * once, which the static block does. Because it is not a constant expression, it cannot
         * serve as a switch case label or annotation value, and callers read its current value
         * instead of a copy taken when they were compiled.
         */
        public final static int pref_tracking_enabled;

        /**
         * Ordering holds across the blank final: pref_storage_move is 2131820988, the static block
         * assigns 2131820989 above, and this field continues at 2131820993.
         */
        public final static int purchase = 2131820993;

        public final static int retry = 2131821010;

        public final static int save = 2131821011;

        public final static int search_menu_title = 2131821015;

        public final static int status_bar_notification_info_overflow = 2131821080;

        public final static int stop = 2131821081;

        static {
            // Runs once, when StringResources is initialized; reading this field triggers that,
            // while reading the inline constants does not, since javac has already copied their
            // values into the caller.
            pref_tracking_enabled = 2131820989;
        }

    }
}
