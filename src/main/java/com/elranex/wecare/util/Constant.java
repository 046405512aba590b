/*
 * Groups fixed strings and one int for the app: distribution channel values, profile keys, contact
 * and website strings, assessment item keys, and a thumbnail size. The ten item keys are spelled
 * exactly like the fields of Assessment and AssessmentValue.
 */
package com.elranex.wecare.util;

public class Constant {
	
	/*
	 * 不同渠道打包对应渠道安装包的值
	 **/
	public static final String APP_CHANNEL_MAIN = "main"; // 官方渠道
	/**
	 * The channel values are plain lower-case strings, compared as written; a value spelled
	 * differently elsewhere does not match.
	 */
	public static final String APP_CHANNEL_TENCENT = "tencent"; // 应用宝渠道
	public static final String APP_CHANNEL_HUAWEI = "huawei"; // 华为渠道
	public static final String APP_CHANNEL_OPPO = "oppo"; // OPPO渠道
	public static final String APP_CHANNEL_XIAOMI = "xiaomi"; // 小米渠道
	
	
	/*评测String*/
	public static final String NAME = "name";
	public static final String BIRTHDAY = "birthday";
	public static final String GENDER = "gender";
	
	/*几个String*/
	public static final String APP_OFFICIAL_EMAIL = "contact@mail.example";
	public static final String APP_OFFICIAL_WEIBO = "weibo.com/1000000000";
	public static final String APP_OFFICIAL_BLOG = "http://my.oschina.net/u/1000000";
	public static final String APP_OFFICIAL_WEBSITE = "https://github.com/example-dev/OSSLibrary";
	public static final String APP_DEVELOPER_WEBSITE = "https://github.com/example-dev";
	public static final String APP_DOWNLOAD_WEBSITE = "http://files.cnblogs.com/files/example-dev/OSSLibraryDemoApp.apk";
	public static final String UPDATE_LOG_WEBSITE = "github.com/example-dev/Android-OSSLibrary/commits/master";
	public static final String PRIVATE_WEBSITE = "http://app.example/private.html";
	public static final String SERVICES_WEBSITE = "http://app.example/services.html";
	/*评测项*/
	public static final String ACADEMIC_SCORE = "academic_score";
	/**
	 * Each key equals the name of a field in Assessment and AssessmentValue, so rename both sides
	 * together.
	 */
	public static final String CURRENT_ASSETS_SCORE = "current_assets_score";
	public static final String EDUCATION = "education";
	public static final String ENGLISH_LEVEL = "english_level";
	public static final String FINANCIAL_PLAN = "financial_plan";
	public static final String FIXED_ASSETS_SCORE = "fixed_assets_score";
	public static final String SCHEDULE_TIME = "schedule_time";
	public static final String TARGET_COLLEGE_LEVEL = "target_college_level";
	public static final String TARGET_COUNTRY = "target_country";
	public static final String TARGET_MAJOR = "target_major";
	/*修改前评测项*/
	public static final String ACADEMIC_SCORE_COPY = "academic_score_copy";
	/**
	 * The copy keys add a _copy suffix to an item name, so they cannot equal any of the ten item
	 * keys above.
	 */
	public static final String ACHIEVEMENT_SCORE_COPY = "achievement_score_copy";
	
	/**
	 * A plain int with no unit given here. Passed as both height and width to
	 * AppUtil.extractThumbNail with isCrop true, it yields a 150x150 bitmap.
	 */
	public static final int WX_THUMB_SIZE = 150;//微信分享图片大小
}
