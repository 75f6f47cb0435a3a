/*
 * Holds only int constants, split by kind across four nested classes, with no state or methods. As
 * public static final int literals they are compile-time constants: javac copies each value into
 * the classes that read it, so a changed value reaches those classes only when they are
 * recompiled. In every nested class the values rise strictly with the constant names in ASCII
 * order, capitals before lower case and '_' before lower case, whatever the declaration order.
 * Because they rise strictly, no two values in one class are equal.
 */
package com.z28j.magsite;

public final class AppResources {

    /**
     * 28 layout values lie between 2131427330 and 2131427385, with unused gaps inside that range.
     */
    public static final class Layout {

        public static final int activity_switch_actionbar = 2131427330;
        public static final int dialog_alert = 2131427331;
        public static final int dialog_choose_list = 2131427332;
        public static final int dialog_logo = 2131427333;
        /**
         * Twelve unused values separate dialog_logo at 2131427333 from fragment_upgrade at
         * 2131427346, and no Layout value lies between them.
         */
        public static final int fragment_upgrade = 2131427346;
        public static final int main = 2131427347;
        public static final int notification_action = 2131427348;
        public static final int notification_action_tombstone = 2131427349;
        public static final int notification_template_custom_big = 2131427350;
        public static final int notification_template_icon_group = 2131427351;
        public static final int notification_template_part_chronometer = 2131427352;
        public static final int notification_template_part_time = 2131427353;
        public static final int notify_progress = 2131427354;
        /**
         * The two pull_to_refresh_header layouts take adjacent values, horizontal at 2131427355
         * below vertical at 2131427356, matching their name order.
         */
        public static final int pull_to_refresh_header_horizontal
                = 2131427355;
        public static final int pull_to_refresh_header_vertical
                = 2131427356;
        public static final int view_actionbar = 2131427359;
        public static final int view_blank_setting_item = 2131427361;
        public static final int view_confirm_toast = 2131427362;

        public static final int view_gridview_cell = 2131427369;
        public static final int view_imagelistview_cell = 2131427370;
        public static final int view_listview_cell = 2131427371;

        public static final int view_listview_common_item = 2131427372;
        public static final int view_setting_icontext_item = 2131427381;
        /**
         * Declared after view_setting_icontext_item yet one lower, 2131427380 against 2131427381,
         * because "check" sorts before "item". Declaration order has no effect on the values.
         */
        public static final int view_setting_icontext_check_item = 2131427380;
        public static final int view_setting_icontext_switch_item = 2131427382;
        public static final int view_setting_item = 2131427383;
        public static final int view_share_item = 2131427384;
        public static final int view_share_more_item = 2131427385;
    }

    /**
     * Id values run from 2131296256 for CategoryTabView_tabViewId, first because of its capital C,
     * up to 2131296628 for webview.
     */
    public static final class Id {

        public static final int CategoryTabView_tabViewId = 2131296256;

        /**
         * webview sits far above the rest of the class, whose next highest value is 2131296546, so
         * the ids do not form one unbroken run.
         */
        public static final int webview = 2131296628;
        public static final int fl_inner = 2131296314;
        public static final int rootView = 2131296419;

        public static final int activity_root_view = 2131296263;

        //通知
        public static final int chronometer = 2131296276;
        /**
         * The notification ids are spread across the range, not grouped: chronometer is
         * 2131296276, but time is 2131296432 and title is 2131296433, each placed where its name
         * falls in the ordering.
         */
        public static final int time = 2131296432;
        public static final int title = 2131296433;
        public static final int icon_group = 2131296379;
        public static final int info = 2131296383;
        public static final int text = 2131296430;
        public static final int text2 = 2131296431;
        public static final int right_icon = 2131296417;

        /**
         * notification_main_column at 2131296398 sits just below
         * notification_main_column_container at 2131296399, because a name that is a prefix of
         * another sorts before it.
         */
        public static final int notification_main_column_container
                = 2131296399;
        public static final int notification_background = 2131296397;
        public static final int notification_main_column = 2131296398;
        public static final int right_side = 2131296418;

        //下拉刷新
        public static final int pull_to_refresh_text = 2131296412;
        public static final int pull_to_refresh_image = 2131296409;
        public static final int pull_to_refresh_progress = 2131296410;
        public static final int pull_to_refresh_sub_text = 2131296411;
        public static final int scrollview = 2131296422;
        public static final int gridview = 2131296377;

