/*
 * Mirrors int values from R's nested groups into five public holder classes, one per group: IdRes
 * reads R.id, LayoutRes reads R.layout, StringRes reads R.string, ColorRes reads R.color and
 * PreferenceRes reads R.xml. Every field is a public static final int with the same name as the
 * field it copies, so a caller writes ResourceIds.StringRes.Share instead of R.string.Share. There
 * are no methods, no mutable state and no required call order. Each holder's fields are set once,
 * when that holder class is initialized. Every right-hand side names a field of R, so adding,
 * renaming or removing an entry there must be matched here or this file stops compiling.
 */
package com.google.zxing.client.android;

/**
 * Has no fields or methods of its own, only the five nested holders. It is final, so it cannot be
 * subclassed. An instance would carry no state, so every value is read through a nested class name
 * such as ResourceIds.ColorRes.
 */
public final class ResourceIds {
    /**
     * Copies each field from R.id under the identical name. The JVM initializes this nested class
     * on its own, the first time one of its non-constant fields is read. Reading an IdRes field
     * therefore does not initialize LayoutRes, StringRes, ColorRes or PreferenceRes. No field here
     * reads another, so declaration order has no effect on any value.
     */
    public static final class IdRes {
        /**
         * Field names are case-sensitive and must match the source field exactly, leading capitals
         * included. A name that differs only in case refers to a different field, or fails to
         * compile if R.id has no such field.
         */
        public static final int CategoryTabView_tabViewId = R.id.CategoryTabView_tabViewId;
        /**
         * The value is captured once, during class initialization. Because the field is final, no
         * caller can reassign it. It also does not follow any later change to the field it was
         * read from.
         */
        public static final int action_bar_shadow = R.id.action_bar_shadow;
        public static final int action_container = R.id.action_container;
        public static final int action_divider = R.id.action_divider;
        public static final int action_image = R.id.action_image;
        public static final int action_text = R.id.action_text;
        public static final int actions = R.id.actions;
        public static final int activity_root_view = R.id.activity_root_view;
        /**
         * Only the int is copied; nothing in this class links async to blocking or to any other
         * entry, and neither name carries behaviour here.
         */
        public static final int async = R.id.async;
        public static final int blocking = R.id.blocking;
        public static final int bottom = R.id.bottom;
        public static final int chronometer = R.id.chronometer;
        public static final int contents_text_view = R.id.contents_text_view;
        /**
         * decode, decode_failed and decode_succeeded are plain int copies like every other field.
         * This class does not check that these, or any two fields, hold different numbers, so any
         * uniqueness rests on the values R.id supplies.
         */
        public static final int decode = R.id.decode;
        public static final int decode_failed = R.id.decode_failed;
        public static final int decode_succeeded = R.id.decode_succeeded;
        /**
         * The dialog_ entries are grouped only by their shared prefix. Nothing enforces placement,
         * so a new entry can go anywhere in IdRes without changing any value, as long as its name
         * matches a field of R.id.
         */
        public static final int dialog_alert_Button_left = R.id.dialog_alert_Button_left;
        public static final int dialog_alert_Button_right = R.id.dialog_alert_Button_right;
        public static final int dialog_alert_LinearLayout_bg = R.id.dialog_alert_LinearLayout_bg;
        public static final int dialog_alert_TextView_content = R.id.dialog_alert_TextView_content;
        public static final int dialog_alert_TextView_title = R.id.dialog_alert_TextView_title;
        public static final int dialog_alert_custom_LinearLayout = R.id.dialog_alert_custom_LinearLayout;
        public static final int dialog_check_alert_CheckBox_check = R.id.dialog_check_alert_CheckBox_check;
        public static final int dialog_check_alert_LinearLayout_checkbox = R.id.dialog_check_alert_LinearLayout_checkbox;
        public static final int dialog_check_alert_TextView_checkbox = R.id.dialog_check_alert_TextView_checkbox;
        public static final int dialog_choose_list_LinearLayout_list = R.id.dialog_choose_list_LinearLayout_list;
        public static final int dialog_choose_list_RelativeLayout_bar = R.id.dialog_choose_list_RelativeLayout_bar;
        public static final int dialog_choose_list_TextView_title = R.id.dialog_choose_list_TextView_title;
        public static final int dialog_logo_LinearLayout_list = R.id.dialog_logo_LinearLayout_list;
        public static final int dialog_logo_LinearLayout_logo = R.id.dialog_logo_LinearLayout_logo;
        public static final int dialog_logo_top_space = R.id.dialog_logo_top_space;
        /**
         * end, left, right, start, top and bottom are copied like every other identifier. Like the
         * later top and bottom entries, they need only a same-named field in R.id.
         */
        public static final int end = R.id.end;
        public static final int fl_inner = R.id.fl_inner;
        public static final int forever = R.id.forever;
        public static final int fragment_containner = R.id.fragment_containner;
        public static final int fragment_upgrade_button = R.id.fragment_upgrade_button;
        public static final int gridview = R.id.gridview;
        public static final int icon = R.id.icon;
        public static final int icon_group = R.id.icon_group;
        public static final int image_view = R.id.image_view;
        public static final int info = R.id.info;
        public static final int io_toast_panel = R.id.io_toast_panel;
        public static final int italic = R.id.italic;
        public static final int launch_product_query = R.id.launch_product_query;
        public static final int left = R.id.left;
        public static final int line1 = R.id.line1;
        public static final int line3 = R.id.line3;
        /**
         * none, normal and italic sit among the view names and are copied the same way. The holder
         * does not distinguish kinds of entry under R.id; it only needs the name to exist there.
         */
        public static final int none = R.id.none;
        public static final int normal = R.id.normal;
        public static final int notification_background = R.id.notification_background;
        public static final int notification_main_column = R.id.notification_main_column;
        public static final int notification_main_column_container = R.id.notification_main_column_container;
        /**
         * If R.id.preview_view is a compile-time constant, this field is one too, and javac
         * inlines its number into every caller that reads it, so those callers must be recompiled
         * if the number changes. If the source is not constant, callers read this field at run
         * time instead and it cannot appear as a switch case label.
         */
        public static final int preview_view = R.id.preview_view;
        public static final int pull_to_refresh_image = R.id.pull_to_refresh_image;
        public static final int pull_to_refresh_progress = R.id.pull_to_refresh_progress;
        public static final int pull_to_refresh_sub_text = R.id.pull_to_refresh_sub_text;
        public static final int pull_to_refresh_text = R.id.pull_to_refresh_text;
        public static final int quit = R.id.quit;
        public static final int restart_preview = R.id.restart_preview;
        /**
         * return_scan_result, like restart_preview and quit above, is a bare int copy; this class
         * attaches no handler or meaning to any of them.
         */
        public static final int return_scan_result = R.id.return_scan_result;
        public static final int right = R.id.right;
        public static final int right_icon = R.id.right_icon;
        public static final int right_side = R.id.right_side;
        public static final int rootView = R.id.rootView;
        public static final int scan_loading_view_scan_icon = R.id.scan_loading_view_scan_icon;
        public static final int scrollview = R.id.scrollview;
        public static final int start = R.id.start;
        public static final int status_view = R.id.status_view;
        public static final int swipe_refresh_layout = R.id.swipe_refresh_layout;
        public static final int switch_action_bar = R.id.switch_action_bar;
        public static final int tag_transition_group = R.id.tag_transition_group;
        public static final int text = R.id.text;
        public static final int text2 = R.id.text2;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int top = R.id.top;
        public static final int viewfinder_view = R.id.viewfinder_view;
        /**
         * The view_actionbar_ entries share a prefix with LayoutRes.view_actionbar. The names line
         * up, but this class keeps no link between a layout value and these id values, so editing
         * one group does not change the other.
         */
        public static final int view_actionbar_ImageView_RightIcon = R.id.view_actionbar_ImageView_RightIcon;
        public static final int view_actionbar_ImageView_back = R.id.view_actionbar_ImageView_back;
        public static final int view_actionbar_ProgressBar = R.id.view_actionbar_ProgressBar;
        public static final int view_actionbar_TextView_title = R.id.view_actionbar_TextView_title;
        public static final int view_blank_setting_title = R.id.view_blank_setting_title;
        public static final int view_confirm_toast_button = R.id.view_confirm_toast_button;
        public static final int view_confirm_toast_line = R.id.view_confirm_toast_line;
        public static final int view_confirm_toast_text = R.id.view_confirm_toast_text;
        public static final int view_fileinfo_ImageView_icon = R.id.view_fileinfo_ImageView_icon;
        public static final int view_fileinfo_ImageView_rightIcon = R.id.view_fileinfo_ImageView_rightIcon;
        public static final int view_fileinfo_TextView_info = R.id.view_fileinfo_TextView_info;
        public static final int view_fileinfo_TextView_title = R.id.view_fileinfo_TextView_title;
        /**
         * The view_listview_common_item_ block holds ten entries, each copied on its own from
         * R.id. Adding a widget to that group means adding one more line here with the exact
         * source name.
         */
        public static final int view_listview_common_item_CheckBox = R.id.view_listview_common_item_CheckBox;
        public static final int view_listview_common_item_ImageView_icon = R.id.view_listview_common_item_ImageView_icon;
        public static final int view_listview_common_item_ImageView_img = R.id.view_listview_common_item_ImageView_img;
        public static final int view_listview_common_item_ImageView_rightIcon = R.id.view_listview_common_item_ImageView_rightIcon;
        public static final int view_listview_common_item_LinearLayout_right = R.id.view_listview_common_item_LinearLayout_right;
        public static final int view_listview_common_item_LinearLayout_text = R.id.view_listview_common_item_LinearLayout_text;
        public static final int view_listview_common_item_TextView_info = R.id.view_listview_common_item_TextView_info;
        public static final int view_listview_common_item_TextView_title = R.id.view_listview_common_item_TextView_title;
        public static final int view_listview_common_item_custom_view = R.id.view_listview_common_item_custom_view;
        public static final int view_listview_common_item_left = R.id.view_listview_common_item_left;
        /**
         * The view_setting_icontext_ entries parallel the three view_setting_icontext layouts in
         * LayoutRes only by name. Each line here still resolves independently against R.id.
         */
        public static final int view_setting_icontext_ImageView_check = R.id.view_setting_icontext_ImageView_check;
        public static final int view_setting_icontext_ImageView_icon = R.id.view_setting_icontext_ImageView_icon;
        public static final int view_setting_icontext_ImageView_reddot = R.id.view_setting_icontext_ImageView_reddot;
        public static final int view_setting_icontext_ImageView_rightIcon = R.id.view_setting_icontext_ImageView_rightIcon;
        public static final int view_setting_icontext_SwitchButton_rightSwitchButton = R.id.view_setting_icontext_SwitchButton_rightSwitchButton;
        public static final int view_setting_icontext_TextView_info = R.id.view_setting_icontext_TextView_info;
        public static final int view_setting_icontext_TextView_title = R.id.view_setting_icontext_TextView_title;
        public static final int view_setting_icontext_View_line = R.id.view_setting_icontext_View_line;
        public static final int view_setting_item_View_bootomLine = R.id.view_setting_item_View_bootomLine;
        /**
         * The share item and share-more item entries follow the same rule: one line per source
         * field, same name, value copied at initialization.
         */
        public static final int view_share_item_ImageView = R.id.view_share_item_ImageView;
        public static final int view_share_item_TextView = R.id.view_share_item_TextView;
        public static final int view_share_more_item_ImageView = R.id.view_share_more_item_ImageView;
        public static final int view_share_more_item_TextView = R.id.view_share_more_item_TextView;
        /**
         * Removing a field here still compiles as long as no caller names it. Removing the source
         * entry from R.id instead makes this line fail to compile, which is the earlier of the two
         * signals.
         */
        public static final int webview = R.id.webview;
    }

