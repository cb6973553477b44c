/*
 * Holds a fixed table of named int constants, all inside the nested Strings class, with no methods
 * or behavior beyond setting field values. Both classes have private constructors, so the values
 * are reached only as static fields such as ResourceIds.Strings.ok. Most fields are compile-time
 * constants that other classes copy in when they are compiled. The last three are set in a static
 * initializer, so reading them makes Strings initialize at run time.
 */
package com.raltalor.purple.android.app.tracking.googleanalytics;

/**
 * Final with a private constructor, so it can be neither subclassed nor instantiated from outside;
 * it serves only as a namespace for Strings.
 */
public final class ResourceIds {
    /**
     * Not called anywhere in this file; declaring it stops the compiler from adding a public
     * default constructor.
     */
    private ResourceIds() {
    }

    /**
     * Every field is public static final int, and the names are in alphabetical order with values
     * rising in the same order, from abc_action_bar_home_description at 2131820544 up to stop at
     * 2131821081, then the three tracking fields. No two fields share a value, so a value maps
     * back to at most one name here.
     */
    public static final class Strings {
        /**
         * The 39 names starting with abc_ take consecutive values, 2131820544 through 2131820582,
         * each one greater than the last.
         */
        public static final int abc_action_bar_home_description = 2131820544;
        public static final int abc_action_bar_up_description = 2131820545;
        public static final int abc_action_menu_overflow_description = 2131820546;
        public static final int abc_action_mode_done = 2131820547;
        public static final int abc_activity_chooser_view_see_all = 2131820548;
        public static final int abc_activitychooserview_choose_application = 2131820549;
        public static final int abc_capital_off = 2131820550;
        public static final int abc_capital_on = 2131820551;
        public static final int abc_font_family_body_1_material = 2131820552;
        public static final int abc_font_family_body_2_material = 2131820553;
        public static final int abc_font_family_button_material = 2131820554;
        public static final int abc_font_family_caption_material = 2131820555;
        public static final int abc_font_family_display_1_material = 2131820556;
        public static final int abc_font_family_display_2_material = 2131820557;
        public static final int abc_font_family_display_3_material = 2131820558;
        public static final int abc_font_family_display_4_material = 2131820559;
        public static final int abc_font_family_headline_material = 2131820560;
        public static final int abc_font_family_menu_material = 2131820561;
        public static final int abc_font_family_subhead_material = 2131820562;
        public static final int abc_font_family_title_material = 2131820563;
        public static final int abc_menu_alt_shortcut_label = 2131820564;
        public static final int abc_menu_ctrl_shortcut_label = 2131820565;
        public static final int abc_menu_delete_shortcut_label = 2131820566;
        public static final int abc_menu_enter_shortcut_label = 2131820567;
        public static final int abc_menu_function_shortcut_label = 2131820568;
        public static final int abc_menu_meta_shortcut_label = 2131820569;
        public static final int abc_menu_shift_shortcut_label = 2131820570;
        public static final int abc_menu_space_shortcut_label = 2131820571;
        public static final int abc_menu_sym_shortcut_label = 2131820572;
        public static final int abc_prepend_shortcut_label = 2131820573;
        public static final int abc_search_hint = 2131820574;
        public static final int abc_searchview_description_clear = 2131820575;
        public static final int abc_searchview_description_query = 2131820576;
        public static final int abc_searchview_description_search = 2131820577;
        public static final int abc_searchview_description_submit = 2131820578;
        public static final int abc_searchview_description_voice = 2131820579;
        public static final int abc_shareactionprovider_share_with = 2131820580;
        public static final int abc_shareactionprovider_share_with_application = 2131820581;
        public static final int abc_toolbar_collapse_description = 2131820582;
        /**
         * The values stop being consecutive here: app_type is 2131820608, which is 26 above the
         * previous field, so no constant can be computed from another by adding an offset.
         */
        public static final int app_type = 2131820608;
        public static final int cancel = 2131820637;
        public static final int common_google_play_services_enable_button = 2131820649;
        public static final int common_google_play_services_enable_text = 2131820650;
        public static final int common_google_play_services_enable_title = 2131820651;
        public static final int common_google_play_services_install_button = 2131820652;
        public static final int common_google_play_services_install_text = 2131820653;
        public static final int common_google_play_services_install_title = 2131820654;
        public static final int common_google_play_services_notification_channel_name = 2131820655;
        public static final int common_google_play_services_notification_ticker = 2131820656;
        public static final int common_google_play_services_unknown_issue = 2131820657;
        public static final int common_google_play_services_unsupported_text = 2131820658;
        public static final int common_google_play_services_update_button = 2131820659;
        public static final int common_google_play_services_update_text = 2131820660;
        public static final int common_google_play_services_update_title = 2131820661;
        public static final int common_google_play_services_updating_text = 2131820662;
        public static final int common_google_play_services_wear_update_text = 2131820663;
        public static final int common_open_on_phone = 2131820664;
        public static final int common_signin_button_text = 2131820665;
        public static final int common_signin_button_text_long = 2131820666;
        public static final int delete = 2131820677;
        public static final int done = 2131820729;
        public static final int download = 2131820730;
        public static final int edit = 2131820743;
        public static final int hint = 2131820813;
        public static final int kiosk = 2131820909;
        public static final int loading = 2131820932;
        public static final int newsfeed = 2131820939;
        public static final int notices_close = 2131820941;
        public static final int notices_default_style = 2131820942;
        public static final int notices_title = 2131820944;
        public static final int ok = 2131820958;
        public static final int pause = 2131820969;
        public static final int pref_app_onboarding_shown = 2131820972;
        public static final int pref_category_general = 2131820973;
        public static final int pref_category_storage = 2131820974;
        public static final int pref_kiosk_issue_cleanup_enabled = 2131820977;
        public static final int pref_kiosk_issue_cleanup_info_shown = 2131820978;
        public static final int pref_kiosk_issue_cleanup_max_issue_count = 2131820979;
        public static final int pref_screen_storage_delete = 2131820983;
        public static final int pref_screen_storage_move = 2131820984;
        public static final int pref_settings_default_storage = 2131820985;
        public static final int pref_storage_delete = 2131820986;
        public static final int pref_storage_missing_path_warning_shown = 2131820987;
        public static final int pref_storage_move = 2131820988;
        public static final int pref_tracking_enabled = 2131820989;
        public static final int purchase = 2131820993;
        public static final int retry = 2131821010;
        public static final int save = 2131821011;
        public static final int search_menu_title = 2131821015;
        public static final int status_bar_notification_info_overflow = 2131821080;
        public static final int stop = 2131821081;
        /**
         * These three fields have no initializer, so Java requires the static block below to
         * assign each of them exactly once before Strings finishes initializing.
         */
        public static final int tracking_google_analytics_id;
        public static final int tracking_googleanalytics_scm_version;
        public static final int tracking_googleanalytics_version;

        // Assigned in the static initializer, so these are not compile-time constants.
        static {
            // Because the values are assigned here rather than at the declaration, other classes
            // read the stored field instead of a copied literal, and these fields cannot be used
            // as switch case labels. They still continue the ascending order, from 2131821101 to
            // 2131821103.
            tracking_google_analytics_id = 2131821101;
            tracking_googleanalytics_scm_version = 2131821102;
            tracking_googleanalytics_version = 2131821103;
        }

        /**
         * Private like the outer constructor, so Strings is only a holder of static fields.
         */
        private Strings() {
        }
    }
}