        //阴影
        public static final int action_bar_shadow = 2131296257;

        /**
         * action_bar_shadow at 2131296257 and action_container through actions at
         * 2131296258–2131296262 form one consecutive run. actions follows action_text because '_'
         * sorts before 's'.
         */
        public static final int action_container = 2131296258;
        public static final int action_divider = 2131296259;
        public static final int action_image = 2131296260;
        public static final int action_text = 2131296261;
        public static final int actions = 2131296262;
        public static final int bottom = 2131296272;
        public static final int top = 2131296434;
        public static final int left = 2131296387;
        public static final int right = 2131296416;
        public static final int start = 2131296425;
        public static final int end = 2131296310;
        public static final int none = 2131296391;

        /**
         * These single ids are scattered by name. line1 at 2131296388 and line3 at 2131296389 are
         * adjacent, while normal at 2131296392 sits between none at 2131296391 and the
         * notification ids.
         */
        public static final int fragment_containner = 2131296326;
        public static final int normal = 2131296392;
        public static final int line3 = 2131296389;
        public static final int line1 = 2131296388;
        public static final int async = 2131296269;
        public static final int blocking = 2131296270;
        public static final int forever = 2131296316;
        public static final int icon = 2131296378;
        public static final int italic = 2131296385;

        //SwipeRefreshLayout
        public static final int swipe_refresh_layout = 2131296427;

        public static final int tag_transition_group = 2131296429;

        //Dialog
        public static final int dialog_logo_LinearLayout_logo = 2131296307;
        /**
         * The dialog_logo ids run 2131296306–2131296308, with LinearLayout_list below
         * LinearLayout_logo, the reverse of their declaration order.
         */
        public static final int dialog_logo_LinearLayout_list = 2131296306;
        public static final int dialog_logo_top_space = 2131296308;

        /**
         * dialog_choose_list takes 2131296292–2131296294, directly after the dialog_check_alert
         * ids end at 2131296291.
         */
        public static final int dialog_choose_list_LinearLayout_list = 2131296292;
        public static final int dialog_choose_list_RelativeLayout_bar = 2131296293;
        public static final int dialog_choose_list_TextView_title = 2131296294;

        /**
         * The six dialog_alert ids and the three dialog_check_alert ids form one consecutive run,
         * 2131296283–2131296291. custom_LinearLayout is last of the six because capitals sort
         * before lower case.
         */
        public static final int dialog_alert_Button_left = 2131296283;
        public static final int dialog_alert_Button_right = 2131296284;
        public static final int dialog_alert_LinearLayout_bg = 2131296285;
        public static final int dialog_alert_TextView_content = 2131296286;
        public static final int dialog_alert_TextView_title = 2131296287;
        public static final int dialog_alert_custom_LinearLayout = 2131296288;

        public static final int dialog_check_alert_CheckBox_check = 2131296289;
        public static final int dialog_check_alert_LinearLayout_checkbox = 2131296290;
        public static final int dialog_check_alert_TextView_checkbox = 2131296291;

        /**
         * fragment_upgrade_button at 2131296376 sits directly below gridview at 2131296377 and
         * icon at 2131296378.
         */
        public static final int fragment_upgrade_button = 2131296376;

        /**
         * The view_fileinfo, view_gridview_cell, view_imagelistview_cell and view_listview ids
         * form one consecutive run from 2131296457 to 2131296477.
         */
        public static final int view_fileinfo_ImageView_icon = 2131296457;
        public static final int view_fileinfo_ImageView_rightIcon = 2131296458;
        public static final int view_fileinfo_TextView_info = 2131296459;
        public static final int view_fileinfo_TextView_title = 2131296460;

        public static final int view_gridview_cell_ImageView = 2131296461;
        public static final int view_gridview_cell_TextView_title = 2131296462;
        public static final int view_imagelistview_cell_ImageView = 2131296463;
        public static final int view_listview_cell_ImageView_left
                = 2131296464;
        public static final int view_listview_cell_ImageView_right
                = 2131296465;
        public static final int view_listview_cell_TextView_info
                = 2131296466;
        public static final int view_listview_cell_TextView_title
                = 2131296467;

