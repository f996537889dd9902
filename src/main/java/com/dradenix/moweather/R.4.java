package com.dradenix.moweather;

public final class R {

	public static final class layout
	{
		public static final int activity_add_city_first_run = 0x7f030000;
		public static final int activity_add_city_fragment = 0x7f030001;
		public static final int activity_appstore_classify = 0x7f030002;
		public static final int activity_appstore_classify_base = 0x7f030003;
		
		public static final int activity_aqi_detail = 0x7f030004;
		public static final int activity_change_language = 0x7f030005;
		public static final int activity_daily_details = 0x7f030006;
		public static final int activity_main = 0x7f030007;
		public static final int activity_skin_base_fragment = 0x7f030008;
		public static final int activity_today_detail = 0x7f030009;

		public static final int addcity = 0x7f03000a;
		public static final int appstore_classify_item = 0x7f03000b;

		public static final int appstore_detail_horizontalview_item = 0x7f03000c;
		
		//商店详情页
		public static final int appstore_detail_layout = 0x7f03000d;
		public static final int appstore_game_banner = 0x7f03000e;
		
		public static final int appstore_item_listview_head = 0x7f03000f;
		//aqi
		public static final int aqi_sort_item = 0x7f030010;
		//aqi
		public static final int aqisort_menu = 0x7f030011;
		public static final int author__desinger_list = 0x7f030012;
		public static final int auto_update_interval = 0x7f030013;
		public static final int auto_update_setting = 0x7f030014;
		public static final int button_custom_view = 0x7f030015;
		public static final int change_setting_title = 0x7f030016;
		public static final int custom_time_picker_dialog = 0x7f030017;
		public static final int dialog_custom = 0x7f030018;
		public static final int dialog_custom_update = 0x7f030019;
		public static final int dialog_download_process = 0x7f03001a;
		public static final int dialog_download_voice_file = 0x7f03001b;
		public static final int dialog_liveview_praise = 0x7f03001c;
		//推荐评分
		public static final int dialog_market_rate = 0x7f03001d;
		public static final int dialog_notify_colorlist = 0x7f03001e;
		public static final int dialog_setting_item = 0x7f03001f;
		public static final int discoverfragment = 0x7f030020;
		public static final int discoverfragment_item = 0x7f030021;

		public static final int emotion_view = 0x7f030022;
		public static final int feed_item_msg_text_left = 0x7f030023;
		public static final int feed_item_msg_text_right = 0x7f030024;
		public static final int feed_loading_view = 0x7f030025;
		public static final int feed_title_menu = 0x7f030026;
		public static final int footer_list_skininstaller = 0x7f030027;
		public static final int fragment_city_manage = 0x7f030028;
		public static final int fragment_main = 0x7f030029;
		public static final int fragment_weather = 0x7f03002a;

		//desktop 窗体小部件
		public static final int fragment_widget_hotarea = 0x7f03002b;
		public static final int griditem_city = 0x7f03002c;
		public static final int head_skin_search = 0x7f03002d;
		public static final int head_view_skintoprecommend_fragment = 0x7f03002e;
		public static final int help_dialog = 0x7f03002f;

		//窗体小部件预览
		public static final int hotarea_preview_4x1 = 0x7f030030;
		public static final int hotarea_preview_4x2 = 0x7f030031;
		public static final int item_appstroe_list = 0x7f030032;
		public static final int item_skin_discovery = 0x7f030033;
		public static final int layout_alarm_alert_fragment = 0x7f030034;
		
		public static final int layout_appstore_base_fragment = 0x7f030035;
		
		//用户评论的图片列表
		public static final int layout_appstore_comment_piclist = 0x7f030036;
		public static final int layout_appstore_selector = 0x7f030037;
		
		//aqi 顶部父布局
		public static final int layout_aqi_head = 0x7f030038;
		public static final int layout_aqi_observation_item = 0x7f030039;
		public static final int layout_aqi_sort = 0x7f03003a;

		//自定义创建窗体小部件面板
		public static final int layout_custom_hotarea = 0x7f03003b;
		public static final int layout_custom_time_picker_dialog = 0x7f03003c;
		//天气详情界面中的节日的Layout
		public static final int layout_daily_detail_festvial_layout = 0x7f03003d;
		public static final int layout_daily_detail_single = 0x7f03003e;
		public static final int layout_item_change_language = 0x7f03003f;
		public static final int layout_item_change_voice_language = 0x7f030040;
		
