/*
 * Maps the build's area type, read from a string resource, to per-area settings: display strings,
 * URLs, feature flags, layout ids and drawable resource ids. getCurrentEnum turns the resource
 * string into an AreaTypeEnum once and caches it, and most other methods switch on that cached
 * value, with a default branch for any area without its own case. The drawable getters skip the
 * enum and build a resource name from a prefix plus the raw area string. All of these calls need
 * AppApplication to be initialised before the first one.
 */
package com.selmelia.weike.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.enums.AreaTypeEnum;

import java.util.Date;

public class AreaPackageConfig{
	
	private static final String LOGO_PRE = "icon_";
	
	private static final String NOTIFY_PRE = "notification_";
	
	private static final String MAIN_BG_PRE = "welcome_";
	
	private static final String LOGIN_LOGO_PRE = "logo_login_";
	
	private static final String EMAIL_LOGO_PRE = "logo_email_";
	
	private static final String ABOUT_PRE = "about_";
	
	/**
	 * Null until the first getCurrentEnum call stores the resolved area, then reused for every
	 * later call.
	 */
	private static AreaTypeEnum currentEnum;
	
	/**
	 * Lazily resolves the area from the resource string the first time a non-null result is
	 * available, so later switches cost no resource lookup.
	 */
	public static AreaTypeEnum getCurrentEnum(){
		if(currentEnum == null){
			String areaType = getAreaType();
			currentEnum = AreaTypeEnum.getAreaType(areaType);
			
		}
		return currentEnum;
		
	}
	
	public static String getAreaType() {
		// Goes through the application singleton rather than a passed Context, which is why
		// getCurrentEnum can take no arguments.
		return AppApplication.getApplication().getResources().getString(R.string.areaType);
	}
	
	public static String getDefaultRegion(){
		String region;
		// UCAN yields "ucan" and every other area yields "000000".
		switch (getCurrentEnum()) {
			case UCAN:
				region = "ucan";
				break;
			default:
				region = "000000";
		}
		return region;
	}

	/**
	 * 是否支持注册
	 */
	public static boolean registerControl() {
		// The switch holds only a default branch, so every area currently allows registration.
		AreaTypeEnum type = getCurrentEnum();
		switch (type) {
		default:
			return true;
		}
	}
	
	/**
	 * Only a default branch, so every area returns false.
	 */
	public static boolean findPwdControl() {
		AreaTypeEnum type = getCurrentEnum();
		switch (type) {
		default:
			return false;
		}
	}
	
	/**
	 * Only a default branch, so every area returns false.
	 */
	public static boolean modifyPwdControl() {
		AreaTypeEnum type = getCurrentEnum();
		switch (type) {
		default:
			return false;
		}
	}
	
	/**
	 * 是否允许设置简单密码
	 */
	public static boolean weakenPwdControl() {
		// Only a default branch, so every area returns false.
		switch (getCurrentEnum()) {
		default:
			return false;
		}
	}
	
	
	/**
	 * 获取icon
	 */
	public static int getLogo(Context context){
		// Resolves by name at runtime: an area string "x" looks up drawable "icon_x", and
		// getIdentifier returns 0 when no such drawable exists, so each area needs a matching
		// resource.
		return context.getResources().getIdentifier(LOGO_PRE + getAreaType(), "drawable", context.getPackageName());
	}
	
	public static int getNotificationIcon(Context context){
		return context.getResources().getIdentifier(NOTIFY_PRE + getAreaType(), "drawable", context.getPackageName());
	}
	
	public static String getAppShortName() {
		// The starting value is overwritten by every branch, including default.
		String name = "微课";
		switch (getCurrentEnum()) {
		case BINJIANG:
			name = "微课";
			break;
		case JILIN:
			name = "范例";
			break;
		case XINGHUA:
			name = "样例";
			break;
		case UCAN:
			name = "示例";
			break;
		default:
			name = "微课";
		}
		return name;
	}
	