    /**
     * Copies each field from R.layout under the identical name. It is initialized separately from
     * the other holders, on first run-time read of one of its non-constant fields.
     */
    public static final class LayoutRes {
        public static final int activity_capture = R.layout.activity_capture;
        /**
         * activity_capture and activity_capture_portrit are two separate values. Nothing in this
         * class chooses between them, and the name is kept exactly as it appears in R.layout.
         */
        public static final int activity_capture_portrit = R.layout.activity_capture_portrit;
        public static final int activity_switch_actionbar = R.layout.activity_switch_actionbar;
        public static final int dialog_alert = R.layout.dialog_alert;
        public static final int dialog_choose_list = R.layout.dialog_choose_list;
        public static final int dialog_logo = R.layout.dialog_logo;
        public static final int encode = R.layout.encode;
        public static final int fragment_upgrade = R.layout.fragment_upgrade;
        public static final int main = R.layout.main;
        /**
         * The notification_ layout entries and notify_progress are copied one by one. Their names
         * match some IdRes entries such as notification_background only by prefix, with no shared
         * value implied.
         */
        public static final int notification_action = R.layout.notification_action;
        public static final int notification_action_tombstone = R.layout.notification_action_tombstone;
        public static final int notification_template_custom_big = R.layout.notification_template_custom_big;
        public static final int notification_template_icon_group = R.layout.notification_template_icon_group;
        public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
        public static final int notification_template_part_time = R.layout.notification_template_part_time;
        public static final int notify_progress = R.layout.notify_progress;
        /**
         * The horizontal and vertical header entries are two independent fields. Neither is
         * derived from the other, and both must exist in R.layout for this class to compile.
         */
        public static final int pull_to_refresh_header_horizontal = R.layout.pull_to_refresh_header_horizontal;
        public static final int pull_to_refresh_header_vertical = R.layout.pull_to_refresh_header_vertical;
        /**
         * The view_ layouts share prefixes with groups in IdRes, such as view_actionbar and
         * view_setting_icontext. The two holders are filled from different source groups, so a
         * matching name says nothing about matching numbers.
         */
        public static final int view_actionbar = R.layout.view_actionbar;
        public static final int view_blank_setting_item = R.layout.view_blank_setting_item;
        public static final int view_confirm_toast = R.layout.view_confirm_toast;
        public static final int view_listview_common_item = R.layout.view_listview_common_item;
        public static final int view_setting_icontext_check_item = R.layout.view_setting_icontext_check_item;
        public static final int view_setting_icontext_item = R.layout.view_setting_icontext_item;
        public static final int view_setting_icontext_switch_item = R.layout.view_setting_icontext_switch_item;
        public static final int view_setting_item = R.layout.view_setting_item;
        public static final int view_share_item = R.layout.view_share_item;
        public static final int view_share_more_item = R.layout.view_share_more_item;
    }