		//生活指数
		public static final int layout_life_item = 0x7f030041;
		public static final int layout_limite_num_item = 0x7f030042;
		public static final int layout_main_title_bar_content = 0x7f030043;
		public static final int layout_manual_share_text = 0x7f030044;
		public static final int layout_no_voice_data = 0x7f030045;
		public static final int layout_personal_sharesetting = 0x7f030046;
		//pm2.5指数
		public static final int layout_pm_index = 0x7f030047;
		public static final int layout_setting = 0x7f030048;
		public static final int layout_setting_message_notification = 0x7f030049;
		public static final int layout_setting_notify = 0x7f03004a;
		public static final int layout_share_setting = 0x7f03004b;
		public static final int layout_skin_dialog = 0x7f03004c;
		public static final int layout_skin_setting = 0x7f03004d;
		public static final int layout_sns_comment = 0x7f03004e;
		public static final int layout_sns_divider_footview = 0x7f03004f;
		
		public static final int layout_sns_piclist = 0x7f030050;
		public static final int layout_splash = 0x7f030051;
		public static final int layout_suggest = 0x7f030052;
		public static final int layout_unit = 0x7f030053;
		public static final int layout_voice_content = 0x7f030054;
		public static final int layout_voice_content_item = 0x7f030055;
		public static final int layout_voice_content_notify = 0x7f030056;
		public static final int layout_voice_date = 0x7f030057;
		public static final int layout_voice_setting = 0x7f030058;
		public static final int layout_weather_alert = 0x7f030059;
		public static final int layout_weather_alert_item = 0x7f03005a;
		
		public static final int layout_weather_content = 0x7f03005b;
		public static final int layout_weather_top = 0x7f03005c;
		public static final int layout_wind_item = 0x7f03005d;

		//控件：没有数据时的空布局
		public static final int life_empty_view = 0x7f03005e;
		public static final int list_item_city = 0x7f03005f;

		public static final int list_item_click_remove = 0x7f030060;
		public static final int list_item_handle_left = 0x7f030061;
		public static final int loading_view = 0x7f030062;
		public static final int main_more_selection_win = 0x7f030063;
		public static final int main_tab_item_view = 0x7f030064;
		public static final int notification_no_city = 0x7f030065;
		public static final int notification_no_city1 = 0x7f030066;
		public static final int notification_no_data = 0x7f030067;
		public static final int notification_no_data1 = 0x7f030068;
		
		
		public static final int notification_view1_expand_new = 0x7f030069;
		public static final int notification_view1_narrow = 0x7f03006a;
		public static final int notification_view1_new = 0x7f03006b;

		public static final int notification_view_expand_new = 0x7f03006c;
		public static final int notification_view_new = 0x7f03006d;

		public static final int pageturning_h = 0x7f03006e;
		public static final int pageturning_m = 0x7f03006f;
		public static final int pageturning_time = 0x7f030070;
		public static final int pm_index_menu = 0x7f030071;
		public static final int pop_firstrun_auto_location = 0x7f030072;
		public static final int pop_firstrun_succeed_location = 0x7f030073;
		public static final int pt_h_static = 0x7f030074;
		public static final int pt_m_static = 0x7f030075;
		public static final int pt_time_static = 0x7f030076;
		public static final int pull_to_refresh_header = 0x7f030077;
		//notification
		public static final int recommend_notification = 0x7f030078;
		public static final int recommend_notification_9 = 0x7f030079;
		public static final int screen_shot = 0x7f03007a;
		//分割线
		public static final int section_div = 0x7f03007b;
		public static final int setting_about = 0x7f03007c;
		public static final int setting_clearcahce_pop = 0x7f03007d;
		public static final int shop_menu = 0x7f03007e;
		public static final int simple_list_item_single_choice = 0x7f03007f;
		//设置应用皮肤时的加载界面布局
		public static final int skin_appaly_loading_view = 0x7f030080;
		//皮肤作者详情布局
		public static final int skin_author_detail = 0x7f030081;
		public static final int skin_author_detail_banner = 0x7f030082;
		public static final int skin_author_detail_love = 0x7f030083;
		public static final int skin_author_item = 0x7f030084;
		public static final int skin_category = 0x7f030085;
		public static final int skin_detail_blank_footerview = 0x7f030086;
		public static final int skin_detail_layout = 0x7f030087;
		
