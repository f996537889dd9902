/*
 * Defines a fixed catalogue of statistics tags for the app's event and page counting, each
 * carrying a per-module sequence number, a description and a statistics type. Every constant under
 * the page_ prefix passes type 1 and every other constant passes 0. getIndex turns the stored
 * number into a program-wide index by adding a base taken from the tag's name prefix through the
 * private CATEGORY enum. Prefixes that CATEGORY does not list, such as widget_ or splash_, all
 * share the other_ band. getStatTagByName maps a name string back to a constant, and
 * checkIndexDuplicate walks every constant and logs any derived index that repeats.
 */
package com.dradenix.moweather.data.enumdata;

import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Constant names are significant, not just labels: the text before the first underscore picks the
 * category band, so renaming widget_open to weather_open would move its derived index from 4 to
 * 2004.
 */
public enum STAT_TAG {
	// 通知栏
	notification_resident_click(1, "常驻通知栏点击", 0),
	// 新手引导
	new_show_slide(2, "新手教程横向滑动", 0),
	// 从appstore banner 进入客户端
	appstore_banner_click(3, "appstore的banner点击", 0),
	// 从widget进入客户端
	widget_open(4, "从widget进入主程序", 0),
	// 开机splash显示
	splash_push_show(5, "开机splash显示", 0),
	// 开机splash上划关闭
	splash_push_slide(6, "开机splash上划关闭", 0),
	// 壁纸使用比率
	wallpaper_use_scale(7, "壁纸使用比率", 0),
	// widget使用比率
	widget_plugin_use_scale(8, "widget使用比率", 0),
	// widget默认皮肤使用比率
	widget_default_skin_use(9, "widget默认皮肤使用比率", 0),
	// 提示添加widget的Alert出现次数
	widget_alert_show(11, "提示添加widget的Alert出现次数", 0),
	// 提示添加widget的Alert点击“我知道了”的次数
	widget_alert_known(12, "提示添加widget的Alert点击“我知道了”的次数", 0),
	// 提示添加widget的Alert点击“下次再说”的次数
	widget_alert_next(13, "提示添加widget的Alert点击“下次再说”的次数", 0),
	// 提示添加widget的Alert点击“如何添加桌面插件”的次数
	widget_alert_detail(14, "提示添加widget的Alert点击“如何添加桌面插件”的次数", 0),
	
	
	// ================== 页面统计 ==================== 
	// 绑定手机第一步
	page_binding_phone_first(1, "绑定手机第一步", 1),
	// 绑定手机第二步
	page_binding_phone_second(2, "绑定手机第二步", 1),
	// 邮箱注册
	page_mail_register(3, "邮箱注册", 1),
	// 修改个人信息
	page_modify_persional_info(4, "修改个人信息", 1),
	// 修改手机号第一步
	page_modify_phone_first(5, "修改手机号第一步", 1),
	// 修改手机号第二步
	page_modify_phone_second(6, "修改手机号第二步", 1),
	// 修改手机号第三步
	page_modify_phone_third(7, "修改手机号第三步", 1),
	// 修改密码
	page_modify_psw(8, "修改密码", 1),
	// 个人信息页
	page_personal_info(9, "个人信息页", 1),
	// 手机注册第一步
	page_phone_register_first(10, "手机注册第一步", 1),
	// 手机注册第二步
	page_phone_register_second(11, "手机注册第二步", 1),
	// 手机注册第三步
	page_phone_register_thrid(12, "手机注册第三步", 1),
	// 重置密码
	page_reset_psw(13, "重置密码", 1),
	// 邮箱修改密码
	page_retrieve_psd_for_email(14, "邮箱修改密码", 1),
	// 手机修改密码第一步
	page_retrieve_psd_for_phone_first(15, "手机修改密码第一步", 1),
	// 手机修改密码第二步
	page_retrieve_psd_for_phone_second(16, "手机修改密码第二步", 1),
	// 第三方信息登录设置信息
	page_set_third_part_login(17, "第三方信息登录设置信息", 1),
	// 登录界面
	page_sns_login(18, "登录界面", 1),
	// 添加空气果
	page_add_nut_station(19, "添加空气果", 1),
	// 语音闹钟列表
	page_alarm_list(20, "语音闹钟列表", 1),
	// 空气果自动检测
	page_auto_check_setting(21, "空气果自动检测", 1),
	// 空气果更改名称
	page_change_name(22, "空气果更改名称", 1),
	// 检测事件
	page_check_event(23, "检测事件", 1),
	// 检测时间设置
	page_check_time_setting(24, "检测时间设置", 1),
	// 配置空气果
	page_config_air_nut(25, "配置空气果", 1),
	// 重新配置空气果
	page_config_nut_again(26, "重新配置空气果", 1),
	// 开始连接空气果
	page_config_nut_net(27, "开始连接空气果", 1),
	// 配置空气果室外机
	page_config_out_nut(28, "配置空气果室外机", 1),
	// 配置空气果成功
	page_config_success(29, "配置空气果成功", 1),
	// 空气果二维码
	page_create_code(30, "空气果二维码", 1),
	// 处理空气果申请
	page_deal_airnut_apply(31, "处理空气果申请", 1),
	// 空气果详细地址页
	page_detail_address(32, "空气果详细地址页", 1),
	// 空气果检测
	page_detecting(33, "空气果检测", 1),
	// 空气果编辑站长宣言
	page_edit_station_declaration(34, "空气果编辑站长宣言", 1),
	// 查找附近空气果
	page_find_near_station(35, "查找附近空气果", 1),
	// 空气果禁言列表
	page_forbid_speak(36, "空气果禁言列表", 1),
	// 空气果历史数据
	page_history_data(37, "空气果历史数据", 1),
	// 空气改进详情页
	page_improve_detail(38, "空气改进详情页", 1),
	// 空气果输入城市
	page_input_city(39, "空气果输入城市", 1),
	// 空气果wifi连接状态
	page_moji_wifi_status(40, "空气果wifi连接状态", 1),
	// 自己的空气果名片列表
	page_owner_station_cards(41, "自己的空气果名片列表", 1),
	// 配对空气果室外机成功
	page_pair_out_success(42, "配对空气果室外机成功", 1),
	// 空气果访问权限设置
	page_permission_setting(43, "空气果访问权限设置", 1),
	// 空气果关注排行列表
	page_rank_station(44, "空气果关注排行列表", 1),
	// 扫描室外机
	page_scan_out_nut(45, "扫描室外机", 1),
	// 搜索空气果
	page_search_station(46, "搜索空气果", 1),
	// 修改地址
	page_setting_change_address(47, "修改地址", 1),
	// 空气果名片
	page_station_card(48, "空气果名片", 1),
	// 空气果主页
	page_station_home(49, "空气果主页", 1),
	// 空气果设置
	page_station_setting(50, "空气果设置", 1),
	// 空气果音量设置
	page_volume_setting(51, "空气果音量设置", 1),