    /**
     * Copies each field from R.string under the identical name. It is the largest holder, but its
     * initializer still runs only once. That happens on the first run-time read of any of its
     * non-constant fields, and it then sets every field in one pass.
     */
    public static final class StringRes {
        public static final int Alipay = R.string.Alipay;
        public static final int ApkFileSize = R.string.ApkFileSize;
        public static final int CheckUpgradeTipsNewest = R.string.CheckUpgradeTipsNewest;
        public static final int ClickToUpgrade = R.string.ClickToUpgrade;
        public static final int Copy = R.string.Copy;
        public static final int Delete = R.string.Delete;
        public static final int Detail = R.string.Detail;
        public static final int Edit = R.string.Edit;
        /**
         * The seven weekday entries, MONDAY through SUNDAY, sit in alphabetical rather than week
         * order. Code needing week order cannot rely on declaration order here. Reflection over
         * declared fields gives no order guarantee either.
         */
        public static final int FRIDAY = R.string.FRIDAY;
        public static final int ForeUpgradeTips = R.string.ForeUpgradeTips;
        public static final int InstallNow = R.string.InstallNow;
        public static final int Loading = R.string.Loading;
        public static final int MMdd = R.string.MMdd;
        public static final int MONDAY = R.string.MONDAY;
        /**
         * Mixed-case names such as Menu_Done, NoLongerPrompt and TextCopyed are copied verbatim.
         * Changing the spelling on either side of the assignment breaks the match.
         */
        public static final int Menu_Done = R.string.Menu_Done;
        public static final int More = R.string.More;
        public static final int NetworkTips = R.string.NetworkTips;
        public static final int New = R.string.New;
        public static final int NewVersionName = R.string.NewVersionName;
        public static final int NoLongerPrompt = R.string.NoLongerPrompt;
        public static final int NoMarket = R.string.NoMarket;
        public static final int NoValidQrCode = R.string.NoValidQrCode;
        public static final int OpenAppForbidden = R.string.OpenAppForbidden;
        /**
         * OperationFailure here and operation_failure further down are separate fields, each
         * reading its own source entry. Editing or removing one leaves the other untouched.
         */
        public static final int OperationFailure = R.string.OperationFailure;
        public static final int Others = R.string.Others;
        public static final int PickImageError = R.string.PickImageError;
        public static final int QQ = R.string.QQ;
        public static final int QZone = R.string.QZone;
        public static final int Quit = R.string.Quit;
        public static final int SATURDAY = R.string.SATURDAY;
        public static final int SUNDAY = R.string.SUNDAY;
        public static final int Share = R.string.Share;
        public static final int ShareError = R.string.ShareError;
        public static final int ShowClipboardWhenSearch = R.string.ShowClipboardWhenSearch;
        public static final int SlideRightToOpenMenu = R.string.SlideRightToOpenMenu;
        public static final int Sms = R.string.Sms;
        public static final int THURSDAY = R.string.THURSDAY;
        public static final int TUESDAY = R.string.TUESDAY;
        public static final int TextCopyed = R.string.TextCopyed;
        public static final int Tips = R.string.Tips;
        public static final int UnInstallTips = R.string.UnInstallTips;
        /**
         * The Upgrade-prefixed entries are grouped by name only; each one is an independent copy,
         * and none is computed from another.
         */
        public static final int UpgradeApkDownloaded = R.string.UpgradeApkDownloaded;
        public static final int UpgradeDownloaded = R.string.UpgradeDownloaded;
        public static final int UpgradeDownloading = R.string.UpgradeDownloading;
        public static final int UpgradeFailed = R.string.UpgradeFailed;
        public static final int UpgradeNotifyTitle = R.string.UpgradeNotifyTitle;
        public static final int UpgradeStarted = R.string.UpgradeStarted;
        public static final int WEDNESDAY = R.string.WEDNESDAY;
        public static final int WechatFriend = R.string.WechatFriend;
        public static final int WechatTimeLine = R.string.WechatTimeLine;
        public static final int Weibo = R.string.Weibo;
        /**
         * From here on, names start in lowercase. The capitalized entries above and the lowercase
         * entries below follow the same copy rule, and the case split has no effect on values.
         */
        public static final int app_picker_name = R.string.app_picker_name;
        public static final int bookmark_picker_name = R.string.bookmark_picker_name;
        /**
         * The button_ block covers twenty-two entries. button_cancel and button_ok are distinct
         * from the plain cancel and ok entries later in StringRes, each tied to its own source
         * field.
         */
        public static final int button_add_calendar = R.string.button_add_calendar;
        public static final int button_add_contact = R.string.button_add_contact;
        public static final int button_book_search = R.string.button_book_search;
        public static final int button_cancel = R.string.button_cancel;
        public static final int button_custom_product_search = R.string.button_custom_product_search;
        public static final int button_dial = R.string.button_dial;
        public static final int button_email = R.string.button_email;
        public static final int button_get_directions = R.string.button_get_directions;
        public static final int button_mms = R.string.button_mms;
        public static final int button_ok = R.string.button_ok;
        public static final int button_open_browser = R.string.button_open_browser;
        public static final int button_product_search = R.string.button_product_search;
        public static final int button_search_book_contents = R.string.button_search_book_contents;
        public static final int button_share_app = R.string.button_share_app;
        public static final int button_share_bookmark = R.string.button_share_bookmark;
        public static final int button_share_by_email = R.string.button_share_by_email;
        public static final int button_share_by_sms = R.string.button_share_by_sms;
        public static final int button_share_clipboard = R.string.button_share_clipboard;
        public static final int button_share_contact = R.string.button_share_contact;
        public static final int button_show_map = R.string.button_show_map;
        public static final int button_sms = R.string.button_sms;
        public static final int button_web_search = R.string.button_web_search;
        public static final int button_wifi = R.string.button_wifi;
        /**
         * canNotOpenFile keeps its source spelling and capitalization; a caller must use the
         * identical name to reach it.
         */
        public static final int canNotOpenFile = R.string.canNotOpenFile;
        public static final int cancel = R.string.cancel;
        public static final int clipboard = R.string.clipboard;
        public static final int contents_contact = R.string.contents_contact;
        public static final int contents_email = R.string.contents_email;
        public static final int contents_location = R.string.contents_location;
        public static final int contents_phone = R.string.contents_phone;
        public static final int contents_sms = R.string.contents_sms;
        public static final int contents_text = R.string.contents_text;
        public static final int copy_link = R.string.copy_link;
        /**
         * The history_ entries are seven independent copies; clearing or renaming one in R.string
         * affects only its own line here.
         */
        public static final int history_clear_one_history_text = R.string.history_clear_one_history_text;
        public static final int history_clear_text = R.string.history_clear_text;
        public static final int history_email_title = R.string.history_email_title;
        public static final int history_empty = R.string.history_empty;
        public static final int history_empty_detail = R.string.history_empty_detail;
        public static final int history_send = R.string.history_send;
        public static final int history_title = R.string.history_title;
        /**
         * The icon_ block is a long run of entries read from R.string, not from any other group.
         * Each yields only the int from R.string; this class does nothing with the string itself.
         */
        public static final int icon_airplay = R.string.icon_airplay;
        public static final int icon_arrow_down = R.string.icon_arrow_down;
        public static final int icon_arrow_left = R.string.icon_arrow_left;
        public static final int icon_arrow_up_left = R.string.icon_arrow_up_left;
        public static final int icon_book = R.string.icon_book;
        public static final int icon_book_open = R.string.icon_book_open;
        public static final int icon_bookmark = R.string.icon_bookmark;
        public static final int icon_bookmark_fill = R.string.icon_bookmark_fill;
        public static final int icon_check = R.string.icon_check;
        public static final int icon_check_square = R.string.icon_check_square;
        public static final int icon_chevron_down = R.string.icon_chevron_down;
        public static final int icon_chevron_left = R.string.icon_chevron_left;
        public static final int icon_chevron_right = R.string.icon_chevron_right;
        public static final int icon_chevron_up = R.string.icon_chevron_up;
        public static final int icon_clipboard = R.string.icon_clipboard;
        public static final int icon_clock = R.string.icon_clock;
        public static final int icon_cloud = R.string.icon_cloud;
        public static final int icon_code = R.string.icon_code;
        public static final int icon_compass = R.string.icon_compass;
        public static final int icon_corner_up_left = R.string.icon_corner_up_left;
        public static final int icon_disc = R.string.icon_disc;
        public static final int icon_down = R.string.icon_down;
        public static final int icon_download = R.string.icon_download;
        public static final int icon_edit = R.string.icon_edit;
        public static final int icon_feather = R.string.icon_feather;
        public static final int icon_film = R.string.icon_film;
        public static final int icon_folder = R.string.icon_folder;
        public static final int icon_folder_plus = R.string.icon_folder_plus;
        public static final int icon_github = R.string.icon_github;
        public static final int icon_globe = R.string.icon_globe;
        public static final int icon_grid = R.string.icon_grid;
        public static final int icon_huangguan = R.string.icon_huangguan;
        public static final int icon_image = R.string.icon_image;
        public static final int icon_image_no = R.string.icon_image_no;
        public static final int icon_inbox = R.string.icon_inbox;
        public static final int icon_layers = R.string.icon_layers;
        public static final int icon_lock = R.string.icon_lock;
        /**
         * Suffixed variants such as icon_lock and icon_lock1, or icon_pause and icon_pause1, are
         * distinct fields. Each has its own source entry, and the suffix is part of the name only.
         */
        public static final int icon_lock1 = R.string.icon_lock1;
        public static final int icon_maximize = R.string.icon_maximize;
        public static final int icon_menu = R.string.icon_menu;
        public static final int icon_minimize = R.string.icon_minimize;
        public static final int icon_minus = R.string.icon_minus;
        public static final int icon_minus_square = R.string.icon_minus_square;
        public static final int icon_monitor = R.string.icon_monitor;
        public static final int icon_moon = R.string.icon_moon;
        public static final int icon_more_vertical = R.string.icon_more_vertical;
        public static final int icon_navigation_left = R.string.icon_navigation_left;
        public static final int icon_pause = R.string.icon_pause;
        public static final int icon_pause1 = R.string.icon_pause1;
        public static final int icon_play = R.string.icon_play;
        public static final int icon_plus = R.string.icon_plus;
        public static final int icon_plus_circle = R.string.icon_plus_circle;
        public static final int icon_plus_square = R.string.icon_plus_square;
        public static final int icon_power = R.string.icon_power;
        public static final int icon_qrcode = R.string.icon_qrcode;
        public static final int icon_refresh = R.string.icon_refresh;
        public static final int icon_repeat = R.string.icon_repeat;
        public static final int icon_rotate_ccw = R.string.icon_rotate_ccw;
        public static final int icon_save = R.string.icon_save;
        public static final int icon_scan_code = R.string.icon_scan_code;
        public static final int icon_scissors = R.string.icon_scissors;
        public static final int icon_search = R.string.icon_search;
        public static final int icon_settings = R.string.icon_settings;
        public static final int icon_share = R.string.icon_share;
        public static final int icon_share_2 = R.string.icon_share_2;
        public static final int icon_sliders = R.string.icon_sliders;
        public static final int icon_smartphone = R.string.icon_smartphone;
        public static final int icon_smartphone_landscape = R.string.icon_smartphone_landscape;
        public static final int icon_square = R.string.icon_square;
        public static final int icon_star = R.string.icon_star;
        public static final int icon_star_fill = R.string.icon_star_fill;
        public static final int icon_sun = R.string.icon_sun;
        public static final int icon_tag = R.string.icon_tag;
        public static final int icon_target = R.string.icon_target;
        public static final int icon_terminal = R.string.icon_terminal;
        public static final int icon_timer = R.string.icon_timer;
        public static final int icon_trash_2 = R.string.icon_trash_2;
        public static final int icon_type = R.string.icon_type;
        public static final int icon_unlock = R.string.icon_unlock;
        public static final int icon_volume = R.string.icon_volume;
        /**
         * icon_volume, icon_volume_ and icon_volume_1 are three separate fields whose names differ
         * only in their endings. The trailing underscore is part of a valid Java identifier and
         * must match the source exactly.
         */
        public static final int icon_volume_ = R.string.icon_volume_;
        public static final int icon_volume_1 = R.string.icon_volume_1;
        public static final int icon_volume_x = R.string.icon_volume_x;
        public static final int icon_x = R.string.icon_x;
        public static final int icon_x_octagon = R.string.icon_x_octagon;
        public static final int icon_zoom_in = R.string.icon_zoom_in;
        public static final int icon_zoom_out = R.string.icon_zoom_out;
        /**
         * The label_ entries are copied like the rest. Nothing here pairs label_need_camera_tips
         * with permission_tips or no_permission_tips.
         */
        public static final int label_ignore = R.string.label_ignore;
        public static final int label_need_camera_tips = R.string.label_need_camera_tips;
        public static final int label_rationale_ask_again = R.string.label_rationale_ask_again;
        public static final int label_setting = R.string.label_setting;
        public static final int label_title_scan = R.string.label_title_scan;
        public static final int label_title_settings_dialog = R.string.label_title_settings_dialog;
        public static final int link = R.string.link;
        /**
         * The menu_encode_ entries are two separate values, with no relation between them
         * expressed in this class.
         */
        public static final int menu_encode_mecard = R.string.menu_encode_mecard;
        public static final int menu_encode_vcard = R.string.menu_encode_vcard;
        /**
         * The msg_ block mixes general messages with the msg_sbc_ subgroup. All are plain copies,
         * and the subgroup shares nothing but its prefix.
         */
        public static final int msg_bulk_mode_scanned = R.string.msg_bulk_mode_scanned;
        public static final int msg_camera_framework_bug = R.string.msg_camera_framework_bug;
        public static final int msg_default_format = R.string.msg_default_format;
        public static final int msg_default_meta = R.string.msg_default_meta;
        public static final int msg_default_mms_subject = R.string.msg_default_mms_subject;
        public static final int msg_default_status = R.string.msg_default_status;
        public static final int msg_default_status1 = R.string.msg_default_status1;
        public static final int msg_default_status2 = R.string.msg_default_status2;
        public static final int msg_default_time = R.string.msg_default_time;
        public static final int msg_default_type = R.string.msg_default_type;
        public static final int msg_encode_contents_failed = R.string.msg_encode_contents_failed;
        public static final int msg_error = R.string.msg_error;
        public static final int msg_google_books = R.string.msg_google_books;
        public static final int msg_google_product = R.string.msg_google_product;
        public static final int msg_intent_failed = R.string.msg_intent_failed;
        public static final int msg_invalid_value = R.string.msg_invalid_value;
        public static final int msg_redirect = R.string.msg_redirect;
        /**
         * The msg_sbc_ entries are seven fields read in turn from R.string. Like the rest, each is
         * valid only if a same-named source field exists.
         */
        public static final int msg_sbc_book_not_searchable = R.string.msg_sbc_book_not_searchable;
        public static final int msg_sbc_failed = R.string.msg_sbc_failed;
        public static final int msg_sbc_no_page_returned = R.string.msg_sbc_no_page_returned;
        public static final int msg_sbc_page = R.string.msg_sbc_page;
        public static final int msg_sbc_results = R.string.msg_sbc_results;
        public static final int msg_sbc_searching_book = R.string.msg_sbc_searching_book;
        public static final int msg_sbc_snippet_unavailable = R.string.msg_sbc_snippet_unavailable;
        public static final int msg_share_explanation = R.string.msg_share_explanation;
        public static final int msg_share_text = R.string.msg_share_text;
        public static final int msg_sure = R.string.msg_sure;
        public static final int msg_unmount_usb = R.string.msg_unmount_usb;
        /**
         * no, ok and yes sit apart in the file by alphabetical position. They are unrelated to
         * button_ok or to each other as far as this class goes.
         */
        public static final int no = R.string.no;
        public static final int no_permission_tips = R.string.no_permission_tips;
        public static final int ok = R.string.ok;
        public static final int operation_failure = R.string.operation_failure;
        public static final int permission_tips = R.string.permission_tips;
        /**
         * The preferences_ strings are unrelated to PreferenceRes.preferences at the end of the
         * file, which reads R.xml rather than R.string. preferences_name here is a separate field
         * from that one.
         */
        public static final int preferences_actions_title = R.string.preferences_actions_title;
        public static final int preferences_auto_focus_title = R.string.preferences_auto_focus_title;
        public static final int preferences_auto_open_web_title = R.string.preferences_auto_open_web_title;
        public static final int preferences_bulk_mode_summary = R.string.preferences_bulk_mode_summary;
        public static final int preferences_bulk_mode_title = R.string.preferences_bulk_mode_title;
        public static final int preferences_copy_to_clipboard_title = R.string.preferences_copy_to_clipboard_title;
        public static final int preferences_custom_product_search_summary = R.string.preferences_custom_product_search_summary;
        public static final int preferences_custom_product_search_title = R.string.preferences_custom_product_search_title;
        public static final int preferences_decode_1D_industrial_title = R.string.preferences_decode_1D_industrial_title;
        public static final int preferences_decode_1D_product_title = R.string.preferences_decode_1D_product_title;
        public static final int preferences_decode_Aztec_title = R.string.preferences_decode_Aztec_title;
        public static final int preferences_decode_Data_Matrix_title = R.string.preferences_decode_Data_Matrix_title;
        public static final int preferences_decode_PDF417_title = R.string.preferences_decode_PDF417_title;
        public static final int preferences_decode_QR_title = R.string.preferences_decode_QR_title;
        public static final int preferences_device_bug_workarounds_title = R.string.preferences_device_bug_workarounds_title;
        public static final int preferences_disable_barcode_scene_mode_title = R.string.preferences_disable_barcode_scene_mode_title;
        public static final int preferences_disable_continuous_focus_summary = R.string.preferences_disable_continuous_focus_summary;
        public static final int preferences_disable_continuous_focus_title = R.string.preferences_disable_continuous_focus_title;
        public static final int preferences_disable_exposure_title = R.string.preferences_disable_exposure_title;
        public static final int preferences_disable_metering_title = R.string.preferences_disable_metering_title;
        /**
         * The auto, off and on front-light entries are three distinct values. This class does not
         * order them or map one to another.
         */
        public static final int preferences_front_light_auto = R.string.preferences_front_light_auto;
        public static final int preferences_front_light_off = R.string.preferences_front_light_off;
        public static final int preferences_front_light_on = R.string.preferences_front_light_on;
        public static final int preferences_front_light_summary = R.string.preferences_front_light_summary;
        public static final int preferences_front_light_title = R.string.preferences_front_light_title;
        public static final int preferences_general_title = R.string.preferences_general_title;
        public static final int preferences_history_summary = R.string.preferences_history_summary;
        public static final int preferences_history_title = R.string.preferences_history_title;
        public static final int preferences_invert_scan_summary = R.string.preferences_invert_scan_summary;
        public static final int preferences_invert_scan_title = R.string.preferences_invert_scan_title;
        public static final int preferences_name = R.string.preferences_name;
        public static final int preferences_orientation_title = R.string.preferences_orientation_title;
        public static final int preferences_play_beep_title = R.string.preferences_play_beep_title;
        public static final int preferences_remember_duplicates_summary = R.string.preferences_remember_duplicates_summary;
        public static final int preferences_remember_duplicates_title = R.string.preferences_remember_duplicates_title;
        public static final int preferences_result_title = R.string.preferences_result_title;
        public static final int preferences_scanning_title = R.string.preferences_scanning_title;
        public static final int preferences_search_country = R.string.preferences_search_country;
        public static final int preferences_supplemental_summary = R.string.preferences_supplemental_summary;
        public static final int preferences_supplemental_title = R.string.preferences_supplemental_title;
        public static final int preferences_vibrate_title = R.string.preferences_vibrate_title;
        /**
         * The six pull_to_refresh_ labels come in two sets of three: pull, refreshing and release,
         * each with and without from_bottom. Each of the six is copied on its own.
         */
        public static final int pull_to_refresh_from_bottom_pull_label = R.string.pull_to_refresh_from_bottom_pull_label;
        public static final int pull_to_refresh_from_bottom_refreshing_label = R.string.pull_to_refresh_from_bottom_refreshing_label;
        public static final int pull_to_refresh_from_bottom_release_label = R.string.pull_to_refresh_from_bottom_release_label;
        public static final int pull_to_refresh_pull_label = R.string.pull_to_refresh_pull_label;
        public static final int pull_to_refresh_refreshing_label = R.string.pull_to_refresh_refreshing_label;
        public static final int pull_to_refresh_release_label = R.string.pull_to_refresh_release_label;
        public static final int qrcode = R.string.qrcode;
        /**
         * The result_ block has eleven entries, from result_address_book to result_wifi. Adding a
         * new result kind on the R.string side needs a matching line here before callers can use
         * this holder for it.
         */
        public static final int result_address_book = R.string.result_address_book;
        public static final int result_calendar = R.string.result_calendar;
        public static final int result_email_address = R.string.result_email_address;
        public static final int result_geo = R.string.result_geo;
        public static final int result_isbn = R.string.result_isbn;
        public static final int result_product = R.string.result_product;
        public static final int result_sms = R.string.result_sms;
        public static final int result_tel = R.string.result_tel;
        public static final int result_text = R.string.result_text;
        public static final int result_uri = R.string.result_uri;
        public static final int result_wifi = R.string.result_wifi;
        public static final int sbc_name = R.string.sbc_name;
        public static final int select_all = R.string.select_all;
        public static final int share_app_title = R.string.share_app_title;
        public static final int share_description = R.string.share_description;
        /**
         * Long names are copied verbatim like short ones; there is no abbreviation or mapping step
         * between this field and its source.
         */
        public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
        public static final int support_vip_login_tips = R.string.support_vip_login_tips;
        public static final int today = R.string.today;
        public static final int webview_kernel_unsafe_tips = R.string.webview_kernel_unsafe_tips;
        public static final int wifi_changing_network = R.string.wifi_changing_network;
        /**
         * The last StringRes entry; a new string can be appended anywhere in this holder, since
         * declaration position does not affect any value.
         */
        public static final int yes = R.string.yes;
    }

