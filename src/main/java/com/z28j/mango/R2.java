/*
 * Maps resource names to fixed int identifiers, with one nested class per kind of resource:
 * transition and plain animations, colors, dimensions, drawables, strings, styles, attribute
 * arrays, layouts and view ids. Every member is a static final field set from a literal, so
 * nothing runs, nothing is computed, and no call order applies. The int fields are constant
 * variables in the Java sense, so the compiler copies each value into every class that reads it,
 * and a changed number reaches those readers only after they are recompiled. In Styleable, each
 * int array is paired with index fields that name positions inside it, and the two must always
 * change together.
 */
package com.z28j.mango;

/**
 * R2 declares no fields or methods of its own, so it works only as an enclosing name: each group
 * is reached as R2.Anim, R2.Id, R2.Styleable and so on. Because it is final, it cannot be extended
 * to add more groups under the same prefix.
 */
public final class R2 {
	/**
	 * The sixteen values here span 2130771968 to 2130771991 but are not declared in numeric order;
	 * anim_actionbar_hide (2130771972) comes before activity_close_out (2130771969). Each number
	 * comes from its own literal, so moving a line never changes a value. The whole span lies
	 * below Anim's, so an id from this group never equals one from Anim.
	 */
	public static final class AnimTransition {
		public static final int activity_close_in = 2130771968;
		public static final int anim_actionbar_hide = 2130771972;
		public static final int anim_actionbar_show = 2130771973;
		public static final int activity_close_out = 2130771969;
		public static final int activity_open_in = 2130771970;
		public static final int activity_open_out = 2130771971;
		public static final int dialog_close_out = 2130771981;
		public static final int dialog_exit = 2130771982;
		public static final int dialog_open_in = 2130771983;
		public static final int fade_in = 2130771984;
		public static final int fade_out = 2130771985;
		public static final int progress_loading = 2130771987;
		public static final int slide_in_from_bottom = 2130771988;
		public static final int slide_in_from_top = 2130771989;
		public static final int slide_out_to_bottom = 2130771990;
		public static final int slide_out_to_top = 2130771991;
	}
	/**
	 * These four values are consecutive, 2130837504 to 2130837507, one per field. A new entry
	 * needs a literal that no other field in R2 already holds; otherwise code comparing ids could
	 * not tell the two resources apart.
	 */
	public static final class Anim {
		public static final int slide_in_left = 2130837504;
		public static final int slide_in_right = 2130837505;
		public static final int slide_out_left = 2130837506;
		public static final int slide_out_right = 2130837507;
	}
	/**
	 * Values run from 2131099648 to 2131099721 with gaps; for example, nothing holds 2131099653,
	 * the number between button_color_selector and check_box_color. Fields are looked up by name,
	 * so a gap has no meaning and needs no filler.
	 */
	public static final class Color2 {
		public static final int aleart_red = 2131099648;
		public static final int aleart_red_press = 2131099649;
		public static final int black = 2131099650;
		public static final int black_text = 2131099651;
		public static final int button_color_selector = 2131099652;
		public static final int check_box_color = 2131099654;
		public static final int common_select = 2131099658;
		public static final int green_14 = 2131099661;
		public static final int grey_15 = 2131099662;
		public static final int grey_25 = 2131099663;
		public static final int grey_2C = 2131099664;
		public static final int grey_35 = 2131099665;
		public static final int grey_63 = 2131099666;
		public static final int grey_6C = 2131099667;
		public static final int grey_C5 = 2131099668;
		public static final int grey_E7 = 2131099669;
		public static final int grey_EF = 2131099670;
		public static final int grey_text = 2131099671;
		public static final int item_header_color_trans = 2131099673;
		public static final int ksw_md_back_color = 2131099674;
		public static final int ksw_md_ripple_checked = 2131099675;
		public static final int ksw_md_ripple_normal = 2131099676;
		public static final int ksw_md_solid_checked = 2131099677;
		public static final int ksw_md_solid_checked_disable = 2131099678;
		public static final int ksw_md_solid_disable = 2131099679;
		public static final int ksw_md_solid_normal = 2131099680;
		public static final int ksw_md_solid_shadow = 2131099681;
		public static final int layer_bg = 2131099682;
		public static final int light_grey_text = 2131099683;
		public static final int line_color = 2131099684;
		public static final int line_selected_color = 2131099685;
		public static final int literary_color = 2131099686;
		/**
		 * These three names get three consecutive values, 2131099688 to 2131099690, but each is an
		 * independent literal. Nothing derives one from another, so changing main_color's number
		 * leaves main_color_trans and main_color_trans_a as they are.
		 */
		public static final int main_color = 2131099688;
		public static final int main_color_trans = 2131099689;
		public static final int main_color_trans_a = 2131099690;
		public static final int night_mode_alert_bg = 2131099691;
		public static final int night_mode_alert_text_bg = 2131099692;
		public static final int night_mode_item_bg = 2131099693;
		public static final int night_mode_item_bg_press = 2131099694;
		public static final int notification_action_color_filter = 2131099695;
		public static final int notification_icon_bg_color = 2131099696;
		public static final int progress_button_bg = 2131099698;
		public static final int progress_button_progress = 2131099699;
		public static final int ripple_color = 2131099704;
		public static final int ripple_material_light = 2131099705;
		public static final int secondary_text_default_material_light = 2131099706;
		public static final int theme_color = 2131099708;
		public static final int trans_black = 2131099709;
		public static final int trans_dblack = 2131099710;
		public static final int trans_little = 2131099711;
		public static final int trans_white = 2131099712;
		public static final int transparent = 2131099713;
		public static final int white = 2131099717;
		public static final int whiteCommon = 2131099718;
		public static final int white_text = 2131099719;
		public static final int yellow_66FE = 2131099720;
		public static final int yellow_FE = 2131099721;
		/**
		 * webicon_pressed is declared last, yet its value 2131099716 lies between transparent
		 * (2131099713) and white (2131099717). Only the literal decides the number, so the line
		 * could be moved anywhere in the class with no effect.
		 */
		public static final int webicon_pressed = 2131099716;
	}
	/**
	 * Values span 2131165186 to 2131165219. The two indicator_* padding fields come first in the
	 * source but hold 2131165195 and 2131165196, just after indicator_corner_radius (2131165194),
	 * so position in the file says nothing about value.
	 */
	public static final class Dimen {
		public static final int indicator_internal_padding = 2131165195;
		public static final int indicator_right_padding = 2131165196;
		public static final int compat_button_inset_horizontal_material = 2131165186;
		public static final int compat_button_inset_vertical_material = 2131165187;
		public static final int compat_button_padding_horizontal_material = 2131165188;
		public static final int compat_button_padding_vertical_material = 2131165189;
		public static final int compat_control_corner_material = 2131165190;
		public static final int header_footer_left_right_padding = 2131165192;
		public static final int header_footer_top_bottom_padding = 2131165193;
		public static final int indicator_corner_radius = 2131165194;