        /**
         * The view_listview_common_item ids run 2131296468–2131296477: CheckBox through
         * TextView_title come first, then custom_view and left, whose lower-case suffixes sort
         * after the capitals.
         */
        public static final int view_listview_common_item_CheckBox
                = 2131296468;
        public static final int view_listview_common_item_ImageView_icon
                = 2131296469;
        public static final int view_listview_common_item_ImageView_img
                = 2131296470;
        public static final int view_listview_common_item_ImageView_rightIcon
                = 2131296471;
        public static final int view_listview_common_item_LinearLayout_right
                = 2131296472;
        public static final int view_listview_common_item_LinearLayout_text
                = 2131296473;
        public static final int view_listview_common_item_TextView_info
                = 2131296474;
        public static final int view_listview_common_item_TextView_title
                = 2131296475;
        public static final int view_listview_common_item_custom_view
                = 2131296476;
        public static final int view_listview_common_item_left
                = 2131296477;
        /**
         * The view_actionbar ids take 2131296436–2131296439, which puts them below
         * view_blank_setting_title at 2131296443 although they are declared after the list view
         * ids.
         */
        public static final int view_actionbar_ImageView_RightIcon = 2131296436;
        public static final int view_actionbar_ImageView_back = 2131296437;
        public static final int view_actionbar_ProgressBar = 2131296438;
        public static final int view_actionbar_TextView_title = 2131296439;

        public static final int view_blank_setting_title = 2131296443;
        public static final int view_confirm_toast_button = 2131296444;
        public static final int view_confirm_toast_line = 2131296445;
        public static final int view_confirm_toast_text = 2131296446;

        /**
         * View_line is declared first but holds the group's highest value, 2131296541, just above
         * TextView_title at 2131296540. The other seven run up from 2131296534.
         */
        public static final int view_setting_icontext_View_line
                = 2131296541;
        public static final int view_setting_icontext_ImageView_check
                = 2131296534;
        public static final int view_setting_icontext_ImageView_icon
                = 2131296535;
        public static final int view_setting_icontext_ImageView_reddot
                = 2131296536;
        public static final int view_setting_icontext_ImageView_rightIcon
                = 2131296537;
        public static final int view_setting_icontext_SwitchButton_rightSwitchButton
                = 2131296538;
        public static final int view_setting_icontext_TextView_info
                = 2131296539;
        public static final int view_setting_icontext_TextView_title
                = 2131296540;
        /**
         * view_setting_item_View_bootomLine at 2131296542 follows the icontext group directly, and
         * the four share ids continue from 2131296543 to 2131296546.
         */
        public static final int view_setting_item_View_bootomLine
                = 2131296542;
        public static final int view_share_item_ImageView = 2131296543;
        public static final int view_share_item_TextView = 2131296544;
        public static final int view_share_more_item_ImageView = 2131296545;
        public static final int view_share_more_item_TextView = 2131296546;

        /**
         * io_toast_panel at 2131296384 sits between info at 2131296383 and italic at 2131296385,
         * far from the view_ ids declared around it. switch_action_bar likewise falls between
         * swipe_refresh_layout and tag_transition_group.
         */
        public static final int io_toast_panel = 2131296384;

        //ActionBar
        public static final int switch_action_bar = 2131296428;
    }

    /**
     * Color2 values span 2131099648 to 2131099721, with aleart_red lowest and yellow_FE highest.
     */
    public static final class Color2 {

        /**
         * The grey_ values run 2131099662–2131099671 in the order grey_15, grey_25, grey_2C,
         * grey_35, grey_63, grey_6C, grey_C5, grey_E7, grey_EF, grey_text. Digits sort before
         * capitals, so grey_15 is lowest although it is declared last in its group.
         */
        public static final int grey_2C = 2131099664;
        public static final int grey_35 = 2131099665;
        public static final int grey_63 = 2131099666;
        public static final int grey_6C = 2131099667;
        public static final int grey_15 = 2131099662;

        public static final int literary_color = 2131099686;