	// appstore排行 必备页基类
	page_app_store_base_picture_ad(52, "appstore排行、必备页基类", 1),
	// appstore类别页
	page_app_store_classify(53, "appstore类别页", 1),
	// appstore详情页
	page_app_store_detail(54, "appstore详情页", 1),
	// appstore排行或必备页
	page_app_store_picture_ad(55, "appstore排行或必备页", 1),
	// appstore主页
	page_app_store_selector(56, "appstore主页", 1),

	// 时景评论回复页
	page_comments(57, "时景回复评论页", 1),
	// 时景活动页
	page_event_introduce(58, "时景活动页", 1),
	// 个人主页
	page_home_page(59, "个人主页", 1),
	// 消息详情页
	page_message_detail(60, "消息详情页", 1),
	// 我的主页
	page_owner_home_page(61, "我的主页", 1),
	// 消息中心
	page_owner_message_center(62, "消息中心", 1),
	// 热图推荐
	page_photo_grapher_recommend(63, "热图推荐", 1),
	// 时景发送页
	page_photo_share(64, "时景发送页", 1),
	// 时景排行榜
	page_photographer_rank(65, "时景排行榜", 1),
	// 时景单张
	page_picture(66, "时景单张", 1),
	// 时景大图展示
	page_picture_show(67, "时景大图展示", 1),
	// 时景赞列表
	page_praises(68, "时景赞列表", 1),
	// 首界面时景页
	page_real_scene_main(69, "首界面时景页", 1),
	// 草稿箱
	page_sns_draft(70, "草稿箱", 1),
	// 专题列表
	page_special_subject_list(71, "专题列表", 1),
	// 专题详细页
	page_subject_detail_list(72, "专题详细页", 1),
	// 用户申告页
	page_user_appeal(73, "用户申告页", 1),
	// 时景动态页
	page_friend_dynamic(74, "时景动态页", 1),
	// 我的关注
	page_my_attention(75, "我的关注", 1),
	// 我的粉丝
	page_my_fans(76, "我的粉丝", 1),
	// 他人关注
	page_others_attention(77, "他人关注", 1),
	// 他人粉丝
	page_others_fans(78, "他人粉丝", 1),
	// 时景排行榜详细页
	page_photographer_hot_list(79, "时景排行榜详细页", 1),
	// 搜索好友
	page_search_friend(80, "搜索好友", 1),
	// 新好友消息页
	page_message_new_friends(81, "新好友消息页", 1),

	// 首页打开软件弹出添加城市
	page_add_city_first_run(82, "首页打开软件弹出添加城市", 1),
	// 添加城市
	page_add_city_fragment(83, "添加城市", 1),
	// 空气污染指数
	page_aqi(84, "空气污染指数", 1),
	// 空气污染指数详细页
	page_aqi_detail(85, "空气污染指数详细页", 1),
	// 空气污染指数排行
	page_aqi_sort(86, "空气污染指数排行", 1),
	// 城市管理
	page_city_manage(87, "城市管理", 1),
	// 每日详情
	page_daily_detail(88, "每日详情", 1),
	// 主界面
	page_main(89, "主界面", 1),
	// 二级splash
	page_push_splash(90, "二级splash", 1),
	// 动画预览
	page_scene_preview(91, "动画预览", 1),
	// 今天详情
	page_today_detail(92, "今天详情", 1),
	// 新手教程
	page_tutorial(93, "新手教程", 1),
	// 预警页面
	page_weather_alert(94, "预警页面", 1),
	// 天气设置
	page_weather_setting(95, "天气设置", 1),
	// H5页面
	page_web_view(96, "H5页面", 1),

	// 自动分享设置
	page_auto_share_setting(97, "自动分享设置", 1),
	// 自动更新设置
	page_auto_update_setting(98, "自动更新设置", 1),
	// 小墨商店
	page_avatar_shop(99, "小墨商店", 1),
	// 消息中心设置
	page_message_notification_setting(100, "消息中心设置", 1),
	// 墨迹关于页
	page_moji_about(101, "墨迹关于页", 1),
	// 墨迹帮助页
	page_moji_help(102, "墨迹帮助页", 1),
	// 通知栏设定页
	page_notify_setting(103, "通知栏设定页", 1),
	// 分享账号设置页
	page_share_account(104, "分享账号设置页", 1),
	// 发送建议
	page_suggest(105, "发送建议", 1),
	// 语音闹钟设置
	page_voice_setting(106, "语音闹钟设置", 1),
	// 天气动画设置
	page_weather_animaton(107, "天气动画设置", 1),
	// 皮肤插件热区设置
	page_widget_hot_area_setting(108, "皮肤插件热区设置", 1),
	// 分享页面
	page_manual_share(109, "分享页面", 1),
	// 商城评论
	page_shop_comment(110, "商城评论", 1),
	// 商城照片评论
	page_shop_comment_photo(111, "商城照片评论", 1),
	// 皮肤作者列表页
	page_author_list(112, "皮肤作者列表页", 1),
	// 皮肤作者详情页
	page_skin_author_detail(113, "皮肤作者详情页", 1),
	// 皮肤种类页
	page_skin_category(114, "皮肤种类页", 1),
	// 皮肤详情页
	page_skin_detail(115, "皮肤详情页", 1),
	// 本地皮肤详情页
	page_skin_download_detail(116, "本地皮肤详情页", 1),
	// 热门皮肤排行
	page_skin_hot_rank(117, "热门皮肤排行", 1),
	// 最热皮肤
	page_skin_hottest(118, "最热皮肤", 1),
	// 已安装皮肤
	page_skin_installer(119, "已安装皮肤", 1),
	// 皮肤搜索
	page_skin_search(120, "皮肤搜索", 1),
	// 皮肤小铺
	page_skin_selector(121, "皮肤小铺", 1),
	// 皮肤设置
	page_skin_setting(122, "皮肤设置", 1),
	// 最新皮肤
	page_skin_top_recommend(123, "最新皮肤", 1),
	// 皮肤已购列表
	page_skin_yet_buy(124, "皮肤已购列表", 1),
	// 皮肤消费列表
	page_mobcenter_consum_query(125, "皮肤消费列表", 1),
	// 皮肤充值列表
	page_mobcenter_recharge_query(126, "皮肤充值列表", 1),
	// 皮肤充值页
	page_recharge(127, "皮肤充值页", 1),
	// 皮肤墨币中心
	page_skin_mobcenter(128, "皮肤墨币中心", 1),
	// 皮肤订单页
	page_skin_order_buy(129, "皮肤订单页", 1),
	// 语音闹钟弹出页
	page_alarm_alert(130, "语音闹钟弹出页", 1),
	//微信支付回调页
	page_wxpay_entry(131, "微信回调页面", 1),