		/**
		 * The blank line above does not end the class; these eight ksw_md_thumb_* fields are still
		 * members of Dimen. They hold every value from 2131165197 to 2131165204 in the order
		 * declared.
		 */
		public static final int ksw_md_thumb_ripple_size = 2131165197;
		public static final int ksw_md_thumb_shadow_inset = 2131165198;
		public static final int ksw_md_thumb_shadow_inset_bottom = 2131165199;
		public static final int ksw_md_thumb_shadow_inset_top = 2131165200;
		public static final int ksw_md_thumb_shadow_offset = 2131165201;
		public static final int ksw_md_thumb_shadow_size = 2131165202;
		public static final int ksw_md_thumb_solid_inset = 2131165203;
		public static final int ksw_md_thumb_solid_size = 2131165204;
		/**
		 * The fifteen notification_* fields take each value from 2131165205 to 2131165219 in
		 * declaration order. This unbroken run closes the class, so 2131165219 is the largest
		 * Dimen value.
		 */
		public static final int notification_action_icon_size = 2131165205;
		public static final int notification_action_text_size = 2131165206;
		public static final int notification_big_circle_margin = 2131165207;
		public static final int notification_content_margin_start = 2131165208;
		public static final int notification_large_icon_height = 2131165209;
		public static final int notification_large_icon_width = 2131165210;
		public static final int notification_main_column_padding_top = 2131165211;
		public static final int notification_media_narrow_margin = 2131165212;
		public static final int notification_right_icon_size = 2131165213;
		public static final int notification_right_side_padding_top = 2131165214;
		public static final int notification_small_icon_background_padding = 2131165215;
		public static final int notification_small_icon_size_as_large = 2131165216;
		public static final int notification_subtext_size = 2131165217;
		public static final int notification_top_pad = 2131165218;
		public static final int notification_top_pad_large_text = 2131165219;
	}
	/**
	 * Values span 2131230722 to 2131230818, and the fields are grouped loosely rather than sorted:
	 * indicator_bg_bottom (2131230774) opens the class, while bg_alert (2131230722) holds the
	 * smallest value. Many names come in pairs with a _night_mode twin. Each twin is its own field
	 * with its own value, and nothing in this class links the two, so a caller must pick one
	 * explicitly.
	 */
	public static final class Drawable2 {
		public static final int indicator_bg_bottom = 2131230774;
		public static final int indicator_bg_top = 2131230775;
		public static final int icon_upgrade = 2131230771;
		public static final int bg_alert = 2131230722;
		public static final int bg_alert_night_mode = 2131230723;
		public static final int bg_common_edit = 2131230725;
		public static final int bg_common_selector = 2131230726;
		public static final int bg_common_selector_night_mode = 2131230727;
		public static final int bg_common_trans_selector = 2131230728;
		public static final int bg_scrollbar = 2131230735;
		public static final int bg_toast = 2131230737;
		public static final int bg_trans_a_selector = 2131230738;
		public static final int bg_trans_selector = 2131230739;
		public static final int bg_white_color_for_nv = 2131230749;
		public static final int bg_white_color_for_status_bar = 2131230750;
		/**
		 * button_selector (2131230758) and button_selector_night_mode (2131230759) happen to be
		 * adjacent, but that is not a rule: left_button_selector is 2131230782 while its twin is
		 * 2131230783, and left_button_normal_sh is 2131230778. No id should be computed from a
		 * neighbour by adding an offset.
		 */
		public static final int button_selector = 2131230758;
		public static final int button_selector_night_mode = 2131230759;
		public static final int double_button_bg = 2131230764;

		public static final int error_icon = 2131230767;
		public static final int image_loding = 2131230773;
		public static final int left_button_selector = 2131230782;
		public static final int left_button_selector_night_mode = 2131230783;
		public static final int progressbar_tittle = 2131230799;
		public static final int progressbar_tittle_dark = 2131230800;
		public static final int refresh_icon = 2131230804;
		public static final int reddot = 2131230803;
		public static final int right_button_selector = 2131230809;
		public static final int right_button_selector_night_mode = 2131230810;
		public static final int round_solid = 2131230811;
		public static final int shadow_bg = 2131230815;
		public static final int shadow_left = 2131230816;
		public static final int shadow_night_bg = 2131230817;
		public static final int loader = 2131230784;

		public static final int common_ripple = 2131230762;