        /**
         * black at 2131099650 sits right below black_text at 2131099651. white at 2131099717 sits
         * below whiteCommon at 2131099718 and white_text at 2131099719, since 'C' sorts before
         * '_'.
         */
        public static final int black = 2131099650;
        public static final int green_14 = 2131099661;
        public static final int white = 2131099717;
        public static final int yellow_FE = 2131099721;
        public static final int grey_C5 = 2131099668;
        /**
         * The trans_ values run 2131099709–2131099712, and transparent follows at 2131099713
         * because '_' sorts before 'p'.
         */
        public static final int transparent = 2131099713;
        public static final int trans_white = 2131099712;
        public static final int trans_little = 2131099711;
        public static final int trans_black = 2131099709;
        public static final int trans_dblack = 2131099710;
        /**
         * aleart_red and aleart_red_press hold the two lowest values of the class, 2131099648 and
         * 2131099649.
         */
        public static final int aleart_red = 2131099648;
        public static final int aleart_red_press = 2131099649;

        public static final int check_box_color = 2131099654;

        public static final int grey_EF = 2131099670;
        public static final int grey_E7 = 2131099669;
        public static final int grey_25 = 2131099663;
        public static final int theme_color = 2131099708;

        public static final int black_text = 2131099651;
        public static final int white_text = 2131099719;
        public static final int yellow_66FE = 2131099720;
        public static final int light_grey_text = 2131099683;
        public static final int grey_text = 2131099671;
        public static final int common_select = 2131099658;
        public static final int progress_button_bg = 2131099698;
        public static final int progress_button_progress = 2131099699;

        /**
         * The three main_color values are adjacent, 2131099688–2131099690, in the order
         * main_color, main_color_trans, main_color_trans_a.
         */
        public static final int whiteCommon = 2131099718;
        public static final int main_color = 2131099688;
        public static final int main_color_trans = 2131099689;
        public static final int main_color_trans_a = 2131099690;
        public static final int layer_bg = 2131099682;
        public static final int item_header_color_trans = 2131099673;

        public static final int line_color = 2131099684;
        public static final int line_selected_color = 2131099685;

        /**
         * The four night_mode colours occupy 2131099691–2131099694 without a gap.
         */
        public static final int night_mode_alert_bg = 2131099691;
        public static final int night_mode_alert_text_bg = 2131099692;
        public static final int night_mode_item_bg = 2131099693;
        public static final int night_mode_item_bg_press = 2131099694;

        public static final int ripple_color = 2131099704;
        public static final int secondary_text_default_material_light =
                2131099706;
        public static final int ripple_material_light = 2131099705;
        public static final int notification_action_color_filter = 2131099695;
        public static final int notification_icon_bg_color = 2131099696;

        /**
         * The eight ksw_md_ colours occupy 2131099674–2131099681, in the order back_color,
         * ripple_checked, ripple_normal, solid_checked, solid_checked_disable, solid_disable,
         * solid_normal, solid_shadow.
         */
        public static final int ksw_md_solid_disable = 2131099679;
        public static final int ksw_md_solid_normal = 2131099680;
        public static final int ksw_md_solid_shadow = 2131099681;
        public static final int ksw_md_ripple_checked = 2131099675;
        public static final int ksw_md_ripple_normal = 2131099676;

        public static final int ksw_md_solid_checked_disable = 2131099678;
        public static final int ksw_md_solid_checked = 2131099677;
        public static final int ksw_md_back_color = 2131099674;
        public static final int webicon_pressed = 2131099716;

        public static final int button_color_selector = 2131099652;
    }

    /**
     * Drawable2 values span 2131230722 for bg_alert to 2131230818 for title_shadow.
     */
    public static final class Drawable2 {

        public static final int bg_info_bar = 2131230731;
        public static final int bg_toast = 2131230737;
        /**
         * Each _night_mode drawable is exactly one above its base name; for example,
         * button_normal_sh is 2131230754 and button_normal_sh_night_mode is 2131230755. The same
         * holds for the button, left, right, double_button, bg_alert and bg_common_selector pairs.
         */
        public static final int button_normal_sh = 2131230754;
        public static final int button_normal_sh_night_mode = 2131230755;
        public static final int button_selector = 2131230758;
        public static final int button_selector_night_mode = 2131230759;