		public static final int skin_detail_menu = 0x7f030088;
		public static final int skin_from_local_layout = 0x7f030089;
		
		public static final int skin_hot_rank_activity = 0x7f03008a;
		public static final int skin_hottest = 0x7f03008b;
		public static final int skin_install_from_sd_item = 0x7f03008c;
		public static final int skin_item_listview_head = 0x7f03008d;
		public static final int skin_loading_view = 0x7f03008e;
		public static final int skin_local_banner = 0x7f03008f;
		public static final int skin_order_other_menu = 0x7f030090;
		public static final int skin_search_new = 0x7f030091;
		public static final int skin_selector_menu = 0x7f030092;
		public static final int skin_tab_selector = 0x7f030093;
		public static final int skin_toprecommend = 0x7f030094;
		public static final int skin_yet_buy = 0x7f030095;
		public static final int skinlist = 0x7f030096;

		public static final int sns_picture_menu = 0x7f030097;
		public static final int title_bar = 0x7f030098;
		public static final int tutorial = 0x7f030099;
		public static final int tutorial_gallery = 0x7f03009a;
		public static final int tutorial_gallery_0 = 0x7f03009b;
		public static final int tutorial_gallery_1 = 0x7f03009c;
		public static final int tutorial_gallery_2 = 0x7f03009d;
		public static final int view_psw_layout = 0x7f03009e;
		
		public static final int voice_setting_menu = 0x7f03009f;
		public static final int voice_setting_more_selection_win = 0x7f0300a0;
		public static final int web_view = 0x7f0300a1;
		public static final int widget_4x1 = 0x7f0300a2;
		public static final int widget_4x1_org = 0x7f0300a3;
		public static final int widget_4x2 = 0x7f0300a4;
		public static final int widget_4x2_org = 0x7f0300a5;
		public static final int widget_5x1 = 0x7f0300a6;
		public static final int widget_5x1_org = 0x7f0300a7;
		public static final int widget_5x2 = 0x7f0300a8;
		public static final int widget_5x2_org = 0x7f0300a9;
		public static final int widget_recommend_dialog = 0x7f0300aa;
		public static final int widget_system_dialog = 0x7f0300ab;
	}


	public static final class raw
	{
		public static final int avatar_xmm = 0x7f060000;
		public static final int festivals = 0x7f060001;
		public static final int mojicitys_indian = 0x7f060002;
	}