	// 天气
	weather_aqi(1, "天气界面进入空指", 0),
	// 指数
	weather_index_click(2, "天气点击进入指数页面", 0),
	// 实况详情
	weather_live_detail(3, "进入实况详情", 0),
	// 预报详情
	weather_forcast_detail(4, "点击逐日预报进入预报详情", 0),
	// 天气点击
	weather_click(5, "点击天气tab", 0),
	// 天气显示
	weather_show(6, "天气页面展示", 0),
	// 天气自动刷新
	weather_auto_refresh(7, "天气自动刷新(后台)", 0),
	// 天气滑至预报
	weather_slide_to_forecast(8, "滑至显示5天预报", 0),
	// 天气滑至指数
	weather_slide_to_index(9, "滑至显示指数", 0),
	// 滑至底部
	weather_slide_to_bottom(10, "滑至底部", 0),
	// 滑至天气
	weather_slide_to_weather(11, "滑至顶部", 0),
	// 点击城市
	weather_click_city(12, "天气界面点击左上进入城市列表", 0),
	// 进入天气预警
	weather_disaster(13, "天气界面进入气象灾害预警", 0),
	// 滑至24小时预报
	weather_hour_slide(14, "滑动24小时预报", 0),
	// 语音播报
	weather_voice_play(15, "点击语音播报", 0),
	// 预报详情展示
	weather_forcast_detail_show(16, "预报详情展示", 0),
	// 预报详情画面
	weather_forcast_detail_dress_man(17, "6天预报点击男穿衣预报", 0),
	// 预报详情画面
	weather_forcast_detail_dress_woman(18, "6天预报点击女穿衣预报", 0),
	// 预报详情画面
	weather_forcast_detail_dress_child(19, "6天预报点击小孩穿衣预报", 0),

	// 天气更新成功
	weather_update_success(20, "天气更新成功", 0),
	// 天气更新失败
	weather_update_failed(21, "天气更新失败", 0),
	// 天气更新开始
	weather_update(22, "天气更新开始", 0),
	// 点击今天
	weather_today_click(23, "点击今天", 0),
	// 点击明天
	weather_tomorrow_click(24, "点击明天", 0),
	// 展开24小时预报
	weather_24hour_open(25, "展开24小时预报", 0),
	// 关闭24小时预报
	weather_24hour_close(26, "关闭24小时预报", 0),
	// 天气纠错
	weather_correction(27, "天气纠错", 0),
	// 左滑一个城市
	weather_slide_left(28, "左滑一个城市", 0),
	// 右滑一个城市
	weather_slide_right(29, "右滑一个城市", 0),
	// 点击穿衣预报
	weather_dress_click(30, "点击穿衣预报", 0),

	// 定位成功
	weather_locate_succeed(31, "定位成功", 0),
	// 定位失败
	weather_locate_failed(32, "定位失败", 0),
	// 展示指数页面
	weather_index_show(33, "展示指数页面", 0),
	// 宝马背景展示
	weather_bmw_bg_show(34, "宝马背景展示", 0),

	// 时景(实况view)
	liveview_click(1, "点击时景tab", 0),
	// 时景拍照
	liveview_camera(2, "拍照", 0),
	// 时景点击拍照
	liveview_camera_shoot(3, "点击拍照按钮", 0),
	// 时景取消拍照
	liveview_camera_cancel(4, "取消拍照", 0),
	// 时景照片编辑同步分享
	liveview_photo_edit_share(5, "照片同时发布到", 0),
	// 时景照片编辑输入文字
	liveview_photo_edit_text(6, "照片编辑文字", 0),
	// 时景照片编辑点击重新定位
	liveview_photo_edit_relocate(7, "照片编辑重新定位", 0),
	// 时景照片定位成功
	liveview_photo_locate_succeed(8, "照片定位成功", 0),
	// 时景照片定位失败
	liveview_photo_locate_failed(9, "照片定位失败", 0),
	// 点击发送
	liveview_photo_edit_send(10, "照片发送", 0),
	// 点击取消发送
	liveview_photo_edit_cancel(11, "照片取消发送", 0),
	// 时刻banner展示量
	liveview_moment_banner_show(12, "时刻banner展示量", 0),
	// 时刻banner点击量
	liveview_moment_banner_click(13, "时刻banner点击量", 0),
	// 时刻滑动至热门
	liveview_moment_slide_to_hot(14, "时刻滑动进入热门", 0),
	// 立即参加活动
	liveview_moment_activity_attend(15, "立即参加活动", 0),
	// 时刻瀑布流上滑次数
	liveview_moment_slide_up(16, "时刻瀑布流上滑次数", 0),
	// 时刻瀑布流下滑次数
	liveview_moment_slide_down(17, "时刻瀑布流下滑次数", 0),
	// 点击时刻
	liveview_moment_click(18, "点击时刻Tab", 0),
	// 时刻展示
	liveview_moment_show(19, "时刻展示", 0),
	// 最新活动展示
	liveview_activity_new_show(20, "活动最新展示", 0),
	// 点击活动最新
	liveview_activity_new_click(21, "点击活动最新Tab", 0),
	// 时景点击进入活动介绍
	liveview_activity_introduction(22, "点击进入活动介绍", 0),
	// 最热展示
	liveview_activity_hot_show(23, "活动最热展示", 0),
	// 点击活动最热
	liveview_activity_hot_click(24, "点击活动最热Tab", 0),
	// 滑动最新至最热
	liveview_new_slide_to_hot(25, "活动最新滑动至最热", 0),