		/**
		 * From here the values mostly rise, from button_aleart_press_sh (2131230751) to
		 * title_shadow (2131230818), the largest in the class. The names, spelling included, are
		 * each field's identity, and callers must match them exactly.
		 */
		public static final int button_aleart_press_sh = 2131230751;
		public static final int button_aleart_selector = 2131230752;
		public static final int button_aleart_sh = 2131230753;
		public static final int button_normal_sh = 2131230754;
		public static final int button_normal_sh_night_mode = 2131230755;
		public static final int button_press_sh = 2131230756;
		public static final int button_press_sh_night_mode = 2131230757;
		public static final int button_share_icon_bg = 2131230760;
		public static final int double_button_bg_night_mode = 2131230765;
		public static final int ksw_md_thumb = 2131230776;
		public static final int left_button_normal_sh = 2131230778;
		public static final int left_button_normal_sh_night_mode = 2131230779;
		public static final int left_button_press_sh = 2131230780;
		public static final int left_button_press_sh_night_mode = 2131230781;
		/**
		 * The twelve notification_* and notify_* fields hold 2131230785 through 2131230796 with no
		 * gap, in the order declared.
		 */
		public static final int notification_action_background = 2131230785;
		public static final int notification_bg = 2131230786;
		public static final int notification_bg_low = 2131230787;
		public static final int notification_bg_low_normal = 2131230788;
		public static final int notification_bg_low_pressed = 2131230789;
		public static final int notification_bg_normal = 2131230790;
		public static final int notification_bg_normal_pressed = 2131230791;
		public static final int notification_icon_background = 2131230792;
		public static final int notification_template_icon_bg = 2131230793;
		public static final int notification_template_icon_low_bg = 2131230794;
		public static final int notification_tile_bg = 2131230795;
		public static final int notify_panel_notification_icon_bg = 2131230796;
		public static final int progressbar_button = 2131230797;
		public static final int right_button_normal_sh = 2131230805;
		public static final int right_button_normal_sh_night_mode = 2131230806;
		public static final int right_button_press_sh = 2131230807;
		public static final int right_button_press_sh_night_mode = 2131230808;
		public static final int search = 2131230812;
		public static final int title_shadow = 2131230818;
	}
	/**
	 * Because this nested class is named String, an unqualified String anywhere inside R2 means
	 * R2.String, not java.lang.String. Any text-typed field or method added to R2 must write
	 * java.lang.String in full. The same shadowing applies in any file that imports R2.String.
	 */
	public static final class String {
		public static final int Alipay = 2131558421;
		public static final int ApkFileSize = 2131558424;
		public static final int CheckUpgradeTipsNewest = 2131558431;
		public static final int ClickToUpgrade = 2131558446;
		public static final int Copy = 2131558449;
		public static final int Delete = 2131558457;
		public static final int Detail = 2131558458;
		public static final int Edit = 2131558478;
		/**
		 * Each weekday is a separate field, and the values do not follow weekday order: MONDAY is
		 * 2131558527, TUESDAY 2131558652, THURSDAY 2131558651 and FRIDAY 2131558490. Only SATURDAY
		 * and SUNDAY (2131558613, 2131558614) are adjacent, so one day's id can never be reached
		 * from another's by adding a day offset.
		 */
		public static final int FRIDAY = 2131558490;
		public static final int ForeUpgradeTips = 2131558503;
		public static final int InstallNow = 2131558518;
		public static final int MMdd = 2131558526;
		public static final int MONDAY = 2131558527;
		public static final int Menu_Done = 2131558535;
		public static final int More = 2131558537;
		public static final int NetworkTips = 2131558541;
		public static final int New = 2131558542;
		public static final int NewVersionName = 2131558548;
		public static final int NoLongerPrompt = 2131558553;
		public static final int NoMarket = 2131558554;
		public static final int OpenAppForbidden = 2131558565;
		public static final int OperationFailure = 2131558572;
		public static final int Others = 2131558575;
		public static final int QQ = 2131558589;
		public static final int QZone = 2131558590;
		public static final int Quit = 2131558591;
		public static final int SATURDAY = 2131558613;
		public static final int SUNDAY = 2131558614;
		public static final int Share = 2131558627;
		public static final int ShareError = 2131558628;
		public static final int SlideRightToOpenMenu = 2131558639;
		public static final int Sms = 2131558640;
		public static final int THURSDAY = 2131558651;
		public static final int TUESDAY = 2131558652;
		public static final int TextCopyed = 2131558656;
		public static final int Tips = 2131558659;
		public static final int UnInstallTips = 2131558666;
		public static final int UpgradeApkDownloaded = 2131558668;
		public static final int UpgradeDownloaded = 2131558669;
		public static final int UpgradeDownloading = 2131558670;
		public static final int UpgradeFailed = 2131558671;
		public static final int UpgradeNotifyTitle = 2131558672;
		public static final int UpgradeStarted = 2131558673;
		public static final int WEDNESDAY = 2131558681;
		public static final int WechatFriend = 2131558684;
		public static final int WechatTimeLine = 2131558685;
		public static final int Weibo = 2131558686;
		public static final int canNotOpenFile = 2131558745;
		public static final int cancel = 2131558746;
		public static final int copy_link = 2131558765;
		/**
		 * The 87 icon_* fields take every value from 2131558858 (icon_airplay) to 2131558944
		 * (icon_zoom_out) in declaration order. For example, icon_volume is the eightieth of them,
		 * at 2131558937. Despite the prefix, they belong to the String group, not Drawable2.
		 */
		public static final int icon_airplay = 2131558858;
		public static final int icon_arrow_down = 2131558859;
		public static final int icon_arrow_left = 2131558860;
		public static final int icon_arrow_up_left = 2131558861;
		public static final int icon_book = 2131558862;
		public static final int icon_book_open = 2131558863;
		public static final int icon_bookmark = 2131558864;
		public static final int icon_bookmark_fill = 2131558865;
		public static final int icon_check = 2131558866;
		public static final int icon_check_square = 2131558867;
		public static final int icon_chevron_down = 2131558868;
		public static final int icon_chevron_left = 2131558869;
		public static final int icon_chevron_right = 2131558870;
		public static final int icon_chevron_up = 2131558871;
		public static final int icon_clipboard = 2131558872;
		public static final int icon_clock = 2131558873;
		public static final int icon_cloud = 2131558874;
		public static final int icon_code = 2131558875;
		public static final int icon_compass = 2131558876;
		public static final int icon_corner_up_left = 2131558877;
		public static final int icon_disc = 2131558878;
		public static final int icon_down = 2131558879;
		public static final int icon_download = 2131558880;
		public static final int icon_edit = 2131558881;
		public static final int icon_feather = 2131558882;
		public static final int icon_film = 2131558883;
		public static final int icon_folder = 2131558884;
		public static final int icon_folder_plus = 2131558885;
		public static final int icon_github = 2131558886;
		public static final int icon_globe = 2131558887;
		public static final int icon_grid = 2131558888;
		public static final int icon_huangguan = 2131558889;
		public static final int icon_image = 2131558890;
		public static final int icon_image_no = 2131558891;
		public static final int icon_inbox = 2131558892;
		public static final int icon_layers = 2131558893;
		public static final int icon_lock = 2131558894;
		public static final int icon_lock1 = 2131558895;
		public static final int icon_maximize = 2131558896;
		public static final int icon_menu = 2131558897;
		public static final int icon_minimize = 2131558898;
		public static final int icon_minus = 2131558899;
		public static final int icon_minus_square = 2131558900;
		public static final int icon_monitor = 2131558901;
		public static final int icon_moon = 2131558902;
		public static final int icon_more_vertical = 2131558903;
		public static final int icon_navigation_left = 2131558904;
		public static final int icon_pause = 2131558905;
		public static final int icon_pause1 = 2131558906;
		public static final int icon_play = 2131558907;
		public static final int icon_plus = 2131558908;
		public static final int icon_plus_circle = 2131558909;
		public static final int icon_plus_square = 2131558910;
		public static final int icon_power = 2131558911;
		public static final int icon_qrcode = 2131558912;
		public static final int icon_refresh = 2131558913;
		public static final int icon_repeat = 2131558914;
		public static final int icon_rotate_ccw = 2131558915;
		public static final int icon_save = 2131558916;
		public static final int icon_scan_code = 2131558917;
		public static final int icon_scissors = 2131558918;
		public static final int icon_search = 2131558919;
		public static final int icon_settings = 2131558920;
		public static final int icon_share = 2131558921;
		public static final int icon_share_2 = 2131558922;
		public static final int icon_sliders = 2131558923;
		public static final int icon_smartphone = 2131558924;
		public static final int icon_smartphone_landscape = 2131558925;
		public static final int icon_square = 2131558926;
		public static final int icon_star = 2131558927;
		public static final int icon_star_fill = 2131558928;
		public static final int icon_sun = 2131558929;
		public static final int icon_tag = 2131558930;
		public static final int icon_target = 2131558931;
		public static final int icon_terminal = 2131558932;
		public static final int icon_timer = 2131558933;
		public static final int icon_trash_2 = 2131558934;
		public static final int icon_type = 2131558935;
		public static final int icon_unlock = 2131558936;
		public static final int icon_volume = 2131558937;
		public static final int icon_volume_ = 2131558938;
		public static final int icon_volume_1 = 2131558939;
		public static final int icon_volume_x = 2131558940;
		public static final int icon_x = 2131558941;
		public static final int icon_x_octagon = 2131558942;
		public static final int icon_zoom_in = 2131558943;
		public static final int icon_zoom_out = 2131558944;
		public static final int link = 2131558966;
		public static final int no = 2131559018;
		public static final int no_permission_tips = 2131559019;
		public static final int ok = 2131559025;
		/**
		 * Java names are case-sensitive, so operation_failure (2131559031) and OperationFailure
		 * (2131558572) are two separate fields with different values. Copy and copy_link are
		 * likewise unrelated fields.
		 */
		public static final int operation_failure = 2131559031;
		public static final int permission_tips = 2131559038;
		/**
		 * The six pull_to_refresh_* labels run consecutively from 2131559087 to 2131559092, with
		 * the three from_bottom names taking the lower half.
		 */
		public static final int pull_to_refresh_from_bottom_pull_label = 2131559087;
		public static final int pull_to_refresh_from_bottom_refreshing_label = 2131559088;
		public static final int pull_to_refresh_from_bottom_release_label = 2131559089;
		public static final int pull_to_refresh_pull_label = 2131559090;
		public static final int pull_to_refresh_refreshing_label = 2131559091;
		public static final int pull_to_refresh_release_label = 2131559092;
		public static final int qrcode = 2131559093;
		public static final int select_all = 2131559142;
		public static final int share_app_title = 2131559156;
		public static final int share_description = 2131559157;
		public static final int status_bar_notification_info_overflow = 2131559167;
		public static final int support_vip_login_tips = 2131559172;
		public static final int today = 2131559206;
		public static final int webview_kernel_unsafe_tips = 2131559229;
		public static final int yes = 2131559232;
	}
	/**
	 * Style values span 2131623936 to 2131623953. The groups below are separated only by blank
	 * lines, and every field belongs to this one class.
	 */
	public static final class Style {
		public static final int AppBaseTheme = 2131623936;
		public static final int BaseAlertDialog = 2131623937;
		public static final int BaseDialog = 2131623938;