	public static final class string
	{
		public static final int sns_pictrue_dialog_sex = 0x7f0c021d;
		public static final int sns_pictrue_dialog_time_fail = 0x7f0c0219;
		public static final int sns_picture_can_not_praise = 0x7f0c01ca;
		public static final int sns_picture_can_notreport = 0x7f0c01cb;
		public static final int sns_picture_can_notsave = 0x7f0c01cc;
		public static final int sns_picture_info_deletion = 0x7f0c01c9;
		public static final int sns_picture_info_uncomplete = 0x7f0c01cd;
		public static final int sns_picture_nophoto = 0x7f0c0197;
		public static final int sns_picture_not_exist = 0x7f0c01c7;
		public static final int sns_picture_not_verified = 0x7f0c01c8;
		public static final int sns_picture_people_lick = 0x7f0c0196;
		public static final int sns_picture_praise_plus = 0x7f0c0195;
		public static final int sns_poi_attention = 0x7f0c0262;
		public static final int sns_praise_success_count_last = 0x7f0c01d1;
		public static final int sns_praise_success_count_pre = 0x7f0c01d0;
		public static final int sns_praised = 0x7f0c01cf;
		public static final int sns_report_pictrue = 0x7f0c0221;
		public static final int sns_report_pictrue_reason = 0x7f0c0222;
		public static final int sns_report_pictrue_success = 0x7f0c0223;
		public static final int sns_reported = 0x7f0c01d3;
		public static final int sns_save_draft = 0x7f0c023a;
		public static final int sns_send_error = 0x7f0c0226;
		public static final int sns_sending = 0x7f0c01b3;
		public static final int sns_update_weather = 0x7f0c022a;
		public static final int sns_update_weather_before_upload = 0x7f0c022b;
		public static final int sns_upload_image_exception = 0x7f0c020b;
		public static final int sns_upload_image_fail = 0x7f0c020d;
		public static final int sns_upload_image_success = 0x7f0c020c;
		public static final int sns_upload_imageinfo_failed = 0x7f0c020e;
		public static final int sns_upload_imageinfo_failed_exception = 0x7f0c0213;
		public static final int sns_upload_imageinfo_failed_parameter_error = 0x7f0c0211;
		public static final int sns_upload_imageinfo_failed_picture_exist = 0x7f0c020f;
		public static final int sns_upload_imageinfo_failed_send_to_quick = 0x7f0c0210;
		public static final int sns_upload_imageinfo_failed_system_error = 0x7f0c0212;
		public static final int sns_uploading_image = 0x7f0c0253;
		public static final int sns_weather_information = 0x7f0c019b;
		public static final int sns_wx_title = 0x7f0c0301;
		public static final int socket_time_out = 0x7f0c0464;
		public static final int speed_km_unit = 0x7f0c0525;
		public static final int speed_mile_unit = 0x7f0c0526;
		public static final int station_declaration = 0x7f0c0368;
		public static final int stop = 0x7f0c002d;
		public static final int str_add_comment = 0x7f0c01c6;
		public static final int str_forecast_summary_2 = 0x7f0c0246;
		public static final int str_forecast_summary_3 = 0x7f0c0247;
		public static final int str_id_envelop = 0x7f0c01f7;
		public static final int str_login = 0x7f0c01c2;
		public static final int str_logining = 0x7f0c0243;
		public static final int str_mistake = 0x7f0c01c5;
		public static final int str_personal_setting_title = 0x7f0c0245;
		public static final int str_report_comment_success = 0x7f0c0264;
		public static final int str_scan = 0x7f0c01c4;
		public static final int str_tools_help = 0x7f0c0249;
		public static final int string_hot_picture = 0x7f0c0242;
		public static final int string_not_login = 0x7f0c0244;
		public static final int subject = 0x7f0c0038;
		public static final int suggestion_cancle_send = 0x7f0c0294;
		public static final int suggestion_hint = 0x7f0c0292;
		public static final int suggestion_info_hint = 0x7f0c0293;
		public static final int suggestion_title = 0x7f0c0291;
		public static final int suggetion_info_error = 0x7f0c0295;
		public static final int sunrise = 0x7f0c0013;
		public static final int sunset = 0x7f0c0014;
		public static final int support_qqversion = 0x7f0c029b;
		public static final int support_version = 0x7f0c0298;
		public static final int sure_delete_airnut = 0x7f0c0065;
		public static final int switch_order = 0x7f0c0468;
		public static final int systerm_error = 0x7f0c01e5;
		public static final int take_photo_at = 0x7f0c0228;
		public static final int take_picture = 0x7f0c0035;
		public static final int talkback_alert = 0x7f0c0333;
		public static final int talkback_tempretrue = 0x7f0c0334;
		public static final int talkback_tempretrue_diff = 0x7f0c0335;
		public static final int talkback_tempretrue_diff_dot = 0x7f0c0336;
		public static final int talkback_weather_more = 0x7f0c0331;
		public static final int talkback_xiaomm = 0x7f0c0332;
		public static final int tell_friends = 0x7f0c041f;
		public static final int temperature = 0x7f0c0032;
		public static final int tempurature_unit_short = 0x7f0c0454;
		public static final int tencent_share_fail = 0x7f0c02ab;
		public static final int tencent_share_sucress = 0x7f0c02aa;
		public static final int text_content_no_voice_data = 0x7f0c0229;
		public static final int this_pager_third_app_weixin_result = 0x7f0c0432;
		public static final int timeline = 0x7f0c004c;
		public static final int to = 0x7f0c0457;
		public static final int to2 = 0x7f0c0458;
		public static final int toast_add_one_city = 0x7f0c0270;
		public static final int toast_need_addcity_for_share = 0x7f0c0128;
		public static final int toast_send_comment_fail = 0x7f0c014e;
		public static final int toast_send_comment_ok = 0x7f0c014d;
		public static final int today = 0x7f0c0010;
		public static final int today_detail_air_pressure = 0x7f0c0405;
		public static final int today_detail_felt_temperature = 0x7f0c0401;
		public static final int today_detail_humidity = 0x7f0c0402;
		public static final int today_detail_ultraviolet = 0x7f0c0404;
		public static final int today_detail_wind_power = 0x7f0c0403;
		public static final int today_fit_to_dress = 0x7f0c03b5;
		public static final int today_jieqi_is = 0x7f0c0504;
		public static final int tomorrow = 0x7f0c0011;
		public static final int total_download_num = 0x7f0c01ab;
		public static final int trend_wind_1 = 0x7f0c016e;
		public static final int trend_wind_2 = 0x7f0c016f;
		public static final int trend_wind_3 = 0x7f0c0170;
		public static final int trend_wind_4 = 0x7f0c0171;
		public static final int trend_wind_5 = 0x7f0c0172;
		public static final int trend_wind_6 = 0x7f0c0173;
		public static final int trend_wind_7 = 0x7f0c0174;
		public static final int trend_wind_8 = 0x7f0c0175;
		public static final int trend_wind_breeze = 0x7f0c016c;
		public static final int trend_wind_nofixd = 0x7f0c016d;
		public static final int trend_wind_rotate = 0x7f0c016b;
		public static final int try_broadcast = 0x7f0c044a;
		public static final int twenty_fourth_hours = 0x7f0c0420;
		public static final int type_defaultname_default = 0x7f0c04e9;
		public static final int type_defaultname_noset = 0x7f0c04e8;
		public static final int unbind = 0x7f0c02ae;
		public static final int ungag_btn = 0x7f0c0070;
		public static final int unknown_exception_is = 0x7f0c0467;
		public static final int unknown_host_error = 0x7f0c0466;
		public static final int unopen = 0x7f0c0096;
		public static final int update = 0x7f0c001d;
		public static final int update_end_time = 0x7f0c015e;
		public static final int update_image = 0x7f0c0381;
		public static final int update_interval_end = 0x7f0c015b;
		public static final int update_interval_error = 0x7f0c015f;
		public static final int update_interval_start = 0x7f0c015a;
		public static final int update_interval_title = 0x7f0c0159;
		public static final int update_start_time = 0x7f0c015d;
		public static final int update_time_same = 0x7f0c0160;
		public static final int update_weather_fail = 0x7f0c007e;
		public static final int updated = 0x7f0c0113;
		public static final int updated_only = 0x7f0c001e;
		public static final int upload_pic_succ_dialog_need_login = 0x7f0c0470;
		public static final int upload_pic_succ_dialog_positive = 0x7f0c0471;
		public static final int upload_realtime_scene = 0x7f0c00e2;
		public static final int use_mail_register = 0x7f0c033b;
		public static final int user_appeal_button = 0x7f0c0100;
		public static final int user_appeal_contact_way = 0x7f0c00fe;
		public static final int user_appeal_msg = 0x7f0c00fd;
		public static final int user_appeal_msg_forever_seal = 0x7f0c00fc;
		public static final int user_appeal_msg_pause_seal = 0x7f0c00fb;
		public static final int user_appeal_msg_silent = 0x7f0c00fa;
		public static final int user_appeal_msg_warning = 0x7f0c00f9;
		public static final int user_appeal_reason = 0x7f0c00ff;
		public static final int user_appeal_reason_cannotbe_empty = 0x7f0c00f8;
		public static final int user_appeal_request_msg = 0x7f0c00f5;
		public static final int user_appeal_seal = 0x7f0c00f7;
		public static final int user_appeal_silent = 0x7f0c00f6;
		public static final int user_appeal_silent_toast = 0x7f0c00f4;
		public static final int user_instructions_24hour = 0x7f0c050c;
		public static final int user_instructions_add_locations = 0x7f0c0507;
		public static final int user_instructions_add_widgets = 0x7f0c0508;
		public static final int user_instructions_broadcast = 0x7f0c050b;
		public static final int user_instructions_today = 0x7f0c0509;
		public static final int user_instructions_tomorrow = 0x7f0c050a;
		public static final int valid_toast_no_app = 0x7f0c0322;
		public static final int valid_toast_recomment = 0x7f0c0321;
		public static final int valid_toast_user_closed = 0x7f0c0324;
		public static final int valid_toast_user_forbid = 0x7f0c0323;
		public static final int validate_code_error = 0x7f0c0344;
		public static final int verification_code = 0x7f0c0448;
		public static final int view = 0x7f0c04f6;
		public static final int view_airnut_home = 0x7f0c0367;
		public static final int visit_permission = 0x7f0c042d;
		public static final int voice_brodcast = 0x7f0c0330;
		public static final int voice_close_already = 0x7f0c010b;
		public static final int voice_data_check_error = 0x7f0c02ff;
		public static final int voice_date = 0x7f0c0107;
		public static final int voice_hour = 0x7f0c0108;
		public static final int voice_is_empty = 0x7f0c04ec;
		public static final int voice_level = 0x7f0c010a;
		public static final int voice_message_data_lack = 0x7f0c0234;
		public static final int voice_message_data_loading = 0x7f0c0252;
		public static final int voice_message_download_cancel = 0x7f0c0232;
		public static final int voice_message_download_succeed = 0x7f0c0233;
		public static final int voice_message_load_sd_error = 0x7f0c0231;
		public static final int voice_minute = 0x7f0c0109;
		public static final int voice_month = 0x7f0c0106;
		public static final int voice_play_error = 0x7f0c0240;
		public static final int voice_setting_check_update = 0x7f0c0235;
		public static final int voice_setting_notify_content = 0x7f0c0236;
		public static final int voice_setting_title = 0x7f0c023f;
		public static final int voice_title_notify = 0x7f0c023e;
		public static final int volume_setting = 0x7f0c043e;
		public static final int wait_a_while = 0x7f0c0414;
		public static final int wallpaper_desc = 0x7f0c01b0;
		public static final int warning = 0x7f0c0047;
		public static final int waterfall_load_failure = 0x7f0c0290;
		public static final int weather = 0x7f0c0001;
		public static final int weather_animation = 0x7f0c0187;
		public static final int weather_animation_off = 0x7f0c0189;
		public static final int weather_animation_on = 0x7f0c0188;
		public static final int weather_avatar = 0x7f0c0050;
		public static final int weather_info_low_temperature = 0x7f0c0176;
		public static final int weather_is_updating = 0x7f0c04eb;
		public static final int weather_report = 0x7f0c030f;
		public static final int weather_update_cancelled = 0x7f0c045a;
		public static final int weather_updating = 0x7f0c0086;
		public static final int week = 0x7f0c0042;
		public static final int week_zhou = 0x7f0c026d;
		public static final int weekend = 0x7f0c0268;
		public static final int weixin_friends = 0x7f0c0426;
		public static final int weixin_friends_circle = 0x7f0c0427;
		public static final int whos_attention = 0x7f0c027b;
		public static final int whos_fans = 0x7f0c027c;
		public static final int widget_4X1 = 0x7f0c024c;
		public static final int widget_4X2 = 0x7f0c024b;
		public static final int widget_data_error = 0x7f0c0310;
		public static final int widget_dialog_dismiss = 0x7f0c0515;
		public static final int widget_dialog_open = 0x7f0c0516;
		public static final int widget_dialog_title = 0x7f0c0510;
		public static final int widget_dialog_tv1 = 0x7f0c0511;
		public static final int widget_dialog_tv2 = 0x7f0c0512;
		public static final int widget_dialog_tv3 = 0x7f0c0513;
		public static final int widget_dialog_tvgray = 0x7f0c0514;
		public static final int widget_hotarea_9grid_widget_setting = 0x7f0c024f;
		public static final int widget_hotarea_launcher_moji = 0x7f0c024e;
		public static final int widget_hotarea_select = 0x7f0c024d;
		public static final int widget_recommend_dialog_dismiss = 0x7f0c051a;
		public static final int widget_recommend_dialog_next = 0x7f0c051b;
		public static final int widget_recommend_dialog_title = 0x7f0c0517;
		public static final int widget_recommend_dialog_tv1 = 0x7f0c0518;
		public static final int widget_recommend_dialog_tvblue = 0x7f0c0519;
		public static final int widget_theme_store = 0x7f0c004d;
		public static final int widget_title_4x1 = 0x7f0c0069;
		public static final int widget_title_4x2 = 0x7f0c0068;
		public static final int widget_title_5x1 = 0x7f0c006b;
		public static final int widget_title_5x2 = 0x7f0c006a;
		public static final int working_day = 0x7f0c0267;
		public static final int worth_attention = 0x7f0c0284;
		public static final int year = 0x7f0c04f2;
		public static final int year_ago_msg = 0x7f0c0395;
		public static final int years_ago_msg = 0x7f0c0396;
		public static final int yes = 0x7f0c003b;
		public static final int yesterday = 0x7f0c0463;
		public static final int you_have_loved = 0x7f0c01af;
		public static final int you_have_not_login = 0x7f0c0248;
		public static final int youhave = 0x7f0c028e;
	}
}