	// 滑动最热至最新
	liveview_hot_slide_to_new(26, "活动最热滑动至最新", 0),
	// 热门瀑布流下滑次数
	liveview_hot_slide_down(27, "热门瀑布流下滑次数", 0),
	// 热门瀑布流上滑次数
	liveview_hot_slide_up(28, "热门瀑布流上滑次数", 0),
	// 热门滑动进入时刻
	liveview_hot_slide_to_moment(29, "热门滑动进入时刻", 0),
	// 时景热门点击
	liveview_hot_click(30, "时景热门点击", 0),
	// 时景热门展示
	liveview_hot_show(31, "时景热门展示", 0),
	// 点击进入拍客榜
	liveview_rank_click(32, "点击进入拍客榜", 0),
	// 拍客榜展示
	liveview_rank_show(33, "拍客榜展示", 0),
	// 本地拍客榜展示
	liveview_rank_locate_show(34, "本地拍客榜展示", 0),
	// 环球摄影师榜展示
	liveview_rank_world_show(35, "环球摄影师榜展示", 0),
	// 海外最优拍客榜展示
	liveview_rank_overseas_show(36, "海外最优拍客榜展示", 0),
	// 全国最佳拍客榜展示
	liveview_rank_country_show(37, "全国最佳拍客榜展示", 0),
	// 新人榜展示
	liveview_rank_new_show(38, "新人榜展示", 0),
	// 点击进入本地拍客榜
	liveview_rank_locate_click(39, "点击进入本地拍客榜", 0),
	// 点击进入环球摄影师榜
	liveview_rank_world_click(40, "点击进入环球摄影师榜", 0),
	// 点击进入海外最优拍客榜
	liveview_rank_overseas_click(41, "点击进入海外最优拍客榜", 0),
	// 点击进入全国最佳拍客榜
	liveview_rank_country_click(42, "点击进入全国最佳拍客榜", 0),
	// 点击进入新人榜
	liveview_rank_new_click(43, "点击进入新人榜", 0),
	// 他人主页添加关注
	liveview_personal_attach(44, "他人主页添加关注", 0),
	// 他人主页只看热图
	liveview_personal_hotonly(45, "他人主页只看热图", 0),
	// 他人主页全部时景
	liveview_personal_all(46, "他人主页全部时景", 0),
	// 个人主页只看热图button
	liveview_my_hotonly(47, "个人主页只看热图button", 0),
	// 个人主页全部时景button
	liveview_my_all(48, "个人主页全部时景button", 0),
	// 点击进入历史专题列表
	liveview_subject_history(49, "点击进入历史专题列表", 0),

	// 点击进入时景单张
	liveview_pic(50, "点击进入时景单张", 0),
	// 分享单张实景
	liveview_pic_share(51, "分享单张实景", 0),
	// 点击单张时景看大图
	liveview_pic_amplify(52, "点击单张时景看大图", 0),
	// 单张时景更多
	liveview_pic_more(53, "单张时景更多", 0),
	// 时景更多—保存在本地
	liveview_pic_more_save(54, "时景更多—保存在本地", 0),
	// 时景更多—举报
	liveview_pic_more_report(55, "时景更多—举报", 0),
	// 时景更多—取消
	liveview_pic_more_cancel(56, "时景更多—取消", 0),
	// 点击单张时景回复
	liveview_pic_reply(57, "单张时景回复", 0),
	// 点击单张时景取消回复
	liveview_pic_reply_cancel(58, "单张时景取消回复", 0),

	// 点赞
	liveview_praise(59, "点赞", 0),
	// 点赞成功
	liveview_praise_succeed(60, "点赞成功", 0),
	// 点赞失败
	liveview_praise_fail(61, "点赞失败", 0),
	// 时景点击城市管理
	liveview_click_city(62, "时景点击城市管理", 0),
	
	
	// 广告
	// 天气Tab的第一个banner
	ad_banner_show(1, "展示广告位1(刷新天气banner)", 0),
	/**
	 * Derived index is ad_ base 4000 plus 2, giving 4002; the show, click and close tags of each
	 * ad slot use consecutive numbers.
	 */
	ad_banner_click(2, "点击广告位1", 0),
	/**
	 * Derived index 4003, the last of the first ad slot's three numbers, so the second slot starts
	 * at 4.
	 */
	ad_banner_close(3, "关闭广告位1", 0),
	// 天气中间的banner
	ad_banner2_show(4, "显示广告位2(天气首页中间的banner)", 0),
	/**
	 * Derived index 4005, continuing the ad_ numbering where ad_banner2_show took 4.
	 */
	ad_banner2_click(5, "点击广告位2", 0),
	/**
	 * Derived index 4006; a new ad tag must take a number not used by any other ad_ constant, or
	 * checkIndexDuplicate will log it.
	 */
	ad_banner2_close(6, "关闭广告位2", 0),
	// 天气底部的banner
	ad_banner3_show(7, "显示广告位3(天气首页底部的banner)", 0),
	/**
	 * Derived index 4008 for the third slot's click tag.
	 */
	ad_banner3_click(8, "点击广告位3", 0),
	/**
	 * Derived index 4009.
	 */
	ad_banner3_close(9, "关闭广告位3", 0),
	// 预报详情的banner
	ad_detail_banner_show(10, "预报详情广告位展示", 0),
	/**
	 * Derived index 4011, the forecast-detail slot continuing after the third banner's 9.
	 */
	ad_detail_banner_click(11, "预报详情广告位点击", 0),
	/**
	 * Derived index 4012; the next ad_ number in use after this is 13.
	 */
	ad_detail_banner_close(12, "预报详情广告位关闭", 0),

