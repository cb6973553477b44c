package com.raltalor.purple.android.app.purple;

/**
 * The app's resource ids as its services name them, grouped by kind.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class StringResources {

        public static final int transition_name_issue_thumb_with_id = R.string.transition_name_issue_thumb_with_id;

        public static final int purchase_issue_error_message_android = R.string.purchase_issue_error_message_android;

        public static final int pref_last_single_issue_kiosk_check = R.string.pref_last_single_issue_kiosk_check;

        public static final int single_issue_offline_title = R.string.single_issue_offline_title;

        public static final int single_issue_offline_message = R.string.single_issue_offline_message;

        public static final int single_issue_no_content_title = R.string.single_issue_no_content_title;

        public static final int single_issue_no_content_message = R.string.single_issue_no_content_message;

        public static final int single_issue_download_failed_title = R.string.single_issue_download_failed_title;

        public static final int single_issue_download_failed_message = R.string.single_issue_download_failed_message;

        public static final int single_issue_no_wifi_title = R.string.single_issue_no_wifi_title;

        public static final int single_issue_no_wifi_message = R.string.single_issue_no_wifi_message;

        public static final int single_issue_downloading_title = R.string.single_issue_downloading_title;

        public static final int single_issue_downloading_message = R.string.single_issue_downloading_message;

        public static final int single_issue_download_title = R.string.single_issue_download_title;

        public static final int single_issue_download_message = R.string.single_issue_download_message;

        public static final int single_issue_update_title = R.string.single_issue_update_title;

        public static final int single_issue_update_message = R.string.single_issue_update_message;

        public static final int missing_fonts_dialog_message_android = R.string.missing_fonts_dialog_message_android;

        public static final int purchase = R.string.purchase;

        public static final int download = R.string.download;

        public static final int purchase_suggestion_message = R.string.purchase_suggestion_message;

        public static final int download_suggestion_message = R.string.download_suggestion_message;

        public static final int mode = R.string.mode;

        public static final int storytelling_error_message = R.string.storytelling_error_message;

        public static final int channel_article_transition = R.string.channel_article_transition;

        public static final int pref_kiosk_channel_feed_tutorial_finished = R.string.pref_kiosk_channel_feed_tutorial_finished;

        public static final int subscriptions = R.string.subscriptions;

        public static final int pref_tracking_enabled = R.string.pref_tracking_enabled;

        public static final int send_feedback_android = R.string.send_feedback_android;

        public static final int pref_device_id = R.string.pref_device_id;

        public static final int pref_app_onboarding_shown = R.string.pref_app_onboarding_shown;

        public static final int app_version_title = R.string.app_version_title;

        public static final int app_version = R.string.app_version;

        public static final int purplekit_version = R.string.purplekit_version;

        public static final int purplekit_scm_version = R.string.purplekit_scm_version;

        public static final int settings_dialog_delete_title = R.string.settings_dialog_delete_title;

        public static final int settings_dialog_delete_message_android = R.string.settings_dialog_delete_message_android;

        public static final int settings_dialog_delete_cancel = R.string.settings_dialog_delete_cancel;

        public static final int settings_dialog_delete_delete = R.string.settings_dialog_delete_delete;

        public static final int app_rating_dialog_title_android = R.string.app_rating_dialog_title_android;

        public static final int app_rating_dialog_positive_button_android = R.string.app_rating_dialog_positive_button_android;

        public static final int app_rating_dialog_negative_button_android = R.string.app_rating_dialog_negative_button_android;

        public static final int app_rating_dialog_neutral_button_android = R.string.app_rating_dialog_neutral_button_android;

        public static final int dynamic_resources_last_modified = R.string.dynamic_resources_last_modified;

        public static final int test_app_message_android = R.string.test_app_message_android;

        public static final int app_unsuitable_android = R.string.app_unsuitable_android;

        public static final int pref_settings_default_storage = R.string.pref_settings_default_storage;

        public static final int pref_kiosk_selected_category_identifier = R.string.pref_kiosk_selected_category_identifier;

        public static final int pref_kiosk_selected_category_tags = R.string.pref_kiosk_selected_category_tags;

        public static final int recommendation = R.string.recommendation;

        public static final int share = R.string.share;

        public static final int delete_issue_title = R.string.delete_issue_title;

        public static final int delete_issue_message_android = R.string.delete_issue_message_android;

        public static final int dialog_autodelete_setup_title = R.string.dialog_autodelete_setup_title;

        public static final int dialog_autodelete_setup_message = R.string.dialog_autodelete_setup_message;

        public static final int dialog_autodelete_setup_button_enable = R.string.dialog_autodelete_setup_button_enable;

        public static final int dialog_autodelete_setup_button_disable = R.string.dialog_autodelete_setup_button_disable;

        public static final int dialog_autodelete_setup_button_configure = R.string.dialog_autodelete_setup_button_configure;

        public static final int storytelling_version = R.string.storytelling_version;

        public static final int storytelling_scm_version = R.string.storytelling_scm_version;

        public static final int entitlement_error_unknown = R.string.entitlement_error_unknown;

        public static final int entitlement_error_wrong_credentials = R.string.entitlement_error_wrong_credentials;

        public static final int entitlement_error_user_deactivated = R.string.entitlement_error_user_deactivated;

        public static final int entitlement_error_authentication_error = R.string.entitlement_error_authentication_error;

        public static final int entitlement_error_wrong_password = R.string.entitlement_error_wrong_password;

        public static final int entitlement_error_installation_limit_exceeded = R.string.entitlement_error_installation_limit_exceeded;

        public static final int entitlement_error_system = R.string.entitlement_error_system;

        public static final int entitlement_error_parameter = R.string.entitlement_error_parameter;

        public static final int bookmarks = R.string.bookmarks;

        public static final int bookmarks_page = R.string.bookmarks_page;

        public static final int bookmarks_delete_title = R.string.bookmarks_delete_title;

        public static final int bookmarks_delete_delete_button = R.string.bookmarks_delete_delete_button;

        public static final int bookmarks_delete_cancel_button = R.string.bookmarks_delete_cancel_button;

        public static final int bookmarks_delete_all_title = R.string.bookmarks_delete_all_title;

        public static final int bookmarks_delete_all_message = R.string.bookmarks_delete_all_message;

        public static final int bookmarks_delete_all_delete_button = R.string.bookmarks_delete_all_delete_button;

        public static final int bookmarks_delete_all_cancel_button = R.string.bookmarks_delete_all_cancel_button;

        public static final int hint = R.string.hint;

        public static final int pref_kiosk_issue_cleanup_enabled = R.string.pref_kiosk_issue_cleanup_enabled;

        public static final int pref_kiosk_issue_cleanup_info_shown = R.string.pref_kiosk_issue_cleanup_info_shown;

        public static final int pref_kiosk_issue_cleanup_max_issue_count = R.string.pref_kiosk_issue_cleanup_max_issue_count;

        public static final int dialog_external_storage_found_title_android = R.string.dialog_external_storage_found_title_android;

        public static final int dialog_external_storage_found_message_android = R.string.dialog_external_storage_found_message_android;

        public static final int dialog_external_storage_found_no_android = R.string.dialog_external_storage_found_no_android;

        public static final int dialog_external_storage_found_goto_settings_android = R.string.dialog_external_storage_found_goto_settings_android;

        public static final int dialog_new_article_version_available_title = R.string.dialog_new_article_version_available_title;

        public static final int dialog_new_article_version_available_message = R.string.dialog_new_article_version_available_message;

        public static final int dialog_new_article_version_available_update = R.string.dialog_new_article_version_available_update;

        public static final int dialog_new_article_version_available_view_old = R.string.dialog_new_article_version_available_view_old;

        public static final int dialog_new_version_available_title = R.string.dialog_new_version_available_title;

        public static final int dialog_new_version_available_message = R.string.dialog_new_version_available_message;

        public static final int dialog_new_version_available_update = R.string.dialog_new_version_available_update;

        public static final int dialog_new_version_available_view_old = R.string.dialog_new_version_available_view_old;

        public static final int dialog_cannot_open_paid_issue_title = R.string.dialog_cannot_open_paid_issue_title;

        public static final int dialog_cannot_open_paid_issue_message = R.string.dialog_cannot_open_paid_issue_message;

        public static final int dialog_cannot_open_paid_issue_purchase = R.string.dialog_cannot_open_paid_issue_purchase;

        public static final int dialog_cannot_open_paid_issue_cancel = R.string.dialog_cannot_open_paid_issue_cancel;

        public static final int dialog_read_permission_expired_message = R.string.dialog_read_permission_expired_message;

        public static final int dialog_default_storage_missing_title = R.string.dialog_default_storage_missing_title;

        public static final int dialog_offline_title = R.string.dialog_offline_title;

        public static final int dialog_offline_message = R.string.dialog_offline_message;

        public static final int dialog_default_storage_missing_message = R.string.dialog_default_storage_missing_message;

        public static final int subscription_code_unexpected_server_error_android = R.string.subscription_code_unexpected_server_error_android;

        public static final int entitlement_login = R.string.entitlement_login;

        public static final int entitlement_logout = R.string.entitlement_logout;

        public static final int entitlement_logged_in_description = R.string.entitlement_logged_in_description;

        public static final int entitlement_login_description = R.string.entitlement_login_description;

        public static final int entitlement_error_dialog_title = R.string.entitlement_error_dialog_title;

        public static final int entitlement_error_dialog_message_connection = R.string.entitlement_error_dialog_message_connection;

        public static final int subscription_code_duplicate = R.string.subscription_code_duplicate;

        public static final int dialog_subscription_code_invalid_title = R.string.dialog_subscription_code_invalid_title;

        public static final int dialog_subscription_code_invalid_message = R.string.dialog_subscription_code_invalid_message;

        public static final int retry = R.string.retry;

        public static final int app_status_close = R.string.app_status_close;

        public static final int app_status_offline_title = R.string.app_status_offline_title;

        public static final int app_status_offline_message = R.string.app_status_offline_message;

        public static final int app_status_locale_changed_title = R.string.app_status_locale_changed_title;

        public static final int app_status_locale_changed_message = R.string.app_status_locale_changed_message;

        public static final int app_status_unknown_title = R.string.app_status_unknown_title;

        public static final int app_status_unknown_message = R.string.app_status_unknown_message;

        public static final int app_status_access_denied_title = R.string.app_status_access_denied_title;

        public static final int app_status_access_denied_message = R.string.app_status_access_denied_message;

        public static final int app_status_update_required_title = R.string.app_status_update_required_title;

        public static final int app_status_update_required_message = R.string.app_status_update_required_message;

        public static final int app_status_update = R.string.app_status_update;

        public static final int ok = R.string.ok;

        public static final int permission_rationale_title_android = R.string.permission_rationale_title_android;

        public static final int preview = R.string.preview;

        public static final int issue = R.string.issue;

        public static final int tap_to_download = R.string.tap_to_download;

        public static final int downloading = R.string.downloading;

        public static final int extracting = R.string.extracting;

        public static final int error_tap_to_retry = R.string.error_tap_to_retry;

        private StringResources() {
        }
    }

    public static final class BoolResources {

        public static final int debug_build = R.bool.debug_build;
        public static final int kiosk_help_overlays_enabled = R.bool.kiosk_help_overlays_enabled;
        public static final int presenter_channel_article_paging_enabled = R.bool.presenter_channel_article_paging_enabled;
        public static final int reporting_crashlytics_enabled = R.bool.reporting_crashlytics_enabled;
        public static final int reporting_hockey_enabled = R.bool.reporting_hockey_enabled;

        private BoolResources() {
        }
    }

    public static final class BoolIds {

        public static final int debug_build = R.bool.debug_build;

        private BoolIds() {
        }
    }

    public static final class IntegerResources {

        public static final int kiosk_sync_max_age_minutes = R.integer.kiosk_sync_max_age_minutes;

        private IntegerResources() {
        }
    }

    public static final class ArrayResources {

        public static final int app_tracking_services = R.array.app_tracking_services;

        private ArrayResources() {
        }
    }

    public static final class DimenIds {

        public static final int list_item_kiosk_min_width = R.dimen.list_item_kiosk_min_width;

        public static final int list_item_kiosk_side_padding = R.dimen.list_item_kiosk_side_padding;

        public static final int fragment_kiosk_issue_preview_recycler_start_margin = R.dimen.fragment_kiosk_issue_preview_recycler_start_margin;

        public static final int fragment_kiosk_issue_preview_recycler_side_margin = R.dimen.fragment_kiosk_issue_preview_recycler_side_margin;

        private DimenIds() {
        }
    }

    public static final class ConfigIds {

        public static final int licenses_app_purple = R.raw.licenses_app_purple;

        public static final int licenses_storytelling_engine = R.raw.licenses_storytelling_engine;

        public static final int licenses_presenter_base = R.raw.licenses_presenter_base;

        public static final int purple_app_js_interface = R.raw.purple_app_js_interface;

        public static final int tracking_config_default = R.raw.tracking_config_default;

        public static final int app_menu_default = R.raw.app_menu_default;

        public static final int purple_event_propagation = R.raw.purple_event_propagation;

        private ConfigIds() {
        }
    }

    public static final class layout {

        public static final int item_license = R.layout.item_license;

        public static final int activity_app_info = R.layout.activity_app_info;

        public static final int fragment_kiosk_subscriptions = R.layout.fragment_kiosk_subscriptions;

        public static final int inc_kiosk_subscription = R.layout.inc_kiosk_subscription;

        private layout() {
        }
    }

    public static final class id {

        public static final int notice_name = R.id.notice_name;

        public static final int txt_made_with_purple = R.id.txt_made_with_purple;

        public static final int txt_versions = R.id.txt_versions;

        public static final int recycler_notices = R.id.recycler_notices;

        public static final int notice_copyright = R.id.notice_copyright;

        public static final int notice_url = R.id.notice_url;

        public static final int container_subscriptions = R.id.container_subscriptions;

        public static final int img_subscription_icon = R.id.img_subscription_icon;

        public static final int txt_subscription_title = R.id.txt_subscription_title;

        public static final int txt_subscription_description = R.id.txt_subscription_description;

        public static final int btn_subscription_purchase = R.id.btn_subscription_purchase;

        private id() {
        }
    }

    public static final class LayoutIds {

        public static final int fragment_kiosk_publication_issues = R.layout.fragment_kiosk_publication_issues;

        public static final int spinner_publications = R.layout.spinner_publications;

        public static final int fragment_single_issue = R.layout.fragment_single_issue;

        public static final int inc_content_preview_suggestion_overlay = R.layout.inc_content_preview_suggestion_overlay;

        public static final int fragment_channel = R.layout.fragment_channel;

        public static final int fragment_kiosk_channel_feed = R.layout.fragment_kiosk_channel_feed;

        public static final int list_item_composer_connect = R.layout.list_item_composer_connect;

        public static final int activity_inapp_browser = R.layout.activity_inapp_browser;

        public static final int activity_splash = R.layout.activity_splash;

        public static final int activity_kiosk = R.layout.activity_kiosk;

        public static final int activity_presenter = R.layout.activity_presenter;

        public static final int fragment_empty_channel = R.layout.fragment_empty_channel;

        public static final int popup_presenter_storytelling_toc = R.layout.popup_presenter_storytelling_toc;

        public static final int list_item_toc_small_normal = R.layout.list_item_toc_small_normal;

        public static final int list_item_toc_small_active = R.layout.list_item_toc_small_active;

        public static final int list_item_toc_large_normal = R.layout.list_item_toc_large_normal;

        public static final int list_item_toc_large_active = R.layout.list_item_toc_large_active;

        public static final int dialog_multi_page_share = R.layout.dialog_multi_page_share;

        public static final int list_item_multi_page_share_page = R.layout.list_item_multi_page_share_page;

        public static final int fragment_bookmarks = R.layout.fragment_bookmarks;

        public static final int list_item_bookmark = R.layout.list_item_bookmark;

        public static final int fragment_kiosk_subscription_codes = R.layout.fragment_kiosk_subscription_codes;

        public static final int inc_kiosk_subscription_code = R.layout.inc_kiosk_subscription_code;

        public static final int overlay_tutorial_header = R.layout.overlay_tutorial_header;

        public static final int overlay_tutorial_footer = R.layout.overlay_tutorial_footer;

        public static final int fragment_kiosk_entitlement = R.layout.fragment_kiosk_entitlement;

        public static final int list_item_issue_preview_download_preview = R.layout.list_item_issue_preview_download_preview;

        public static final int list_item_issue_preview_issue_info_placeholder = R.layout.list_item_issue_preview_issue_info_placeholder;

        public static final int list_item_issue_preview_toc_page = R.layout.list_item_issue_preview_toc_page;

        public static final int fragment_kiosk_issue_preview = R.layout.fragment_kiosk_issue_preview;

        public static final int fragment_kiosk_promo = R.layout.fragment_kiosk_promo;

        public static final int fragment_kiosk_payment_options = R.layout.fragment_kiosk_payment_options;

        public static final int preference_storage_management = R.layout.preference_storage_management;

        public static final int preference_move_storage_content = R.layout.preference_move_storage_content;

        public static final int list_item_storage_dropdown = R.layout.list_item_storage_dropdown;

        public static final int fragment_kiosk_manage_subscriptions = R.layout.fragment_kiosk_manage_subscriptions;

        public static final int fragment_kiosk_manage_subscriptions_html = R.layout.fragment_kiosk_manage_subscriptions_html;

        public static final int fragment_kiosk_purchase_issue = R.layout.fragment_kiosk_purchase_issue;

        private LayoutIds() {
        }
    }

    public static final class ViewIds {

        public static final int container_no_issues = R.id.container_no_issues;

        public static final int grid_issues = R.id.grid_issues;

        public static final int txt_no_issues = R.id.txt_no_issues;

        public static final int container_promo = R.id.container_promo;

        public static final int action_spinner_publications = R.id.action_spinner_publications;

        public static final int container_popup = R.id.container_popup;

        public static final int txt_popup_title = R.id.txt_popup_title;

        public static final int txt_popup_content = R.id.txt_popup_content;

        public static final int txt_issue_pages_and_size = R.id.txt_issue_pages_and_size;

        public static final int view_issue_info = R.id.view_issue_info;

        public static final int img_icon = R.id.img_icon;

        public static final int progress_downloading = R.id.progress_downloading;

        public static final int btn_skip_update = R.id.btn_skip_update;

        public static final int btn_cancel_download = R.id.btn_cancel_download;

        public static final int btn_confirm_download = R.id.btn_confirm_download;

        public static final int btn_retry = R.id.btn_retry;

        public static final int btn_proceed = R.id.btn_proceed;

        public static final int btn_cancel = R.id.btn_cancel;

        public static final int txt_message = R.id.txt_message;

        public static final int container_scrim_inset = R.id.container_scrim_inset;

        public static final int progress = R.id.progress;

        public static final int recycler_issue_preview = R.id.recycler_issue_preview;

        public static final int container_promo_storytelling = R.id.container_promo_storytelling;

        public static final int kiosk_issue_info = R.id.kiosk_issue_info;

        public static final int container_issue_info = R.id.container_issue_info;

        public static final int placeholder_page_info = R.id.placeholder_page_info;

        public static final int container_buttons = R.id.container_buttons;

        public static final int container_issue_thumb = R.id.container_issue_thumb;

        public static final int txt_issue_title = R.id.txt_issue_title;

        public static final int txt_issue_description = R.id.txt_issue_description;

        public static final int container_ratio = R.id.container_ratio;

        public static final int recylcer_channel_articles = R.id.recylcer_channel_articles;

        public static final int pager_channels = R.id.pager_channels;

        public static final int channel_page_indicator = R.id.channel_page_indicator;

        public static final int channel_prev_button = R.id.channel_prev_button;

        public static final int channel_next_button = R.id.channel_next_button;

        public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;

        public static final int img_article_thumbnail = R.id.img_article_thumbnail;

        public static final int txt_article_title = R.id.txt_article_title;

        public static final int txt_article_headline = R.id.txt_article_headline;

        public static final int img_article_gradient = R.id.img_article_gradient;

        public static final int left_side_panel_button = R.id.left_side_panel_button;

        public static final int container_payment_options = R.id.container_payment_options;

        public static final int webview = R.id.webview;

        public static final int container_progress = R.id.container_progress;

        public static final int scroller_purchase_options = R.id.scroller_purchase_options;

        public static final int preview_issue_info_placeholder = R.id.preview_issue_info_placeholder;

        public static final int btn_issue_control = R.id.btn_issue_control;

        public static final int list_toc = R.id.list_toc;

        public static final int spinner_source = R.id.spinner_source;

        public static final int spinner_destination = R.id.spinner_destination;

        public static final int btn_move_content = R.id.btn_move_content;

        public static final int container_web_fragment = R.id.container_web_fragment;

        public static final int toolbar_inapp_browser_top = R.id.toolbar_inapp_browser_top;

        public static final int img_actionbar_logo = R.id.img_actionbar_logo;

        public static final int container = R.id.container;

        public static final int progress_kiosk = R.id.progress_kiosk;

        public static final int action_share_app = R.id.action_share_app;

        public static final int btn_close_popup = R.id.btn_close_popup;

        public static final int img_page_thumb = R.id.img_page_thumb;

        public static final int txt_page_section = R.id.txt_page_section;

        public static final int txt_page_title = R.id.txt_page_title;

        public static final int txt_page_number = R.id.txt_page_number;

        public static final int container_thumbnail = R.id.container_thumbnail;

        public static final int container_page_info = R.id.container_page_info;

        public static final int list_pages = R.id.list_pages;

        public static final int btn_share = R.id.btn_share;

        public static final int image_thumb = R.id.image_thumb;

        public static final int text_label = R.id.text_label;

        public static final int group_selection = R.id.group_selection;

        public static final int group_no_bookmarks = R.id.group_no_bookmarks;

        public static final int recycler_bookmarks = R.id.recycler_bookmarks;

        public static final int container_fragment = R.id.container_fragment;

        public static final int action_clear_bookmarks = R.id.action_clear_bookmarks;

        public static final int image_bookmark_thumbnail = R.id.image_bookmark_thumbnail;

        public static final int text_bookmark_issue = R.id.text_bookmark_issue;

        public static final int text_bookmark_page = R.id.text_bookmark_page;

        public static final int button_bookmark_share = R.id.button_bookmark_share;

        public static final int button_bookmark_delete = R.id.button_bookmark_delete;

        public static final int container_subscription_codes = R.id.container_subscription_codes;

        public static final int container_subscription_codes_list = R.id.container_subscription_codes_list;

        public static final int img_subscription_codes_icon = R.id.img_subscription_codes_icon;

        public static final int edit_subscription_code = R.id.edit_subscription_code;

        public static final int btn_add_subscription_code = R.id.btn_add_subscription_code;

        public static final int overlay_loading = R.id.overlay_loading;

        public static final int txt_subscription_code = R.id.txt_subscription_code;

        public static final int btn_delete_subscription_code = R.id.btn_delete_subscription_code;

        public static final int container_entitlement_links = R.id.container_entitlement_links;

        public static final int txt_entitlement_description = R.id.txt_entitlement_description;

        public static final int edit_username = R.id.edit_username;

        public static final int edit_password = R.id.edit_password;

        public static final int txt_entitlement_link_register = R.id.txt_entitlement_link_register;

        public static final int txt_entitlement_link_recovery = R.id.txt_entitlement_link_recovery;

        public static final int txt_entitlement_link_more = R.id.txt_entitlement_link_more;

        public static final int txt_entitlement_username = R.id.txt_entitlement_username;

        public static final int img_entitlement_icon = R.id.img_entitlement_icon;

        public static final int btn_entitlement_login_logout = R.id.btn_entitlement_login_logout;

        public static final int container_download_ui = R.id.container_download_ui;

        public static final int container_storytelling = R.id.container_storytelling;

        public static final int container_download = R.id.container_download;

        public static final int txt_preview_download_state = R.id.txt_preview_download_state;

        public static final int txt_preview = R.id.txt_preview;

        public static final int container_entitlement_fragment = R.id.container_entitlement_fragment;

        public static final int container_subscriptions_fragment = R.id.container_subscriptions_fragment;

        public static final int container_subscription_codes_fragment = R.id.container_subscription_codes_fragment;

        private ViewIds() {
        }
    }

    public static final class MenuRes {

        public static final int kiosk_publications_menu = R.menu.kiosk_publications_menu;

        public static final int fragment_bookmarks = R.menu.fragment_bookmarks;

        public static final int activity_app_menu = R.menu.activity_app_menu;

        private MenuRes() {
        }
    }

    public static final class DimenRes {

        public static final int list_item_bookmarks_min_width = R.dimen.list_item_bookmarks_min_width;

        private DimenRes() {
        }
    }

    public static final class DrawableIds {

        public static final int ic_no_connection = R.drawable.ic_no_connection;

        public static final int ic_error = R.drawable.ic_error;

        public static final int ic_wifi = R.drawable.ic_wifi;

        public static final int ic_download = R.drawable.ic_download;

        public static final int ic_update = R.drawable.ic_update;

        public static final int divider_toc = R.drawable.divider_toc;

        public static final int btn_home_as_up_back = R.drawable.btn_home_as_up_back;

        private DrawableIds() {
        }
    }

    public static final class string {

        public static final int channel_presenter_scm_version = R.string.channel_presenter_scm_version;

        public static final int channel_presenter_version = R.string.channel_presenter_version;

        public static final int kiosk_presenter_scm_version = R.string.kiosk_presenter_scm_version;

        public static final int kiosk_presenter_version = R.string.kiosk_presenter_version;

        public static final int loading = R.string.loading;

        public static final int made_with_purple = R.string.made_with_purple;

        public static final int app_info = R.string.app_info;

        public static final int ok = R.string.ok;

        public static final int purchase = R.string.purchase;

        public static final int subscription_active = R.string.subscription_active;

        public static final int purchase_subscription_one_week = R.string.purchase_subscription_one_week;

        public static final int purchase_subscription_one_year = R.string.purchase_subscription_one_year;

        private string() {
        }
    }

    public static final class plurals {

        public static final int purchase_subscription_months = R.plurals.purchase_subscription_months;

        private plurals() {
        }
    }

    public static final class style {

        public static final int AlertDialogFragmentTheme = R.style.AlertDialogFragmentTheme;

        private style() {
        }
    }

    public static final class raw {

        public static final int licenses_app_base = R.raw.licenses_app_base;

        public static final int licenses_app_purple = R.raw.licenses_app_purple;

        public static final int licenses_purple_commons = R.raw.licenses_purple_commons;

        public static final int licenses_content_manager = R.raw.licenses_content_manager;

        private raw() {
        }
    }

    public static final class color {

        public static final int kiosk_subscription_icon_background_color = R.color.kiosk_subscription_icon_background_color;

        public static final int app_actionbar_background_color = R.color.app_actionbar_background_color;

        public static final int kiosk_subscription_icon_foreground_color = R.color.kiosk_subscription_icon_foreground_color;

        private color() {
        }
    }

    public static final class drawable {

        public static final int btn_kiosk = R.drawable.btn_kiosk;

        public static final int btn_kiosk_subscriptions_active = R.drawable.btn_kiosk_subscriptions_active;

        private drawable() {
        }
    }

    public static final class ColorIds {

        public static final int splash_background_color = R.color.splash_background_color;

        public static final int presenter_progress_color = R.color.presenter_progress_color;

        public static final int black = R.color.black;

        public static final int kiosk_progress_color = R.color.kiosk_progress_color;

        public static final int kiosk_promo_background_color = R.color.kiosk_promo_background_color;

        public static final int kiosk_channel_feed_page_arrow_color = R.color.kiosk_channel_feed_page_arrow_color;

        public static final int kiosk_channel_feed_article_info_background_color = R.color.kiosk_channel_feed_article_info_background_color;

        public static final int kiosk_channel_feed_article_info_title_color = R.color.kiosk_channel_feed_article_info_title_color;

        public static final int kiosk_channel_feed_article_info_headline_color = R.color.kiosk_channel_feed_article_info_headline_color;

        public static final int kiosk_channel_feed_top_article_info_background_color = R.color.kiosk_channel_feed_top_article_info_background_color;

        public static final int kiosk_channel_feed_top_article_info_title_color = R.color.kiosk_channel_feed_top_article_info_title_color;

        public static final int kiosk_channel_feed_top_article_info_headline_color = R.color.kiosk_channel_feed_top_article_info_headline_color;

        public static final int btn_popup_close = R.color.btn_popup_close;

        public static final int app_actionbar_icon_color = R.color.app_actionbar_icon_color;

        public static final int app_actionbar_background_color = R.color.app_actionbar_background_color;

        public static final int kiosk_subscription_codes_icon_foreground_color = R.color.kiosk_subscription_codes_icon_foreground_color;

        public static final int kiosk_entitlement_icon_foreground_color = R.color.kiosk_entitlement_icon_foreground_color;

        private ColorIds() {
        }
    }

    public static final class StyleIds {

        public static final int Purple_Kiosk_HelpOverlays = R.style.Purple_Kiosk_HelpOverlays;

        public static final int AlertDialogFragmentTheme = R.style.AlertDialogFragmentTheme;

        private StyleIds() {
        }
    }

    public static final class AttributeIds {

        public static final int fontPath = R.attr.fontPath;

        public static final int dropdownPreferenceStyle = R.attr.dropdownPreferenceStyle;

        private AttributeIds() {
        }
    }
}