		/**
		 * The field name and its literal are split across two lines; Java ignores the break, so
		 * TextAppearance_Compat_Notification is still 2131623943. The five TextAppearance fields
		 * are consecutive, 2131623943 to 2131623947.
		 */
		public static final int
			TextAppearance_Compat_Notification = 2131623943;
		public static final int
			TextAppearance_Compat_Notification_Info = 2131623944;
		public static final int
			TextAppearance_Compat_Notification_Line2 = 2131623945;
		public static final int
			TextAppearance_Compat_Notification_Time = 2131623946;
		public static final int
			TextAppearance_Compat_Notification_Title = 2131623947;

		public static final int SwitchbuttonMD = 2131623942;
		public static final int windowTitleBackgroundStyle = 2131623953;

		/**
		 * fade (2131623952) is declared before activity_switch (2131623951), but each value is
		 * fixed by its literal, so source order carries no meaning here.
		 */
		public static final int fade = 2131623952;
		public static final int activity_switch = 2131623951;

		/**
		 * The three Widget_* fields hold 2131623948, 2131623949 and 2131623950. These sit between
		 * the TextAppearance run, which ends at 2131623947, and activity_switch at 2131623951.
		 */
		public static final int
			Widget_Compat_NotificationActionContainer = 2131623948;
		public static final int
			Widget_Compat_NotificationActionText = 2131623949;
		public static final int Widget_Support_CoordinatorLayout = 2131623950;
	}
	/**
	 * Each int array here lists attribute ids, and the plain int fields after it give positions
	 * into that array, named ArrayName_attribute. Every array in this class is kept in ascending
	 * numeric order, so adding an element in the middle shifts every later index by one. Unlike
	 * the index fields, the arrays are not constant variables, so readers pick up their contents
	 * from this class at run time rather than at compile time.
	 */
	public static final class Styleable {
		/**
		 * This array has two elements, and its two index fields are declared further down, after
		 * the CoordinatorLayout_Layout indices. CoordinatorLayout_keylines is 0 and
		 * CoordinatorLayout_statusBarBackground is 1.
		 */
		public static final int[] CoordinatorLayout = {
			0x7f040015 /* .CoordinatorLayout_keylines */,
			0x7f040040 /*
						 * .CoordinatorLayout_statusBarBackground
						 */
		};
		/**
		 * This array has seven elements. The first has no inline note and is named only by the
		 * index field CoordinatorLayout_Layout_android_layout_gravity, which is 0. The rest follow
		 * in ascending order, from 0x7f040027 to 0x7f04002c.
		 */
		public static final int[] CoordinatorLayout_Layout = {
			0x010100b3, 0x7f040027 /*
									 * .CoordinatorLayout_Layout_layout_anchor
									 */,
			0x7f040028 /* .CoordinatorLayout_Layout_layout_anchorGravity */,
			0x7f040029 /* .CoordinatorLayout_Layout_layout_behavior */,
			0x7f04002a /* .CoordinatorLayout_Layout_layout_dodgeInsetEdges */,
			0x7f04002b /* .CoordinatorLayout_Layout_layout_insetEdge */,
			0x7f04002c /* .CoordinatorLayout_Layout_layout_keyline */
		};
		/**
		 * The seven indices 0 to 6 match the array positions in order. For example,
		 * layout_anchorGravity (2) selects 0x7f040028, and layout_keyline (6) selects the last
		 * element, 0x7f04002c. The line breaks inside some declarations do not change their
		 * values.
		 */
		public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
		public static final int CoordinatorLayout_Layout_layout_anchor = 1;
		public static final int CoordinatorLayout_Layout_layout_anchorGravity =
			2;
		public static final int CoordinatorLayout_Layout_layout_behavior = 3;
		public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges =
			4;
		public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
		public static final int CoordinatorLayout_Layout_layout_keyline = 6;
		/**
		 * These two indices point into the two-element CoordinatorLayout array, not into
		 * CoordinatorLayout_Layout, even though they are declared after the latter's indices.
		 * Index 1 selects 0x7f040040.
		 */
		public static final int CoordinatorLayout_keylines = 0;
		public static final int CoordinatorLayout_statusBarBackground = 1;