	// 空指的更多
	ad_aqi_more_click(13, "空指页面more广告点击", 0),
	// Avatar广告点击
	ad_avatar_url_click(14, "Avatar广告点击", 0),
	// 指数广告点击
	ad_index_click(15, "指数广告点击", 0),

	// 开机splash
	ad_splash(16, "splah广告展示", 0),
	// 时景banner点击
	ad_liveview_banner_click(17, "时景banner广告点击", 0),
	// 淘宝入口点击
	ad_taobao_click(18, "淘宝入口点击", 0),
	
	// 我
	// 点击我中商城
	me_mall(1, "墨迹商城入口点击", 0),
	// 我的商城
	me_mall_my(2, "进入我的商城", 0),
	// 精品App
	me_app(3, "精品app", 0),
	// 点击我中空气果
	me_airnut(4, "我的空气果点击", 0),
	// 点击“我”
	me_click(5, "点击“我”", 0),
	// 点击账号管理
	me_profile_click(6, "“我”账号管理", 0),
	// 点击账号管理用户信息
	me_account_info(7, "“我”账号管理用户信息", 0),
	// 点击账号管理头像信息
	me_account_head(8, "“我”账号管理修改头像", 0),
	// 点击账号管理昵称
	me_account_name(9, "“我”账号管理修改昵称", 0),
	// 点击账号管理电话号码
	me_account_phone(10, "“我”账号管理修改绑定手机号", 0),
	// 点击账号管理变更密码
	me_account_changepsd(11, "“我”账号管理修改密码", 0),
	// 点击账号管理退出登录
	me_account_exit(12, "“我”账号管理退出登录", 0),
	// 点击消息
	me_msg(13, "“我”消息", 0),
	// 点击我的时景
	me_myliveview(14, "“我”进入时景个人主页", 0),
	// 点击我关注
	me_follow(15, "“我”点击“关注”", 0),
	// 点击我粉丝
	me_fans(16, "“我”点击“粉丝”", 0),
	// 点击好友动态
	me_friends(17, "“我”点击好友动态", 0),
	// 点击皮肤小铺
	me_skin(18, "“我”点击皮肤小铺", 0),
	// 点击穿衣助手
	me_avatar(19, "“我”点击穿衣助手", 0),
	// 点击分享账号
	me_shareaccount(20, "“我”点击分享账号", 0),
	// 点击设置
	me_set(21, "“我”设置", 0),
	// 未登录点击消息
	me_msg_notland(22, "“我”消息-未登陆", 0),

	
	// 设置
	// 消息通知
	set_message(1, "设置消息通知", 0),
	// 语音闹钟
	set_alarm(2, "设置语音闹钟", 0),
	// 天气预警提示
	set_message_alert(3, "消息通知_预警推送开关(开/关)", 0),
	// 空气污染提示
	set_message_air(4, "消息通知_空气污染提示(开/关)", 0),
	// 评论
	set_message_comment(5, "消息通知_评论(开/关)", 0),
	// 免打扰模式
	set_message_dnd(6, "消息通知夜间免打扰模式(开/关)", 0),
	// 好友动态提示
	set_message_friends(7, "消息通知好友动态(开/关)", 0),
	// 异常天气提醒
	set_weather(8, "异常天气提醒", 0),
	// 点击动画
	set_animation(9, "背景动画开关(开/关)", 0),
	// 点击预览
	set_bgpreview(10, "个人主页设置背景预览", 0),
	// 背景左滑
	set_bg_left(11, "背景预览左滑", 0),
	// 背景右滑
	set_bg_right(12, "背景预览右滑", 0),
	// 清除缓存
	set_clear_cache(13, "设置中清除缓存", 0),
	// 给好评
	set_praise(14, "设置中给好评", 0),
	// 反馈意见
	set_feedback(15, "设置中反馈意见", 0),
	// 关于我们
	set_aboutus(16, "设置中关于我们", 0),
	// 检测新版本
	set_check(17, "设置中检查新版本", 0),
	// 使用教程
	set_course(18, "设置中使用教程", 0),
	// 语音设置
	set_voice(19, "设置语音", 0),
	// 意见发送成功数
	set_feedback_send(20, "意见发送成功数", 0),
	// 未登录的小墨消息点击数
	set_feedback_send_succeed(21, "未登录的小墨消息点击数", 0),
	// 通知栏字体颜色选择
	set_notify_text_color(22, "通知栏字体颜色选择", 0),
	// 通知栏背景色选择
	set_notify_back_color(23, "通知栏背景颜色选择", 0),

	// 点击显示语言设置
	set_language(24, "点击显示语言设置", 0),
	// 点击语音播报语言设置
	set_voice_play_language(25, "点击语音播报语言设置", 0),
	// 点击单位设置
	set_unit(26, "点击单位设置", 0),
	// 点击温度单位
	set_unit_temperature(27, "点击温度设置", 0),
	// 点击风速单位
	set_unit_windspeed(28, "点击风速设置", 0),
	// 点击压力单位
	set_unit_pressure(29, "点击气压设置", 0),
	// 点击单位默认
	set_unit_default(30, "单位随语言设置", 0),
	// 显示语言设置结果
	set_language_result(31, "显示语言设置结果", 0),
	// 语音播报语言设置结果
	set_voice_play_language_result(32, "语音播报语言设置结果", 0),
	// 点击单位
	set_unit_click(33, "点击单位设置项", 0),
	// GPS定位设置开关
	set_gps(34, "GPS定位设置开关", 0),
	