	public static String getAppGetuiPversion() {
		String first = "1";
		// Falls back to "1" for areas without their own case.
		switch (getCurrentEnum()) {
			case BINJIANG:
				first = "binjiang";
				break;
			
			case JILIN:
				first = "jilin";
				break;
			case XINGHUA:
				first = "xinghua";
				break;
			case UCAN:
				first = "activity";
				break;
			default:
				first = "1";
		}
		return first;
	}
	
	public static boolean isSupportOtherPush(){
		boolean isSupport = true;
		// Only UCAN, WEIKE and BINJIANG support other push channels; any other area gets false.
		switch (getCurrentEnum()) {
			case UCAN:
			case WEIKE:
			case BINJIANG:
				isSupport = true;
				break;
			default:
				isSupport = false;
		}
		return isSupport;
	}
	
	/**
	 * 获取版权
	 */
	public static String getCopyRight(){
		String copyright = "";
		// The year is formatted at call time from the device clock, so the text updates without a
		// rebuild.
		String year = DateUtils.date2String(new Date(), "yyyy");
		switch (getCurrentEnum()) {
			case UCAN:
				copyright = "Copyright© " + year + " Examplesoft.All Rights Reserved.";
				break;
			case XINGHUA:
				copyright = "样例中学版权所有";
				break;
			default:
				copyright = "Copyright© " + year + " Sampletech.All Rights Reserved.";
		}
		
		return copyright;
	}
	
	/**
	 * 拨号
	 */
	public static String getCallPhone(){
		String phone = "";
		switch (getCurrentEnum()) {
			case UCAN:
				phone = "0000-55500001";
				break;
			default:
				phone = "4000-000-000";
		}
		
		return phone;
	}
	
	public static int getMainBackground(Context context){
		// Same name-building lookup as getLogo, with the "welcome_" prefix; returns 0 if the
		// drawable is missing.
		return context.getResources().getIdentifier(MAIN_BG_PRE + getAreaType(), "drawable", context.getPackageName());
	}
	
	public static int getLoginLogo(Context context){
		return context.getResources().getIdentifier(LOGIN_LOGO_PRE + getAreaType(), "drawable", context.getPackageName());
	}
	
	public static int getEmailLogo(Context context){
		return context.getResources().getIdentifier(EMAIL_LOGO_PRE + getAreaType(), "drawable", context.getPackageName());
	}
	
	public static int getAboutLogo(Context context){
		return context.getResources().getIdentifier(ABOUT_PRE + getAreaType(), "drawable", context.getPackageName());
	}
	
	public static String getWeixinAppId(Context context){
		// Read from string resources rather than the area switch, so it varies only with the
		// packaged resources.
		return context.getResources().getString(R.string.wxId);
	}
	
	public static String getQQAppId(Context context){
		return context.getResources().getString(R.string.qqId);
	}

	public static String getStaticDomain() {
		
		String res;
		// JILIN, XINGHUA and the default share one host; only UCAN uses a different one.
		switch (getCurrentEnum()) {
			case JILIN:
				res =  "http://file.sampletech.example";
				break;
			case XINGHUA:
				res =  "http://file.sampletech.example";
				break;
			case UCAN:
				res =  "http://file.examplesoft.example";
				break;
			default:
				res =  "http://file.sampletech.example";
		}
		return res;
	}
	
	public static String getUpdateString() {
		String first = "weike_android";
		switch (getCurrentEnum()) {
			case BINJIANG:
				first = "binjiang_android";
				break;
			case JILIN:
				first = "jilin_android";
				break;
			case XINGHUA:
				first = "xinghua_android";
				break;
			case UCAN:
				first = "ucan_android";
				break;
			default:
				first = "weike_android";
		}
		return first;
	}
	
	/**
	 * UCAN 下替换公开地址的域名
	 */
	public static String changePublicUrl(String contentUrl) {
		// Applies only under UCAN; String.replace swaps every occurrence of the host text, and
		// null or empty input is returned unchanged.
		if (getCurrentEnum() == AreaTypeEnum.UCAN && !TextUtils.isEmpty(contentUrl)) {
			return contentUrl.replace("mp.weike.sampletech.example", "mp.examplesoft.example");
		} else {
			return contentUrl;
		}
	}
	