		/**
		 * Six elements. Their attribute values skip 0x7f040004 after 0x7f040003 and jump to
		 * 0x7f040041 for the last one, but positions stay dense, 0 to 5.
		 */
		public static final int[] SmoothCheckBox = {
			0x7f040000 /* .SmoothCheckBox_color_checked */,
			0x7f040001 /* .SmoothCheckBox_color_tick */,
			0x7f040002 /* .SmoothCheckBox_color_unchecked */,
			0x7f040003 /*
						 * .SmoothCheckBox_color_unchecked_stroke
						 */,
			0x7f040005 /* .SmoothCheckBox_duration */,
			0x7f040041 /* .SmoothCheckBox_stroke_width */
		};
		/**
		 * Each index is a position, never derived from the attribute number.
		 * SmoothCheckBox_duration is 4 even though its attribute value 0x7f040005 ends in 5, and
		 * SmoothCheckBox_stroke_width is 5 while its attribute is 0x7f040041.
		 */
		public static final int SmoothCheckBox_color_checked = 0;
		public static final int SmoothCheckBox_color_tick = 1;
		public static final int SmoothCheckBox_color_unchecked = 2;
		public static final int SmoothCheckBox_color_unchecked_stroke = 3;
		public static final int SmoothCheckBox_duration = 4;
		public static final int SmoothCheckBox_stroke_width = 5;