	//空气果 
	//取消关注空气果
	airnut_unfollow(1, "取消关注空气果", 0),
	//关注空气果
	airnut_follow(2, "关注空气果", 0),
	//空气果语音播报
	airnut_voice_play(3, "空气果语音播报", 0),
	//评论空气果
	airnut_comment(4, "评论空气果", 0),
	//回复空气果评论
	airnut_reply(5, "回复空气果评论", 0),
	//删除空气果评论	
	airnut_delete(6, "删除空气果评论", 0),
	//更改空气果名称
	airnut_change_name(7, "修改空气果名称", 0),
	//空气果开始检测
	airnut_detection(8, "空气果开始检测", 0),
	//搜索空气果
	airnut_search(9, "搜索空气果", 0),
	//开始激活空气果
	airnut_active(10, "开始激活空气果", 0),
	//空气果激活成功
	airnut_activate(11, "空气果激活成功", 0),
	//空气果设置界面点击次数
	airnut_set(12, "空气果设置", 0),
	//从名片关注空气果
	airnut_follow_from_card(13, "从名片关注空气果", 0),
	//“查看历史”点击次数
	airnut_history_click(14, "点击空气果检测历史", 0),
	//空气果站点首页刷新数据
	airnut_update_home(15, "空气果站点首页刷新数据", 0),
	//空气果检测事件页面
	airnut_event(16, "空气果检测事件页面", 0),
	//空气果播报音量测试
	airnut_testvoicelevel(17, "空气果播报音量测试", 0),
	//空气果播报音量设置保存
	airnut_savevoicelevel(18, "空气果播报音量设置保存", 0),
	//空气果更换空气果
	airnut_change(19, "空气果更换空气果", 0),
	//空气果更换空气果开始激活
	airnut_change_start(20, "空气果更换空气果开始激活", 0),
	//空气果检测时间设置保存
	airnut_save_detect_time(21, "空气果检测时间设置保存", 0),
	//空气果设置站长宣言
	airnut_change_declaration(22, "空气果设置站长宣言", 0),
	//我的时景进入空气果
	airnut_from_homepage(23, "我的时景进入空气果", 0),
	//空气果扫一扫
	airnut_scan_qrcode(24, "空气果扫一扫", 0),
	//进入空气果名片页
	airnut_card(25, "进入空气果名片页,0-附近列表；1-关注排行；2-搜索列表；3-扫描二维码", 0),
	//空气果访问权限保存,1-所有人可见；2-申请后可见；3-所有人不可见
	airnut_save_permission(27, "空气果访问权限保存,1-所有人可见；2-申请后可见；3-所有人不可见", 0),
	//空气果回复删除
	airnut_delete_message(28, "空气果回复删除", 0),
	//空气果禁言列表删除
	airnut_delete_limitation(29, "空气果禁言列表删除", 0),
	
	//皮肤小铺
	//在线展示
	skin_online_show(1, "皮肤小铺在线展示", 0),
	//在线点击
	skin_online_click(2, "皮肤小铺在线点击", 0),
	//在线上滑
	skin_online_slide(3, "皮肤小铺在线上滑", 0),
	//本地展示
	skin_local_show(4, "皮肤小铺本地展示", 0),
	//本地点击
	skin_local_click(5, "皮肤小铺本地点击", 0),
	//发现展示
	skin_discover_show(6, "皮肤小铺发现展示", 0),
	//发现点击
	skin_discover_click(7, "皮肤小铺发现点击", 0),
	//在线活动点击
	skin_online_subject(8, "皮肤小铺在线活动点击", 0),
	//在线热门点击
	skin_onlin_hot(9, "皮肤小铺在线热门排行点击", 0),
	//付费排行展示
	skin_online_hot_charge_show(10, "皮肤小铺付费排行展示", 0),
	//付费排行进入单页
	skin_online_hot_charge_detail(11, "皮肤小铺付费排行进入单页", 0),
	//付费上滑次数
	skin_online_hot_charge_slide(12, "皮肤小铺付费上滑次数", 0),
	//免费排行展示
	skin_online_hot_free_show(13, "皮肤小铺免费排行展示", 0),
	//免费排行进入单页
	skin_online_hot_free_detail(14, "皮肤小铺免费排行进入单页", 0),
	//免费上滑次数
	skin_online_hot_free_slide(15, "皮肤小铺免费上滑次数", 0),
	
	//皮肤应用
	skin_apply(16, "皮肤应用", 0),
	//在线皮肤下载
	skin_online_download(17, "在线皮肤下载", 0),
	//皮肤单页下载
	skin_detail_download(18, "皮肤单页下载", 0),
	//皮肤小铺搜索按钮点击
	skin_discover_search(19, "皮肤小铺搜索按钮点击", 0),
	//皮肤小铺设置
	skin_set(20, "皮肤小铺设置", 0),
	//皮肤小铺动态效果
	skin_set_animation(21, "皮肤小铺动态效果", 0),
	//皮肤小铺恢复默认设置
	skin_set_reset(22, "皮肤小铺恢复默认设置", 0),
	//皮肤小铺更多
	skin_more(23, "皮肤小铺更多", 0),
	//皮肤小铺墨币中心
	skin_more_mobi(24, "皮肤小铺墨币中心", 0),
	//皮肤小铺新手宝典
	skin_more_new(25, "皮肤小铺新手宝典", 0),
	//皮肤小铺帮助
	skin_more_help(26, "皮肤小铺帮助", 0),
	
	//皮肤插件弹出AlertDialog
	skin_alert_show(36, "弹出Alert出现次数", 0),
	/**
	 * skin_ is CATEGORY ordinal 8, so this derives 8000 plus 37, giving 8037; numbers 27 to 35 are
	 * unused in this band.
	 */
	skin_alert_more(37, "Alert中点击 查看解决方案", 0),
	/**
	 * Derived index 8038, the highest in the skin_ band.
	 */
	skin_solve_show(38, "插件停滞解决方案展示次数", 0),
	

