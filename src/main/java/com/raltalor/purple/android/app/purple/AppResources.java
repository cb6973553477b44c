package com.raltalor.purple.android.app.purple;

/**
 * The app's resource ids as its services name them, grouped by kind.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class StringResources {

        public static final int pref_tracking_enabled = R.string.pref_tracking_enabled;

        public static final int pref_device_id = R.string.pref_device_id;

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

        private StringResources() {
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

    public static final class ConfigIds {

        public static final int tracking_config_default = R.raw.tracking_config_default;

        private ConfigIds() {
        }
    }

    public static final class layout {

        public static final int item_license = R.layout.item_license;

        private layout() {
        }
    }

    public static final class id {

        public static final int notice_name = R.id.notice_name;

        public static final int notice_copyright = R.id.notice_copyright;

        public static final int notice_url = R.id.notice_url;

        private id() {
        }
    }

    public static final class LayoutIds {

        public static final int list_item_composer_connect = R.layout.list_item_composer_connect;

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

        private LayoutIds() {
        }
    }

    public static final class ViewIds {

        public static final int list_toc = R.id.list_toc;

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

        public static final int action_clear_bookmarks = R.id.action_clear_bookmarks;

        public static final int image_bookmark_thumbnail = R.id.image_bookmark_thumbnail;

        public static final int text_bookmark_issue = R.id.text_bookmark_issue;

        public static final int text_bookmark_page = R.id.text_bookmark_page;

        public static final int button_bookmark_share = R.id.button_bookmark_share;

        public static final int button_bookmark_delete = R.id.button_bookmark_delete;

        private ViewIds() {
        }
    }

    public static final class MenuRes {

        public static final int fragment_bookmarks = R.menu.fragment_bookmarks;

        private MenuRes() {
        }
    }

    public static final class DimenRes {

        public static final int list_item_bookmarks_min_width = R.dimen.list_item_bookmarks_min_width;

        private DimenRes() {
        }
    }

    public static final class DrawableIds {

        public static final int divider_toc = R.drawable.divider_toc;

        private DrawableIds() {
        }
    }

    public static final class ColorIds {

        public static final int btn_popup_close = R.color.btn_popup_close;

        private ColorIds() {
        }
    }

    public static final class StyleIds {

        public static final int AlertDialogFragmentTheme = R.style.AlertDialogFragmentTheme;

        private StyleIds() {
        }
    }

    public static final class AttributeIds {

        public static final int fontPath = R.attr.fontPath;

        private AttributeIds() {
        }
    }
}