		/**
		 * Seventeen elements running without a gap from 0x7f040016 to 0x7f040026. The inline
		 * comments, some spread over several lines, are ignored by the compiler and do not affect
		 * element count or order.
		 */
		public static final int[] SwitchButton = {
			0x7f040016 /* .SwitchButton_kswAnimationDuration */,
			0x7f040017 /*
						 * .SwitchButton_kswBackColor
						 */,
			0x7f040018 /* .SwitchButton_kswBackDrawable */,
			0x7f040019 /*
						 * .SwitchButton_kswBackMeasureRatio
						 */,
			0x7f04001a /* .SwitchButton_kswBackRadius */,
			0x7f04001b /* .SwitchButton_kswFadeBack */,
			0x7f04001c /* .SwitchButton_kswThumbColor */,
			0x7f04001d /* .SwitchButton_kswThumbDrawable */,
			0x7f04001e /* .SwitchButton_kswThumbHeight */,
			0x7f04001f /* .SwitchButton_kswThumbMargin */,
			0x7f040020 /*
						 * .SwitchButton_kswThumbMarginBottom
						 */,
			0x7f040021 /* .SwitchButton_kswThumbMarginLeft */,
			0x7f040022 /*
						 * .SwitchButton_kswThumbMarginRight
						 */,
			0x7f040023 /* .SwitchButton_kswThumbMarginTop */,
			0x7f040024 /* .SwitchButton_kswThumbRadius */,
			0x7f040025 /* .SwitchButton_kswThumbWidth */,
			0x7f040026 /* .SwitchButton_kswTintColor */
		};
		/**
		 * Indices 0 to 16 follow the array in order. For example, SwitchButton_kswThumbMargin is
		 * 9, which selects 0x7f040016 + 9 = 0x7f04001f. SwitchButton_kswTintColor, 16, selects the
		 * last element, 0x7f040026.
		 */
		public static final int SwitchButton_kswAnimationDuration = 0;
		public static final int SwitchButton_kswBackColor = 1;
		public static final int SwitchButton_kswBackDrawable = 2;
		public static final int SwitchButton_kswBackMeasureRatio = 3;
		public static final int SwitchButton_kswBackRadius = 4;
		public static final int SwitchButton_kswFadeBack = 5;
		public static final int SwitchButton_kswThumbColor = 6;
		public static final int SwitchButton_kswThumbDrawable = 7;
		public static final int SwitchButton_kswThumbHeight = 8;
		public static final int SwitchButton_kswThumbMargin = 9;
		public static final int SwitchButton_kswThumbMarginBottom = 10;
		public static final int SwitchButton_kswThumbMarginLeft = 11;
		public static final int SwitchButton_kswThumbMarginRight = 12;
		public static final int SwitchButton_kswThumbMarginTop = 13;
		public static final int SwitchButton_kswThumbRadius = 14;
		public static final int SwitchButton_kswThumbWidth = 15;
		public static final int SwitchButton_kswTintColor = 16;

		/**
		 * Six consecutive elements from 0x7f040007 to 0x7f04000c, each named by the index field of
		 * the same suffix below.
		 */
		public static final int[] FontFamily = {
			0x7f040007 /*
						 * .FontFamily_fontProviderAuthority
						 */,
			0x7f040008 /* .FontFamily_fontProviderCerts */,
			0x7f040009 /*
						 * .FontFamily_fontProviderFetchStrategy
						 */,
			0x7f04000a /*
						 * .FontFamily_fontProviderFetchTimeout
						 */,
			0x7f04000b /* .FontFamily_fontProviderPackage */,
			0x7f04000c /* .FontFamily_fontProviderQuery */
		};
		/**
		 * Indices 0 to 5 map directly onto the six elements; FontFamily_fontProviderFetchTimeout,
		 * 3, selects 0x7f04000a.
		 */
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;

		/**
		 * Nine elements. The first three have values below the 0x7f04 ones and so come first in
		 * ascending order. The six gvp attributes follow as an unbroken run from 0x7f04000f to
		 * 0x7f040014.
		 */
		public static final int[] GridViewPager = {
			0x010100d5 /* .GridViewPager_android_padding */,
			0x010100d6 /* .GridViewPager_android_paddingLeft */,
			0x010100d8 /* .GridViewPager_android_paddingRight */,
			0x7f04000f /*
						 * .GridViewPager_gvpColumnMargin
						 */,
			0x7f040010 /* .GridViewPager_gvpColumnNumber */,
			0x7f040011 /* .GridViewPager_gvpMinCellHeight */,
			0x7f040012 /* .GridViewPager_gvpMinCellWidth */,
			0x7f040013 /* .GridViewPager_gvpRowMargin */,
			0x7f040014 /* .GridViewPager_gvpRowNumber */
		};
		/**
		 * Indices 0 to 8 follow the array. GridViewPager_gvpColumnNumber, 4, selects 0x7f040010,
		 * and GridViewPager_gvpRowNumber, 8, selects the last element, 0x7f040014.
		 */
		public static final int GridViewPager_android_padding = 0;
		public static final int GridViewPager_android_paddingLeft = 1;
		public static final int GridViewPager_android_paddingRight = 2;
		public static final int GridViewPager_gvpColumnMargin = 3;
		public static final int GridViewPager_gvpColumnNumber = 4;
		public static final int GridViewPager_gvpMinCellHeight = 5;
		public static final int GridViewPager_gvpMinCellWidth = 6;
		public static final int GridViewPager_gvpRowMargin = 7;
		public static final int GridViewPager_gvpRowNumber = 8;

		/**
		 * Six elements. The first three have no inline note and are identified only through the
		 * android_* index fields below; 0x7f040006 is position 3.
		 */
		public static final int[] FontFamilyFont = {
			0x01010532, 0x01010533,
			0x0101053f,
			0x7f040006 /*
						 *
						 * .FontFamilyFont_font
						 */,
			0x7f04000d /* .FontFamilyFont_fontStyle */,
			0x7f04000e /* .FontFamilyFont_fontWeight */
		};
		/**
		 * The indices follow array position, not declaration order:
		 * FontFamilyFont_android_fontWeight is 1 and FontFamilyFont_android_fontStyle is 2,
		 * matching 0x01010533 and 0x0101053f. Reordering these lines changes nothing, but swapping
		 * the two numbers would make each read the other's element.
		 */
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_font = 3;
		public static final int FontFamilyFont_fontStyle = 4;
		public static final int FontFamilyFont_fontWeight = 5;

