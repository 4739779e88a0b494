/*
 * Shared constants: the request URL prefix and suffix, relative endpoint paths, key names,
 * room-count labels and numeric limits. The message interval works out as 2 × 60 × 60 × 1000 =
 * 7,200,000 milliseconds. Every field is public, static and non-final, so any code can reassign it
 * at runtime.
 */
package com.lanravel.android.bean;

public class Config {

	// 发布停止debug;测试使用
	public static boolean debug = false;

	// 请求接口前缀
	public static String url = "http://mapi.service.example/";
	// 后部缀
	public static String suffix = "?demo=1";

	/**
	 * Endpoint paths have no leading slash, and the url prefix already ends with one.
	 */
	public static String bound_list = "orders/bound-list";

	public static String bindable_list = "orders/bindable-list";

	public static String action_ignore = "action/ignore";

	public static String action_bind = "action/bind";

	public static String orders_measured_list = "orders/measured-list";

	public static String users_logout = "users/logout";

	public static String users_login = "users/login";

	public static String users_sms = "users/sms";

	public static String users_register = "users/register";

	public static String orders_construction_list = "orders/construction-list";

	public static String action_fail = "action/fail";

	public static String order_manage_bound_modification_message = "order-manage/bound-modification-message";

	public static String order_manage_bound_modification = "order-manage/bound-modification";

	//获取七牛云图片标记
	public static String users_get_upload_token="users/get-upload-token";
	
	//获取七牛云图片上传成功参数标志
	public static String designer_signin="designer-signin";
	
	//获取七牛云图片地址
	public static String get_signin_image = "get-signin-image";

	//获取跟进失败原因
	public static String measure_fail_reason = "measure/fail/reason";
	
	// 在建工地和已量房标记
	public static String construction_show = "show";

	/**
	 * Holds the same string as construction_show, so the two names refer to one key.
	 */
	public static String measured_show = "show";

	public static String isOpenPopWIndows = "isOpenPopWIndows";

	/** 推送 **/
	public static String geTuiObj = "geTuiObj";

	/**
	 * Each of these strings equals its own field name, except getUserFile, which holds user.
	 */
	public static String forResultString = "forResultString";
	public static String bundle = "bundle";
	public static String items = "items";
	public static String getUserInfo = "getUserInfo";
	public static String getUserName = "getUserName";
	public static String getUserCid = "getUserCid";
	public static String getUserFile = "user";
	public static String webViewUrl = "webViewUrl";
	public static String data = "data";

	public static String is_welcome = "is_welcome";
	
	/**每隔两个小时拉取消息**/
	public static long getMessageTime = 2 * 60 * 60 * 1000;

	
	public static String webViewTitle="webViewTitle";

	/**
	 * Each index equals a room count: index 0 is the unset label and indexes 1 to 6 mean one to
	 * six rooms. A count outside 0 to 6 has no label.
	 */
	public static String roomarr[] = new String[] { "未设定", "1室", "2室", "3室", "4室",
			"5室", "6室" };
	/**
	 * Laid out the same way as roomarr: seven entries, where index 0 is unset and indexes 1 to 6
	 * mean that many living rooms.
	 */
	public static String livingroomarr[] = new String[] { "未设定", "1厅", "2厅", "3厅",
			"4厅", "5厅", "6厅" };
	
	//设定图片压缩后大小
	public static int imageCompressionSizeKb=100;
	
	//距离
	public static int nearDistance =10000;
}