	// Push
	// 普通推送
	push_got(1, "推送到达", 0),
	/**
	 * push_ is ordinal 9, so this derives 9002.
	 */
	push_notify(2, "推送弹出通知", 0),
	/**
	 * Derived index 9003.
	 */
	push_open(3, "推送点开", 0),
	/**
	 * Derived index 9004, ending the ordinary push group; the ixt group continues from 5 in the
	 * same band rather than restarting at 1.
	 */
	push_ignor(4, "收到无效推送", 0),
	// 爱心推推送
	push_ixt_got(5, "爱心推推送到达", 0),
	/**
	 * Derived index 9006; it shares the push_ prefix, so it must not reuse numbers 1 to 4 of the
	 * ordinary push tags.
	 */
	push_ixt_notify(6, "爱心推推送弹出通知", 0),
	/**
	 * Derived index 9007.
	 */
	push_ixt_open(7, "爱心推推送点开", 0),
	/**
	 * Derived index 9008.
	 */
	push_ixt_ignor(8, "爱心推收到无效推送", 0),

	// 预警推送加载H5页面
	push_alert_loading(9, "获取预警推送内容", 0),
	// 推送H5内容停留时间
	push_staytime(10, "推送H5内容停留时间", 0),
	
	// 消息通知
	// 墨迹公告
	msg_mo_click(1, "消息通知墨迹公告", 0),
	// 时景评论消息
	msg_liveview_click(2, "消息通知时景评论消息", 0),
	// 赞
	msg_like_click(3, "消息通知赞", 0),
	// 空指回复消息
	msg_aqi_click(4, "消息通知空指回复消息", 0),
	// 空气果消息
	msg_airnut_click(5, "消息通知空气果消息", 0),
	// 消息中图片点击
	msg_image_click(6, "点击消息中的图片", 0),
	// 回复消息
	msg_reply(7, "回复消息", 0),
	// 点击菜单项回复
	msg_pop_reply(8, "点击菜单项回复", 0),
	
	//穿衣助手
	avatar_show(1, "穿衣助手展示", 0),
	/**
	 * avatar_ is ordinal 11, so this derives 11000 plus 2, giving 11002.
	 */
	avatar_click(2, "穿衣助手点击", 0),
	/**
	 * Derived index 11003.
	 */
	avatar_words_show(3, "穿衣助手三句话展示", 0),
	/**
	 * Derived index 11004.
	 */
	avatar_download(4, "穿衣助手点击下载", 0),
	/**
	 * Derived index 11005.
	 */
	avatar_select(5, "穿衣助手点击应用", 0),
	/**
	 * Derived index 11006.
	 */
	avatar_switch(6, "穿衣助手开关", 0),
	/**
	 * Derived index 11007.
	 */
	avatar_use_scale(7, "穿衣助手使用比率", 0),
	/**
	 * Derived index 11008.
	 */
	avatar_download_succeed(8, "穿衣助手下载成功", 0),
	/**
	 * Derived index 11009.
	 */
	avatar_download_fail(9, "穿衣助手下载失败", 0),
	/**
	 * Derived index 11010, the last avatar_ number.
	 */
	avatar_download_cancel(10, "穿衣助手下载取消", 0),

	
	//评论
	comment_btn(1, "点击评论button", 0),
	/**
	 * comment_ is ordinal 12, so this derives 12002.
	 */
	comment_input(2, "点击评论输入框", 0),
	/**
	 * Derived index 12003.
	 */
	comment_emotion(3, "评论点击表情button", 0),
	/**
	 * Derived index 12004.
	 */
	comment_send(4, "评论点击发送button", 0),
	/**
	 * Derived index 12005.
	 */
	comment_succeed(5, "评论成功", 0),
	/**
	 * Derived index 12006.
	 */
	comment_fail(6, "评论失败", 0),


	//分享
	share_show(1, "分享平台展示", 0),
	//点击分享目标
	share_click(2, "点击一个分享目标", 0),
	//分享qq
	share_qq(3, "分享到qq", 0),
	//分享微信
	share_wx(4, "分享到微信", 0),
	//分享微信朋友圈
	share_wx_timeline(5, "分享到微信朋友圈", 0),
	//分享腾讯微博
	share_tencent(6, "分享到腾讯微博", 0),
	//分享短信
	share_sms(7, "分享到短信", 0),
	//分享新浪微博
	share_sina(8, "分享到新浪微博", 0),
	//分享到更多
	share_more(9, "分享到更多", 0),
	//分享账号绑定
	share_account_sina(10, "分享账号绑定新浪微博", 0),
	/**
	 * share_ is ordinal 13, so this derives 13000 plus 11, giving 13011.
	 */
	share_account_qq(11, "分享账号绑定QQ", 0),
	//指数页面点击分享
	share_index_click(12, "点击指数分享", 0),

	//城市管理
	city_edit_click(1, "城市管理点击编辑按钮", 0),
	//城市管理添加城市
	city_add(2, "城市管理添加城市", 0),
	//城市管理添加空气果
	city_add_airnut_click(3, "城市管理添加空气果", 0),
	//城市管理删除城市
	city_delete(4, "城市管理删除城市", 0),
	//城市管理排序
	city_order(5, "城市管理城市排序", 0),
	//添加自动定位城市
	city_add_locate(6, "添加自动定位城市", 0),
	//长按城市
	city_hold(7, "长按某个城市", 0),
	
	//空气污染指数
	aqi_comment_success(1, "空指评论成功", 0),
	/**
	 * aqi_ is the last category, ordinal 15, so this derives 15002.
	 */
	aqi_comment(2, "空指评论", 0),
	/**
	 * Derived index 15003.
	 */
	aqi_detail(3, "空指进入环保局", 0),
	/**
	 * Derived index 15004.
	 */
	aqi_rank(4, "空指排行榜", 0),
	/**
	 * Derived index 15005.
	 */
	aqi_rank_slide(5, "空指滑动排行榜", 0),
	/**
	 * Derived index 15006.
	 */
	aqi_rank_switch_click(6, "空指排行榜切换顺序", 0),
	/**
	 * Derived index 15007, the highest index any constant here produces.
	 */
	aqi_trend_slide(7, "空指趋势曲线滑动", 0)
	;