		/**
		 * Nineteen elements running without a gap from 0x7f04002d to 0x7f04003f. The comma after
		 * the last element is a trailing comma that Java permits in array initializers, so it adds
		 * no element.
		 */
		public static final int[] PullToRefresh = {
			0x7f04002d /* .PullToRefresh_ptrAdapterViewBackground */,
			0x7f04002e /* .PullToRefresh_ptrAnimationStyle */,
			0x7f04002f /* .PullToRefresh_ptrDrawable */,
			0x7f040030 /* .PullToRefresh_ptrDrawableBottom */,
			0x7f040031 /* .PullToRefresh_ptrDrawableEnd */,
			0x7f040032 /* .PullToRefresh_ptrDrawableStart */,
			0x7f040033 /* .PullToRefresh_ptrDrawableTop */,
			0x7f040034 /* .PullToRefresh_ptrHeaderBackground */,
			0x7f040035 /* .PullToRefresh_ptrHeaderSubTextColor */,
			0x7f040036 /*
						 *
						 * .PullToRefresh_ptrHeaderTextAppearance
						 */,
			0x7f040037 /*
						 *
						 * .PullToRefresh_ptrHeaderTextColor
						 */,
			0x7f040038 /*
						 *
						 * .PullToRefresh_ptrListViewExtrasEnabled
						 */,
			0x7f040039 /*
						 *
						 * .PullToRefresh_ptrMode
						 */,
			0x7f04003a /*
						 *
						 *
						 * .PullToRefresh_ptrOverScroll
						 */,
			0x7f04003b /*
						 *
						 *
						 * .PullToRefresh_ptrRefreshableViewBackground
						 */,
			0x7f04003c /*
						 *
						 *
						 * .PullToRefresh_ptrRotateDrawableWhilePulling
						 */,
			0x7f04003d /*
						 *
						 *
						 * .PullToRefresh_ptrScrollingWhileRefreshingEnabled
						 */,
			0x7f04003e /*
						 *
						 *
						 * .PullToRefresh_ptrShowIndicator
						 */,
			0x7f04003f /*
						 *
						 *
						 * .PullToRefresh_ptrSubHeaderTextAppearance
						 */,
		};
		/**
		 * Indices 0 to 18 follow the array in order. For example, PullToRefresh_ptrMode is 12,
		 * which selects 0x7f04002d + 12 = 0x7f040039. The blank lines between some of these fields
		 * have no effect.
		 */
		public static final int PullToRefresh_ptrAdapterViewBackground = 0;
		public static final int PullToRefresh_ptrAnimationStyle = 1;

		public static final int PullToRefresh_ptrDrawable = 2;

		public static final int PullToRefresh_ptrDrawableBottom = 3;
		public static final int PullToRefresh_ptrDrawableEnd = 4;
		public static final int PullToRefresh_ptrDrawableStart = 5;
		public static final int PullToRefresh_ptrDrawableTop = 6;
		public static final int PullToRefresh_ptrHeaderBackground = 7;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
		public static final int PullToRefresh_ptrHeaderTextColor = 10;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
		public static final int PullToRefresh_ptrMode = 12;
		public static final int PullToRefresh_ptrOverScroll = 13;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		/**
		 * The name and its value are split across two lines; the field is still 16 and selects
		 * 0x7f04003d.
		 */
		public static final int
			PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
		public static final int PullToRefresh_ptrShowIndicator = 17;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
	}
	/**
	 * Layout values span 2131427330 to 2131427385, with gaps such as the one between
	 * view_confirm_toast (2131427362) and view_listview_common_item (2131427372).
	 */
	public static final class Layout {
		public static final int activity_switch_actionbar = 2131427330;
		public static final int dialog_alert = 2131427331;
		public static final int dialog_choose_list = 2131427332;
		public static final int dialog_logo = 2131427333;
		public static final int fragment_upgrade = 2131427346;
		public static final int main = 2131427347;
		public static final int notification_action = 2131427348;
		public static final int notification_action_tombstone = 2131427349;
		public static final int notification_template_custom_big = 2131427350;
		public static final int notification_template_icon_group = 2131427351;
		public static final int notification_template_part_chronometer = 2131427352;
		public static final int notification_template_part_time = 2131427353;
		public static final int notify_progress = 2131427354;
		public static final int pull_to_refresh_header_horizontal = 2131427355;
		public static final int pull_to_refresh_header_vertical = 2131427356;
		public static final int view_actionbar = 2131427359;
		public static final int view_blank_setting_item = 2131427361;
		public static final int view_confirm_toast = 2131427362;

		public static final int view_listview_common_item = 2131427372;

		public static final int view_setting_icontext_check_item = 2131427380;
		public static final int view_setting_icontext_item = 2131427381;
		public static final int view_setting_icontext_switch_item = 2131427382;
		public static final int view_setting_item = 2131427383;
		public static final int view_share_item = 2131427384;
		public static final int view_share_more_item = 2131427385;
	}
	/**
	 * Values span 2131296256 to 2131296628. Ids are plain numbers that share no range with the
	 * other groups here; Layout's values, for example, all start above 2131427329.
	 */
	public static final class Id { // A-Z
		public static final int CategoryTabView_tabViewId = 2131296256;
		public static final int action_bar_shadow = 2131296257;
		public static final int action_container = 2131296258;
		public static final int action_divider = 2131296259;
		public static final int action_image = 2131296260;
		public static final int action_text = 2131296261;
		public static final int actions = 2131296262;
		public static final int activity_root_view = 2131296263;
		public static final int async = 2131296269;
		public static final int blocking = 2131296270;
		public static final int bottom = 2131296272;
		public static final int chronometer = 2131296276;

		/**
		 * The dialog_* ids run consecutively from 2131296283 to 2131296294, across the alert,
		 * check_alert and choose_list names. dialog_logo_* then resumes at 2131296306. Each value
		 * is its own literal, so the jump affects nothing.
		 */
		public static final int dialog_alert_Button_left = 2131296283;
		public static final int dialog_alert_Button_right = 2131296284;
		public static final int dialog_alert_LinearLayout_bg = 2131296285;
		public static final int dialog_alert_TextView_content = 2131296286;
		public static final int dialog_alert_TextView_title = 2131296287;
		public static final int dialog_alert_custom_LinearLayout = 2131296288;
		public static final int dialog_check_alert_CheckBox_check = 2131296289;
		public static final int dialog_check_alert_LinearLayout_checkbox =
			2131296290;
		public static final int dialog_check_alert_TextView_checkbox = 2131296291;

