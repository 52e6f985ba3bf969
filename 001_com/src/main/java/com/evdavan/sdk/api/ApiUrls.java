/*
 * Builds the web addresses the SDK calls: fixed endpoint strings under the user and BBS hosts,
 * plus methods that assemble OAuth authorize URLs for Weibo and QQ and a moauth page on the user
 * host. Each OAuth builder appends fixed query parameters, then a redirect_uri. That redirect_uri
 * is a host callback URL carrying a state string for login, account completion or binding,
 * URL-encoded as one value. The methods share no mutable state and can be called in any order;
 * only the static fields depend on class initialization order.
 */
package com.evdavan.sdk.api;

import com.evdavan.sdk.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiUrls {

	private static final String TAG = ApiUrls.class.getSimpleName();

	/**
	 * This is not final, so the URL constants below are computed once at class initialization from
	 * whatever value it holds then. Reassigning it later leaves those constants unchanged.
	 */
	protected static String userHost = "http://user.sdkportal.example";
	// BBS的主机URL
	public static String bbsHost = "http://bbs.sdkportal.example";

	/**
	 * Built from bbsHost, not userHost, at class initialization, so later changes to bbsHost do
	 * not reach this value.
	 */
	protected static final String evdavanApiUrl = bbsHost + "/api/sdk/index.php";

	/** 获取用户信息 */
	protected static final String userInfoUrl = userHost + "/m/api/getUserInfo";

	/** 获取用户账单信息 */
	protected static final String userBillInfoUrl = userHost + "/m/api/getUserBillInfo";

	/** SDK校验 */
	protected static final String sdkValidateUrl = userHost + "/m/api/sdkValidate";

	/** 获取系统提醒 */
	protected static final String remindUrl = userHost + "/m/api/remind";

	/** 修改个人头像 */
	protected static final String uploadHeadImgUrl = userHost + "/m/api/uploadHeadImg";

	/** 修改密码API */
	protected static final String updatePwdUrl = userHost + "/m/api/updatePwd";

	/** 修改用户昵称API */
	protected static final String changeNickNameUrl = userHost + "/m/api/changeNickName";

	/** 发送验证码API */
	protected static final String sendPhoneCaptchaUrl = userHost + "/m/api/sendPhoneCaptcha";

	/** 短信验证码验证API */
	protected static final String checkPhoneCaptchaUrl = userHost + "/m/api/checkPhoneCaptcha";

	/** 邮箱验证(登陆后验证邮箱) */
	protected static final String checkEmailCaptchaUrl = userHost + "/m/api/checkEmailCaptcha";

	/** 发送邮箱验证(登陆后发送验证邮件) */
	protected static final String sendEmailCaptchaUrl = userHost + "/m/api/sendEmailCaptcha";

	/** 保密方式登陆 */
	protected static final String secureLoginUrl = userHost + "/m/api/secureLogin";

	/** 激活游戏 **/
	protected static final String activeGameUrl = userHost + "/m/api/activeGame";

	/** 请求数据补全接口 **/
	protected static final String completeUserInfoUrl = userHost + "/m/api/completeUserInfo";

	/** 游客登陆API **/
	protected static final String tempLoginUrl = userHost + "/m/api/tempLogin";

	/** 注册接口 **/
	protected static final String registerUrl = userHost + "/m/api/register";

	/** 短信验证Page **/
	protected static final String checkPhoneCaptchaPageUrl = userHost + "/m/checkPhoneCaptcha";

	/** 找回密码Page **/
	protected static final String sendPhoneCaptchaFindPwdUrl = userHost + "/m/sendPhoneCaptchaFindPwd";

	/** 手机找回密码 **/
	protected static final String updatePwdByPhoneUrl = userHost + "/m/api/updatePwdByPhone";

	/** 邮箱找回密码 **/
	protected static final String updatePwdByEmailUrl = userHost + "/m/api/updatePwdByEmail";

	/** 邮箱认证(没有登陆的情况下发送验证邮件) */
	protected static final String sendEmailCaptchaWithOutLoginUrl = userHost + "/m/api/sendEmailCaptchaWithOutLogin";
	
	/** 邮箱认证(没有登陆的情况下验证验证邮件) */
	protected static final String checkEmailCaptchaWithOutLoginUrl = userHost + "/m/api/checkEmailCaptchaWithOutLogin";

	/** 检查手机号 **/
	protected static final String checkPhoneUrl = userHost + "/checkPhone";

	/** 检查用户名 **/
	protected static final String checkUsernameUrl = userHost + "/m/checkUsername";

	/** 查询用户绑定信息 **/
	protected static final String queryBindRelationUrl = userHost + "/queryBindRelation";

	/** 解除绑定 **/
	protected static final String unBindRelationUrl = userHost + "/unBindRelation";

	/** 分享动态到sina */
	protected static final String addTForSinaUrl = userHost + "/addTForSina";

	/** 分享动态到tencent */
	protected static final String addShareForQQUrl = userHost + "/addShareForQQ";

	/** 分享动态到tencent */
	protected static final String addTForQQUrl = userHost + "/addTForQQ";

	/** 绑定用户设置新密码 */
	protected static final String createNewPasswordUrl = userHost + "/m/api/createNewPassword";

	/** 新用户判断 */
	protected static final String isNewAppUserUrl = userHost + "/m/api/isNewAppUser";

	/** 绑定CDKEY */
	protected static final String bindPromotionCodeUrl = userHost + "/m/api/bindPromotionCode";

	/** 我的消息 */
	protected static final String getAllMsgUrl = userHost + "/m/msg/getAllMsg";
	
	/** 最新消息 */
	protected static final String getLatestMsgUrl = userHost + "/m/msg/getLatestMsg";

	/** 礼品中心 */
	protected static final String getLtGiftPageUrl = userHost + "/getLtGiftPage";

	// Sina第三方登录URL
	public static String getSinaLoginUrl(int appId, int channelId) {
		StringBuilder sb = new StringBuilder();
		sb.append("https://api.weibo.com");
		sb.append("/oauth2/authorize?");
		sb.append("client_id=YOUR_WEIBO_APP_ID");
		sb.append("&forcelogin=true");
		sb.append("&display=mobile");
		sb.append("&response_type=code");
		sb.append("&redirect_uri=");
		// Example: appId 5 and channelId 2 give the callback
		// ...weiboLogin?location=MSDK:APPID:5:2. URLEncoder turns that into
		// http%3A%2F%2Fuser.sdkportal.example%2FweiboLogin%3Flocation%3DMSDK%3AAPPID%3A5%3A2, so
		// the provider reads it as one redirect_uri value.
		try {
			sb.append(URLEncoder.encode(
                    String.format("http://user.sdkportal.example/weiboLogin?location=MSDK:APPID:%d:%d",
					appId, channelId), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run; if it did, the URL would end with an empty redirect_uri.
			Logger.error(TAG, "getSinaLoginUrl " + e.getMessage());
		}
		return sb.toString();
	}

	public static String getSinaSetAccountUrl(int userId, String token,int type, int appId) {
		StringBuilder sb = new StringBuilder();
		sb.append("https://api.weibo.com");
		sb.append("/oauth2/authorize?");
		sb.append("client_id=YOUR_WEIBO_APP_ID");
		sb.append("&forcelogin=true");
		sb.append("&display=mobile");
		sb.append("&response_type=code");
		sb.append("&redirect_uri=");
		try {
			// The state puts type before token, unlike the parameter order: userId 7, token ab,
			// type 1 and appId 3 give COMPLETE,7,1,ab,3,CHOOSE, with the commas encoded as %2C.
			sb.append(URLEncoder.encode(
                    String.format("http://user.sdkportal.example/weiboLogin?location=COMPLETE,%d,%d,%s,%d,CHOOSE", userId,
					type, token, appId), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			Logger.error(TAG, "getSinaSetAccountUrl " + e.getMessage());
		}
		return sb.toString();
	}

	// tencent第三方登录URL
	public static String getTencentLoginUrl(int appId, int channelId) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://openapi.qzone.qq.com");
		sb.append("/oauth/show?");
		sb.append("which=Login");
		sb.append("&display=mobile");
		sb.append("&response_type=code");
		sb.append("&client_id=YOUR_QQ_APP_ID");
		sb.append("&redirect_uri=");
		// QQ's callback carries the state right after the question mark with no location= key,
		// unlike the Weibo builders.
		try {
			sb.append(URLEncoder.encode(
                    String.format("http://user.sdkportal.example/qqLogin?MSDK:APPID:%d:%d",
					appId, channelId), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			Logger.error(TAG, "getTencentLoginUrl " + e.getMessage());
		}
		// Appended after the encoded redirect, so scope is a separate top-level parameter and its
		// commas stay unencoded.
		sb.append("&scope=get_user_info,list_album,upload_pic,add_weibo,add_t,add_pic_t,add_share");
		return sb.toString();
	}

	public static String getQQSetAccountUrl(int userId, String token,int type, int appId) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://openapi.qzone.qq.com");
		sb.append("/oauth/show?");
		sb.append("which=Login");
		sb.append("&display=mobile");
		sb.append("&response_type=code");
		sb.append("&client_id=YOUR_QQ_APP_ID");
		sb.append("&redirect_uri=");
		try {
			// Same COMPLETE layout as the Weibo variant, with type before token; the token is
			// encoded only as part of the whole callback.
			sb.append(URLEncoder.encode(
                    String.format("http://user.sdkportal.example/qqLogin?COMPLETE,%d,%d,%s,%d,CHOOSE", userId, type,
					token, appId), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			Logger.error(TAG, "getQQSetAccountUrl " + e.getMessage());
		}
		sb.append("&scope=get_user_info,list_album,upload_pic,add_weibo,add_t,add_pic_t,add_share");
		return sb.toString();
	}

	public static String getMoauthUrl(int appId, int channelId) {
		// The target is a page on the user host rather than an external provider, so nothing is
		// encoded; both ids are plain integers.
		return String.format("http://user.sdkportal.example/moauth?appId=%d&channelId=%d", appId, channelId);
	}

	public static String getMoauthChooseUrl(int userId, String token, int appId, int channelId) {
		// Arguments are reordered for the format string: userId 7, token ab, appId 3 and channelId
		// 2 give ?appId=3&channelId=2&userId=7&token=ab&isChoose=true. The token is inserted as
		// given, and a null token prints as null.
		return String.format("http://user.sdkportal.example/moauth?appId=%d&channelId=%d&userId=%d&token=%s&isChoose=true",
				appId, channelId, userId, token);
	}

	public static String getSinaBindUrl(int userId, String token, int type, int appId) {
		StringBuilder sb = new StringBuilder();
		sb.append("https://api.weibo.com");
		sb.append("/oauth2/authorize?");
		sb.append("client_id=YOUR_WEIBO_APP_ID");
		sb.append("&forcelogin=true");
		sb.append("&display=mobile");
		sb.append("&response_type=code");
		sb.append("&redirect_uri=");
		try {
			// The BIND state has no trailing CHOOSE marker, which sets it apart from the COMPLETE
			// state built by getSinaSetAccountUrl.
			sb.append(URLEncoder.encode(
                    String.format("http://user.sdkportal.example/weiboLogin?location=BIND,%d,%d,%s,%d", userId, type, token,
					appId), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			Logger.error(TAG, "getSinaBindUrl " + e.getMessage());
		}
		return sb.toString();
	}

	public static String getQzoneBindUrl(int userId, String token, int type, int appId) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://openapi.qzone.qq.com");
		sb.append("/oauth/show?");
		sb.append("which=Login");
		sb.append("&display=mobile");
		sb.append("&response_type=code");
		sb.append("&client_id=YOUR_QQ_APP_ID");
		sb.append("&redirect_uri=");
		try {
			// Same BIND layout as getSinaBindUrl, but placed after qqLogin? with no key; the scope
			// parameter follows outside the encoded value.
			sb.append(URLEncoder.encode(
                    String.format("http://user.sdkportal.example/qqLogin?BIND,%d,%d,%s,%d", userId, type, token, appId),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			Logger.error(TAG, "getQzoneBindUrl " + e.getMessage());
		}
		sb.append("&scope=get_user_info,list_album,upload_pic,add_weibo,add_t,add_pic_t,add_share");
		return sb.toString();
	}
}