	public static String getQAUrl(String serverUrl){
		String url = "";
		// BINJIANG and the default append a help path to the caller's serverUrl; the other areas
		// return fixed pages and ignore serverUrl.
		switch (getCurrentEnum()) {
			case BINJIANG:
				url = serverUrl + "/help.htm?mapType=-100&device=1";
				break;
			case JILIN:
				url = "http://file.sampletech.example/weike/help/jilinFrequentQA.html";
				break;
			case XINGHUA:
				url = "http://file.sampletech.example/weike/help/xinghuaFrequentQA.html";
				break;
			case UCAN:
				url = "https://file.examplesoft.example/weike/help/uCanFrequentQA.html";
				break;
			default:
				url = serverUrl + "/help.htm?mapType=-100&device=1";
		}
		return url;
	}
	
	public static String getProtocolUrl() {
		// Each page path is appended to getStaticDomain, so UCAN's protocol page comes from UCAN's
		// own host.
		switch (getCurrentEnum()) {
		case JILIN:
			return getStaticDomain() + "/weike/jilinProtocol.html";
		case XINGHUA:
			return getStaticDomain() + "/weike/xinghuaProtocol.html";
		case UCAN:
			return getStaticDomain() + "/weike/ucanProtocol.html";
		default:
			return getStaticDomain() + "/weike/protocol.html";
		}
	}

	public static boolean isCircleShow() {
		boolean res = true;
		// False only for UCAN.
		switch (getCurrentEnum()) {
			case UCAN:
				res = false;
				break;
			default:
				res = true;
		}
		
		return res;
	}
	
	public static boolean isJilin() {
		boolean res = false;
		switch (getCurrentEnum()) {
			case JILIN:
				res = true;
				break;
			default:
				res = false;
		}
		return res;
	}
	
	public static int getFooterLayout() {
		int resId = R.layout.frame_footer;
		// UCAN gets its own footer layout; every other area uses frame_footer.
		switch (getCurrentEnum()) {
			case UCAN:
				resId = R.layout.frame_footer_ucan;
				break;
			default:
				resId = R.layout.frame_footer;
		}
		return resId;
	}
	
	public static String getTopName(String name) {
		// Under UCAN the caller's name is replaced by the enum's name value; every other area
		// echoes the input.
		switch (getCurrentEnum()) {
			case UCAN:
				name = getCurrentEnum().getNameValue();
				break;
			default:
		}
		
		return name;
	}
	
	public static String[] getHomePageFooterText() {
		String left = "消息";
		String right = "通讯录";
		String center = "我";
		String tag1 = "首页";
		String tag2 = "首页";
		// Only tag1 and tag2 differ by area: both are "首页" for UCAN, and "学习" and "工作" otherwise.
		switch (getCurrentEnum()) {
		case UCAN:
			left = "消息";
			right = "通讯录";
			center = "我";
			tag1 = "首页";
			tag2 = "首页";
			break;
		default:
			left = "消息";
			right = "通讯录";
			center = "我";
			tag1 = "学习";
			tag2 = "工作";
		}
		
		// Callers index by position, in the order left, tag1, right, center, tag2, so reordering
		// this array changes which label lands in which slot.
		return new String[]{
				left, 
				tag1, 
				right, 
				center,
				tag2};
	}
	
	public static String getLoginModel() {
		String defaultModel = "";
		// Only a default branch, so every area gets an empty string.
		switch (getCurrentEnum()) {
			default:
				defaultModel = "";
		}
		return defaultModel;
	}
	
	public static int getUnLoginMapType() {
		int mapType = 100;
		// Each listed area has its own fixed value; unlisted areas get 100.
		switch (getCurrentEnum()) {
			case UCAN:
				mapType = 216;
				break;
			case BINJIANG:
				mapType = 207;
				break;
			case JILIN:
				mapType = 215;
				break;
			case XINGHUA:
				mapType = 225;
				break;
			default:
				mapType = 100;
		}
		return mapType;
	}
}