		public static final int dialog_choose_list_LinearLayout_list = 2131296292;
		public static final int dialog_choose_list_RelativeLayout_bar = 2131296293;
		public static final int dialog_choose_list_TextView_title = 2131296294;

		public static final int dialog_logo_LinearLayout_list = 2131296306;
		public static final int dialog_logo_LinearLayout_logo = 2131296307;
		public static final int dialog_logo_top_space = 2131296308;

		public static final int end = 2131296310;

		public static final int fl_inner = 2131296314;
		public static final int forever = 2131296316;

		/**
		 * fragment_containner is 2131296326 and fragment_upgrade_button is 2131296376, a jump of
		 * fifty. The names are spelled as they stand, and callers must match them exactly.
		 */
		public static final int fragment_containner = 2131296326;
		public static final int fragment_upgrade_button = 2131296376;

		public static final int gridview = 2131296377;

		public static final int icon = 2131296378;
		public static final int icon_group = 2131296379;

		public static final int info = 2131296383;
		public static final int io_toast_panel = 2131296384;
		public static final int italic = 2131296385;

		public static final int left = 2131296387;
		public static final int line1 = 2131296388;
		public static final int line3 = 2131296389;

		public static final int none = 2131296391;
		public static final int normal = 2131296392;
		public static final int notification_background = 2131296397;
		public static final int notification_main_column = 2131296398;
		public static final int notification_main_column_container = 2131296399;

		public static final int pull_to_refresh_image = 2131296409;
		public static final int pull_to_refresh_progress = 2131296410;
		public static final int pull_to_refresh_sub_text = 2131296411;
		public static final int pull_to_refresh_text = 2131296412;

		public static final int right = 2131296416;
		public static final int right_icon = 2131296417;
		public static final int right_side = 2131296418;
		public static final int rootView = 2131296419;

		public static final int scrollview = 2131296422;

		public static final int start = 2131296425;
		public static final int swipe_refresh_layout = 2131296427;
		public static final int switch_action_bar = 2131296428;
		public static final int tag_transition_group = 2131296429;

		public static final int text = 2131296430;
		public static final int text2 = 2131296431;
		public static final int time = 2131296432;
		public static final int title = 2131296433;
		public static final int top = 2131296434;

		/**
		 * These view_actionbar_* ids share a prefix with Layout.view_actionbar (2131427359), but
		 * they are separate fields in a different class with unrelated values, 2131296436 to
		 * 2131296439.
		 */
		public static final int view_actionbar_ImageView_RightIcon = 2131296436;
		public static final int view_actionbar_ImageView_back = 2131296437;
		public static final int view_actionbar_ProgressBar = 2131296438;
		public static final int view_actionbar_TextView_title = 2131296439;
		public static final int view_blank_setting_title = 2131296443;
		public static final int view_confirm_toast_button = 2131296444;
		public static final int view_confirm_toast_line = 2131296445;
		public static final int view_confirm_toast_text = 2131296446;
		public static final int view_fileinfo_ImageView_icon = 2131296457;
		public static final int view_fileinfo_ImageView_rightIcon = 2131296458;
		public static final int view_fileinfo_TextView_info = 2131296459;
		public static final int view_fileinfo_TextView_title = 2131296460;

		/**
		 * The ten view_listview_common_item_* ids run consecutively from 2131296468 to 2131296477.
		 * None of them equals Layout.view_listview_common_item (2131427372), despite the shared
		 * prefix.
		 */
		public static final int view_listview_common_item_CheckBox = 2131296468;
		public static final int view_listview_common_item_ImageView_icon =
			2131296469;
		public static final int view_listview_common_item_ImageView_img =
			2131296470;
		public static final int view_listview_common_item_ImageView_rightIcon =
			2131296471;
		public static final int view_listview_common_item_LinearLayout_right =
			2131296472;
		public static final int view_listview_common_item_LinearLayout_text =
			2131296473;
		public static final int view_listview_common_item_TextView_info =
			2131296474;
		public static final int view_listview_common_item_TextView_title =
			2131296475;
		public static final int view_listview_common_item_custom_view =
			2131296476;
		public static final int view_listview_common_item_left = 2131296477;

		/**
		 * The eight view_setting_icontext_* ids hold 2131296534 to 2131296541 in declaration
		 * order. view_setting_item_View_bootomLine follows at 2131296542, and the share ids
		 * continue to 2131296546.
		 */
		public static final int view_setting_icontext_ImageView_check =
			2131296534;
		public static final int view_setting_icontext_ImageView_icon =
			2131296535;
		public static final int view_setting_icontext_ImageView_reddot =
			2131296536;
		public static final int view_setting_icontext_ImageView_rightIcon =
			2131296537;
		public static final int view_setting_icontext_SwitchButton_rightSwitchButton =
			2131296538;
		public static final int view_setting_icontext_TextView_info = 2131296539;
		public static final int view_setting_icontext_TextView_title =
			2131296540;
		public static final int view_setting_icontext_View_line = 2131296541;

		public static final int view_setting_item_View_bootomLine = 2131296542;

		public static final int view_share_item_ImageView = 2131296543;
		public static final int view_share_item_TextView = 2131296544;
		public static final int view_share_more_item_ImageView = 2131296545;
		public static final int view_share_more_item_TextView = 2131296546;

		/**
		 * webview is the largest Id value, 2131296628, far above the preceding
		 * view_share_more_item_TextView (2131296546). Since each id is matched exactly, the
		 * distance between them means nothing.
		 */
		public static final int webview = 2131296628;
	}
}