	/**
	 * tag分类
	 * 
	 * 由tag名中第一个"_"之前的部分（含"_"）决定，命名规则：模块名_执行动作
	 * 
	 */
	private enum CATEGORY{
		/**
		 * Fallback category at ordinal 0, base 0; it takes every tag whose prefix is not listed
		 * below, so notification_resident_click gives 1 and widget_alert_detail gives 14, and
		 * those numbers must stay distinct across all such prefixes.
		 */
		other_,
		/**
		 * Ordinal 1, base 1000, so page_main with number 89 derives 1089.
		 */
		page_,
		/**
		 * Ordinal 2, base 2000; each constant's position in this list sets its band, so inserting
		 * or reordering entries shifts every later band and changes the indexes already in use.
		 */
		weather_,
		liveview_,
		ad_,
		me_,
		set_,
		airnut_,
		skin_,
		/**
		 * Ordinal 9, base 9000; constant names must match the tag prefix plus the separator
		 * exactly, since getCategory looks them up with valueOf.
		 */
		push_, 
		msg_,
		avatar_,
		comment_,
		share_,
		city_,
		/**
		 * Ordinal 15, base 15000; a new category appended after this one leaves every existing
		 * derived index unchanged.
		 */
		aqi_;
		
		/**
		 * Returns the first index of this category's band, which getIndex adds to the tag's own
		 * number.
		 */
		public int getBaseIndex(){
			// For example, skin_ has ordinal 8, so its base is 8 times 1000, giving 8000.
			return this.ordinal() * CATEGORY_INDEX_INTERVAL;
		}
	}
	
	/** 分隔符. */
	public static final String DIV = "_";
	/**
	 * Width of each category band; a tag's own number must stay below it, because page_ with
	 * number 1000 would derive 2000 and land in the weather_ band, where it can collide with
	 * weather_ tags.
	 */
	public static final int CATEGORY_INDEX_INTERVAL = 1000;
	/**
	 * Holds the page module name without the trailing separator, unlike the CATEGORY constant
	 * page_.
	 */
	public static final String PAGE_PREFIX = "page";

	/** tag序号. */
	private int mIndex;
	/** tag统计类型. */
	private int mType;
	/** tag描述. */
	private String mTagDescription;

	/**
	 * <默认构造器>.
	 * 
	 * @param index
	 *            tag序号
	 * @param description
	 *            tag描述
	 * @param type
	 *            tag统计类型
	 */
	private STAT_TAG(int index, String description, int type) {
		// Keeps the raw per-category number; the category base is added only when getIndex is
		// called.
		mIndex = index;
		// Stored as given; in this enum it is 1 for page_ tags and 0 for the rest.
		mType = type;
		mTagDescription = description;
	}

	/**
	 * 获取tag描述.
	 * @return 描述
	 */
	public String getTagDescription() {
		// Returns the description exactly as written in the constant, with no category or index
		// added.
		return mTagDescription;
	}

	/**
	 * 获取tag序号.
	 * @return 序号
	 */
	public int getIndex() {
		// Recomputes the category on each call. For weather_forcast_detail, the prefix gives
		// weather_ with base 2000, so the result is 2000 plus 4, which is 2004. For widget_open,
		// the prefix falls back to other_, so the result is 0 plus 4, which is 4.
		return getCategory().getBaseIndex() + mIndex;
	}
	
    /**
     * Derives the category purely from this constant's name, with no cached result; renaming a
     * constant changes its category.
     */
    private CATEGORY getCategory() {
    	// Starts as null but is always replaced below, either by the lookup or by the other_
    	// fallback.
    	CATEGORY category = null;
        // name() returns the declared identifier, so the result follows the constant name, not the
        // description.
        String tagName = this.name();
        // Every constant here contains an underscore, so this branch decides none of them; a
        // prefix that is not a category falls to the catch below instead.
        if (Util.isEmpty(tagName) || !tagName.contains("_")) {
            return CATEGORY.other_;
        }

        // Keeps the text before the first underscore and appends DIV, so airnut_follow_from_card
        // becomes airnut_; this relies on DIV being the same underscore searched for here.
        tagName = tagName.substring(0, tagName.indexOf("_")) + DIV;
        // Enum.valueOf throws IllegalArgumentException when no constant has the given name.
        try {
            // Succeeds only when the prefix plus separator exactly names a CATEGORY constant, case
            // included.
            category = CATEGORY.valueOf(tagName);
        } catch (Exception e) { 
            // Reached for prefixes such as appstore_, splash_ or wallpaper_, which therefore all
            // share base 0.
            category = CATEGORY.other_;
        }
        // Never null at this point, because both the lookup and the catch assign a constant.
        return category;
    }

	/**
	 * 根据tag name获取tag.
	 * @param tagName tag name
	 * @return tag
	 */
	public static STAT_TAG getStatTagByName(String tagName) {
		// Stays null when the lookup fails, so callers must handle a null result.
		STAT_TAG tag = null;
		// Enum.valueOf throws IllegalArgumentException for an unknown name and
		// NullPointerException for a null name; both are caught below.
		try {
			// Matches the declared constant name, not the description or the numeric index, so
			// "page_main" resolves but "1089" does not.
			tag = STAT_TAG.valueOf(tagName);
		} catch (Exception e) {
		}
		// Returns null for a null name, an unknown name or a name with different case.
		return tag;
	}

	/**
	 * 判断index是否有重复.
	 */
	public static void checkIndexDuplicate() {
		// Holds the derived indexes, not the raw numbers, so equal raw numbers in different
		// categories, such as page_main and weather_aqi, do not conflict.
		Set<Integer> indexSet = new HashSet<Integer>();
		// Visits constants in declaration order, so when two collide, the later-declared one is
		// the one reported.
		for (STAT_TAG tag : STAT_TAG.values()) {
			// Set.add returns false when the value is already present, which flags the second and
			// later occurrences of an index.
			boolean wasNotAdded = !indexSet.add(tag.getIndex());
			// Only reports collisions, and only when logging is enabled; it neither throws nor
			// changes any tag, so with logging off a duplicate passes silently.
			if (wasNotAdded && MojiLog.isEnabled()) {
				// The message shows the raw per-category number, not the derived index, together
				// with the constant name of the later tag.
				MojiLog.e(STAT_TAG.class.getSimpleName(),
						"ERROR! Duplicate STAT_TAG Index: " + tag.mIndex + "with name:" + tag.name());
			}
		}
	}

}