    /**
     * Copies each field from R.color under the identical name. The field holds exactly the int
     * that R.color supplies; this class does no conversion, blending or lookup on it.
     */
    public static final class ColorRes {
        public static final int aleart_red = R.color.aleart_red;
        public static final int aleart_red_press = R.color.aleart_red_press;
        public static final int black = R.color.black;
        public static final int black_text = R.color.black_text;
        /**
         * button_color_selector and check_box_color are copied the same way as the plain color
         * entries; this holder treats all R.color entries alike.
         */
        public static final int button_color_selector = R.color.button_color_selector;
        public static final int check_box_color = R.color.check_box_color;
        public static final int colorAccent = R.color.colorAccent;
        public static final int colorPrimary = R.color.colorPrimary;
        public static final int colorPrimaryDark = R.color.colorPrimaryDark;
        public static final int common_select = R.color.common_select;
        public static final int contents_text = R.color.contents_text;
        public static final int encode_view = R.color.encode_view;
        /**
         * The grey_, green_ and yellow_ names keep their suffixes exactly as in the source. The
         * suffix is part of the name only, and nothing here computes a value from it.
         */
        public static final int green_14 = R.color.green_14;
        public static final int grey_15 = R.color.grey_15;
        public static final int grey_25 = R.color.grey_25;
        public static final int grey_2C = R.color.grey_2C;
        public static final int grey_35 = R.color.grey_35;
        public static final int grey_63 = R.color.grey_63;
        public static final int grey_6C = R.color.grey_6C;
        public static final int grey_C5 = R.color.grey_C5;
        public static final int grey_E7 = R.color.grey_E7;
        public static final int grey_EF = R.color.grey_EF;
        public static final int grey_text = R.color.grey_text;
        public static final int item_header_color_trans = R.color.item_header_color_trans;
        /**
         * The ksw_md_ block has eight entries copied one by one. Their shared prefix creates no
         * dependency among them in this class.
         */
        public static final int ksw_md_back_color = R.color.ksw_md_back_color;
        public static final int ksw_md_ripple_checked = R.color.ksw_md_ripple_checked;
        public static final int ksw_md_ripple_normal = R.color.ksw_md_ripple_normal;
        public static final int ksw_md_solid_checked = R.color.ksw_md_solid_checked;
        public static final int ksw_md_solid_checked_disable = R.color.ksw_md_solid_checked_disable;
        public static final int ksw_md_solid_disable = R.color.ksw_md_solid_disable;
        public static final int ksw_md_solid_normal = R.color.ksw_md_solid_normal;
        public static final int ksw_md_solid_shadow = R.color.ksw_md_solid_shadow;
        public static final int layer_bg = R.color.layer_bg;
        public static final int light_grey_text = R.color.light_grey_text;
        public static final int line_color = R.color.line_color;
        public static final int line_selected_color = R.color.line_selected_color;
        public static final int literary_color = R.color.literary_color;
        public static final int main_color = R.color.main_color;
        public static final int main_color_trans = R.color.main_color_trans;
        public static final int main_color_trans_a = R.color.main_color_trans_a;
        /**
         * The four night_mode_ entries are independent copies. Nothing in this holder switches
         * between them and the day-time entries.
         */
        public static final int night_mode_alert_bg = R.color.night_mode_alert_bg;
        public static final int night_mode_alert_text_bg = R.color.night_mode_alert_text_bg;
        public static final int night_mode_item_bg = R.color.night_mode_item_bg;
        public static final int night_mode_item_bg_press = R.color.night_mode_item_bg_press;
        public static final int notification_action_color_filter = R.color.notification_action_color_filter;
        public static final int notification_icon_bg_color = R.color.notification_icon_bg_color;
        public static final int possible_result_points = R.color.possible_result_points;
        public static final int progress_button_bg = R.color.progress_button_bg;
        public static final int progress_button_progress = R.color.progress_button_progress;
        public static final int result_minor_text = R.color.result_minor_text;
        public static final int result_points = R.color.result_points;
        public static final int result_text = R.color.result_text;
        public static final int result_view = R.color.result_view;
        public static final int ripple_color = R.color.ripple_color;
        public static final int ripple_material_light = R.color.ripple_material_light;
        public static final int secondary_text_default_material_light = R.color.secondary_text_default_material_light;
        public static final int status_text = R.color.status_text;
        public static final int theme_color = R.color.theme_color;
        /**
         * trans_black, trans_dblack, trans_little, trans_white and transparent are five separate
         * fields. Each matches only its own source name.
         */
        public static final int trans_black = R.color.trans_black;
        public static final int trans_dblack = R.color.trans_dblack;
        public static final int trans_little = R.color.trans_little;
        public static final int trans_white = R.color.trans_white;
        public static final int transparent = R.color.transparent;
        public static final int viewfinder_laser = R.color.viewfinder_laser;
        public static final int viewfinder_mask = R.color.viewfinder_mask;
        public static final int webicon_pressed = R.color.webicon_pressed;
        /**
         * white, whiteCommon and white_text are three distinct fields despite their similar names.
         * Each reads its own R.color entry, and removing one does not affect the others.
         */
        public static final int white = R.color.white;
        public static final int whiteCommon = R.color.whiteCommon;
        public static final int white_text = R.color.white_text;
        public static final int yellow_66FE = R.color.yellow_66FE;
        public static final int yellow_FE = R.color.yellow_FE;
    }

    /**
     * Holds a single field copied from R.xml. The holder name does not match the source group
     * name, so a search for R.xml entries must look here.
     */
    public static final class PreferenceRes {
        /**
         * Set when PreferenceRes is initialized, on the first run-time read of this field if it is
         * not a compile-time constant. Reading it does not initialize any other holder, and it is
         * the only field in this file drawn from R.xml.
         */
        public static final int preferences = R.xml.preferences;
    }
}