        public static final int loader = 2131230784;
        /**
         * bg_trans_a_selector at 2131230738 is one below bg_trans_selector at 2131230739, because
         * 'a' sorts before 's'.
         */
        public static final int bg_trans_selector = 2131230739;
        public static final int bg_trans_a_selector = 2131230738;
        public static final int bg_white_color_for_status_bar = 2131230750;
        public static final int bg_white_color_for_nv = 2131230749;
        public static final int bg_common_trans_selector =
                2131230728;
        /**
         * indicator_bg_bottom at 2131230774 is one below indicator_bg_top at 2131230775, the
         * reverse of their declaration order.
         */
        public static final int indicator_bg_top = 2131230775;
        public static final int indicator_bg_bottom = 2131230774;

        public static final int progressbar_button = 2131230797;
        public static final int progressbar_tittle = 2131230799;
        public static final int progressbar_tittle_dark = 2131230800;
        public static final int ksw_md_thumb = 2131230776;
        public static final int notification_action_background =
                2131230785;
        /**
         * The notification_bg family runs 2131230786–2131230791 in the order notification_bg,
         * bg_low, bg_low_normal, bg_low_pressed, bg_normal, bg_normal_pressed, so the bg_low
         * entries fall between bg_low and bg_normal.
         */
        public static final int notification_bg = 2131230786;
        public static final int notification_bg_low = 2131230787;
        public static final int notification_bg_normal =
                2131230790;
        public static final int notification_bg_normal_pressed =
                2131230791;
        public static final int notification_bg_low_normal =
                2131230788;
        public static final int notification_bg_low_pressed =
                2131230789;
        public static final int notification_icon_background =
                2131230792;

        public static final int round_solid = 2131230811;
        public static final int notification_template_icon_bg =
                2131230793;
        public static final int notification_template_icon_low_bg =
                2131230794;
        public static final int icon_upgrade = 2131230771;
        public static final int reddot = 2131230803;
        public static final int image_loding = 2131230773;
        public static final int error_icon = 2131230767;
        public static final int common_ripple = 2131230762;
        public static final int bg_common_selector =
                2131230726;
        public static final int bg_common_selector_night_mode =
                2131230727;
        public static final int bg_common_edit = 2131230725;
        public static final int double_button_bg_night_mode =
                2131230765;

        public static final int bg_scrollbar = 2131230735;
        public static final int right_button_normal_sh =
                2131230805;
        public static final int right_button_normal_sh_night_mode =
                2131230806;
        public static final int left_button_normal_sh =
                2131230778;
        public static final int left_button_normal_sh_night_mode =
                2131230779;
        public static final int notification_tile_bg = 2131230795;
        public static final int button_share_icon_bg = 2131230760;

        public static final int bg_alert = 2131230722;
        public static final int bg_alert_night_mode = 2131230723;
        public static final int double_button_bg = 2131230764;
        public static final int button_press_sh = 2131230756;
        /**
         * button_aleart_press_sh at 2131230751, button_aleart_selector at 2131230752 and
         * button_aleart_sh at 2131230753 follow name order, so the entry declared in the middle is
         * the lowest.
         */
        public static final int button_aleart_selector = 2131230752;
        public static final int button_aleart_press_sh = 2131230751;
        public static final int button_aleart_sh = 2131230753;
        public static final int button_press_sh_night_mode = 2131230757;
        public static final int left_button_selector = 2131230782;
        public static final int left_button_selector_night_mode = 2131230783;
        public static final int left_button_press_sh = 2131230780;
        public static final int left_button_press_sh_night_mode = 2131230781;

        public static final int right_button_selector = 2131230809;
        public static final int right_button_selector_night_mode = 2131230810;

        public static final int right_button_press_sh = 2131230807;
        public static final int right_button_press_sh_night_mode = 2131230808;

        /**
         * notify_panel_notification_icon_bg at 2131230796 follows notification_tile_bg at
         * 2131230795 directly, because "notify" sorts after "notification".
         */
        public static final int notify_panel_notification_icon_bg = 2131230796;
        public static final int refresh_icon = 2131230804;

        /**
         * search at 2131230812 and the shadow values at 2131230815–2131230817 come before
         * title_shadow, which holds the highest value in the class at 2131230818.
         */
        public static final int search = 2131230812;
        public static final int shadow_bg = 2131230815;
        public static final int shadow_left = 2131230816;
        public static final int shadow_night_bg = 2131230817;
        public static final int title_shadow = 2131230818;
    }
}
