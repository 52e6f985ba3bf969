/*
 * Builds, signs and sends the SDK's account, forum, messaging and device-report requests, then
 * turns the response text into result objects. Each public method fills a parameter map and adds
 * auth fields through one helper. It then calls a post overload, which goes through execute:
 * execute wraps the map in an HttpRequest, installs a form encoder and sends it on the shared
 * HttpClient. The response string is handed to JsonParser as a BaseResult, ForumBaseResult,
 * StandardBaseResult or Account, or returned raw. Three schemes produce the "sign" field: an MD5
 * over a fixed format of fields, an MD5 over values sorted by key, and forum calls that sign with
 * the account EvdavanSdkCore reports as current. Every scheme reads one seconds-since-epoch
 * timestamp and uses it for both "t" and the sign.
 */
package com.evdavan.sdk.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.StorageUtils;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AvatarUploadResult;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.bean.Comment;
import com.evdavan.sdk.bean.ForumAccount;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.ForumInformation;
import com.evdavan.sdk.bean.ImageUploadResult;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.MessageList;
import com.evdavan.sdk.bean.PersonCollectionList;
import com.evdavan.sdk.bean.SessionList;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.bean.ThemeDetail;
import com.evdavan.sdk.bean.ThemeList;
import com.evdavan.sdk.bean.ThemeTypeList;
import com.evdavan.sdk.report.DeviceInfo;
import com.evdavan.sdk.report.ReportManager;
import com.evdavan.sdk.util.AccountTypeUtil;
import com.evdavan.sdk.util.CryptoUtils;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.Md5Utils;
import com.evdavan.sdk.util.NetworkChecker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class ApiClient {
    /**
     * Holds the application context rather than the caller's, so the client keeps no reference to
     * an Activity or other short-lived context.
     */
    private Context appContext;
    private HttpClient httpClient;

    /**
     * Both fields are set only for a non-null context; with a null one they stay null and every
     * request method would hit a null httpClient or appContext.
     */
    public ApiClient(Context context) {
        if (context != null) {
            this.appContext = context.getApplicationContext();
            this.httpClient = new HttpClient();
        }
    }

    /**
     * Shared by bindMobileSecure (flag true) and changePasswordOnline (flag false); the flag only
     * changes "bind_flag". The sign from newSignedParams covers user id, app id, token, time and
     * app key, not the number or code. old_mobile_number is added only when the account already
     * has a phone. The account must be non-null because its token is read directly.
     */
    private BaseResult bindMobile(Account account, String str, String str2, boolean z) {
        HashMap newSignedParams = newSignedParams(account);
        newSignedParams.put("access_token", account.getToken());
        newSignedParams.put("user_id", Integer.toString(account.getUserId()));
        newSignedParams.put("mobile_number", str);
        newSignedParams.put("verification_code", str2);
        newSignedParams.put("bind_flag", Boolean.toString(z));
        if (!TextUtils.isEmpty(account.getPhone())) {
            newSignedParams.put("old_mobile_number", account.getPhone());
        }
        return JsonParser.parseBaseResult(post(ApiUrls.checkPhoneCaptchaUrl, newSignedParams, true));
    }

    /**
     * Always sends with request signing off; use postRequest directly to turn it on.
     */
    private BaseResult postSigned(Account account, Map<String, String> map, String str) {
        return postRequest(account, map, str, false);
    }

    /**
     * putAccountSignedParams writes into the caller's map and signs every entry already in it. Any
     * request field must therefore be put before this call, or it is sent but not covered by
     * "sign".
     */
    private BaseResult postRequest(Account account, Map<String, String> map, String str, boolean z) {
        putAccountSignedParams(map, account);
        return JsonParser.parseBaseResult(post(str, map, z));
    }

    /**
     * Sends the file as multipart field "Filedata" with the current account's snake_case signed
     * fields. An empty response returns a fresh empty ForumBaseResult.
     */
    private <T> ForumBaseResult<T> uploadForumFile(String str, Map<String, String> map, String str2, TypeToken<ForumBaseResult<T>> typeToken) {
        ForumBaseResult forumBaseResult = new ForumBaseResult();
        putSignedParams(map);
        String uploadFile = this.httpClient.uploadFile(str, map, "Filedata", str2);
        if (TextUtils.isEmpty(uploadFile)) {
            return forumBaseResult;
        }
        try {
            // The parsed result is assigned before the notice update. If the response has no
            // "content" object, getJSONObject throws and the catch still returns this parsed
            // value, not the empty one.
            forumBaseResult = (ForumBaseResult) JsonParser.fromJson(uploadFile, (TypeToken) typeToken);
            JsonParser.updateMessageNotice(this.appContext, new JSONObject(uploadFile).getJSONObject("content"));
            return forumBaseResult;
        } catch (Exception e) {
            Logger.d("Downloader", "getForumUploadFileResult " + e.getMessage());
            return forumBaseResult;
        }
    }

    /**
     * Adds no auth fields of its own; callers put them in first. An empty response or a parse
     * exception yields a new empty StandardBaseResult instead of null.
     */
    private <T> StandardBaseResult<T> getStandardResult(String str, Map<String, String> map, TypeToken<StandardBaseResult<T>> typeToken) {
        StandardBaseResult standardBaseResult = new StandardBaseResult();
        String post = post(str, map, false);
        if (TextUtils.isEmpty(post)) {
            return standardBaseResult;
        }
        try {
            return (StandardBaseResult) JsonParser.fromJson(post, (TypeToken) typeToken);
        } catch (Exception e) {
            Logger.d("Downloader", "getStandardBaseResult " + e.getMessage());
            return standardBaseResult;
        }
    }

    /**
     * Concatenates user id, app id, token, timestamp and app key with no separators before
     * hashing. For example user 42, app 7, token "abc", time 1000 and key "k" give
     * md5("427abc1000k"). A null token is written as the text "null".
     */
    private static String buildSign(long j, int i, String str, long j2, String str2) {
        return Md5Utils.md5(String.format("%d%d%s%d%s", new Object[]{Long.valueOf(j), Integer.valueOf(i), str, Long.valueOf(j2), str2}));
    }

    /**
     * Combines the given account's id and token with the SDK's app id and app key; callers must
     * pass the same seconds value they put into "t".
     */
    private String computeSign(Account account, long j) {
        return buildSign((long) account.getUserId(), EvdavanSdkCore.getInstance().getAppId(this.appContext), account.getToken(), j, EvdavanSdkCore.getInstance().getAppKey(this.appContext));
    }

    /**
     * Request mode 0 with signing always off. Used by the log reporters, getUnreadMessageCount and
     * fetchUrl.
     */
    private String post(String str, HashMap<String, String> hashMap) {
        return execute(str, hashMap, "UTF-8", (short) 0, false);
    }

    /**
     * Every request passes through here. When z is true, enableSignature and then applySignature
     * are called on the request before it is sent. str2 is the charset the encoder uses for
     * values.
     */
    private String execute(String str, Map<String, String> map, final String str2, short s, boolean z) {
        HttpRequest httpRequest = new HttpRequest(this.appContext, str, s, map);
        if (z) {
            httpRequest.enableSignature();
            httpRequest.applySignature();
        }
        // Each request starts with an empty header map, so no headers carry over between calls.
        httpRequest.setHeaders(new HashMap());
        // Serialises the parameters as key=value pairs joined by '&'. Values are URL-encoded in
        // the chosen charset; keys are written unencoded. The order follows the map's iteration,
        // which for a HashMap is unspecified, so the server must not depend on field order.
        httpRequest.setParamEncoder(new HttpRequest.ParamEncoder() {
            @Override
            public final String encode(Map<String, String> map) {
                try {
                    // A null map gives a null body rather than an empty string.
                    if (map == null) {
                        return null;
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    String str = str2;
                    // Falls back to UTF-8 when the charset argument is empty.
                    if (AccountTypeUtil.isEmpty(str)) {
                        str = "UTF-8";
                    }
                    for (String str2 : map.keySet()) {
                        String str3 = (String) map.get(str2);
                        // Skips entries whose value AccountTypeUtil.isEmpty reports, so such
                        // fields are left out of the body altogether.
                        if (!AccountTypeUtil.isEmpty(str3)) {
                            stringBuilder.append(str2).append("=").append(URLEncoder.encode(str3, str)).append("&");
                        }
                    }
                    // Drops the trailing '&'. For example {a:"1", b:""} builds "a=1&" and returns
                    // "a=1"; an empty map leaves the builder empty and returns "".
                    if (stringBuilder.length() > 1) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                    return stringBuilder.toString();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return "";
                }
            }
        });
        return this.httpClient.send(httpRequest);
    }

    /**
     * Request mode 1; z decides whether execute turns on request signing.
     */
    private String post(String str, Map<String, String> map, boolean z) {
        return execute(str, map, "UTF-8", (short) 1, z);
    }

    // Concatenates the values ordered by key (optionally followed by the app key) and hashes them.
    private String signParams(Map<String, String> map, boolean z) {
        // Orders entries by key with String.compareTo, which is case-sensitive: uppercase sorts
        // before lowercase, and a key sorts before any longer key it prefixes.
        List<Map.Entry> arrayList = new ArrayList(map.entrySet());
        Collections.sort(arrayList, new Comparator<Object>() {
            @Override
            public final int compare(Object obj, Object obj2) {
                Map.Entry entry = (Map.Entry) obj;
                Map.Entry entry2 = (Map.Entry) obj2;
                return ((String) entry.getKey()).toString().compareTo(((String) entry2.getKey()).toString());
            }
        });
        // Only values are joined, never keys. For example {t:"100", appId:"7", token:"x"} sorts to
        // appId, t, token and hashes "7100x" plus the app key when z is true. A null value is
        // appended as "null".
        StringBuilder stringBuilder = new StringBuilder("");
        for (Map.Entry value : arrayList) {
            stringBuilder.append((String) value.getValue());
        }
        if (z) {
            stringBuilder.append(EvdavanSdkCore.getInstance().getAppKey(this.appContext));
        }
        return Md5Utils.md5(stringBuilder.toString());
    }

    /**
     * Creates the snake_case base fields. The caller computes sign from the same j it passes here,
     * so "t" and the sign agree.
     */
    private HashMap<String, String> buildSignedParams(long j, String str) {
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("t", Long.toString(j));
        hashMap.put("app_id", Integer.toString(EvdavanSdkCore.getInstance().getAppId(this.appContext)));
        hashMap.put("channel_id", Integer.toString(EvdavanSdkCore.getInstance().getChannelId(this.appContext)));
        hashMap.put("sign", str);
        return hashMap;
    }

    /**
     * Common fields for the log reports. user_id is 0 when there is no account or its id is -1.
     * Any empty device value is sent as the literal text "null" so the field is never dropped by
     * the encoder. The channel id goes under "public" and the network type under "breakout".
     */
    private HashMap<String, String> buildDeviceParams(DeviceInfo deviceInfo, Account account) {
        HashMap<String, String> hashMap = new HashMap(11);
        int userId = (account == null || account.getUserId() == -1) ? 0 : account.getUserId();
        hashMap.put("user_id", Integer.toString(userId));
        hashMap.put("app_id", Integer.toString(EvdavanSdkCore.getInstance().getAppId(this.appContext)));
        hashMap.put("public", Integer.toString(EvdavanSdkCore.getInstance().getChannelId(this.appContext)));
        hashMap.put("app_version", TextUtils.isEmpty(deviceInfo.getVersionName()) ? "null" : deviceInfo.getVersionName());
        hashMap.put("device_id", TextUtils.isEmpty(deviceInfo.getImei()) ? "null" : deviceInfo.getImei());
        hashMap.put("mac", TextUtils.isEmpty(deviceInfo.getMacAddress()) ? "null" : deviceInfo.getMacAddress());
        hashMap.put("extid", TextUtils.isEmpty(deviceInfo.getAndroidId()) ? "null" : deviceInfo.getAndroidId());
        hashMap.put("device_type", "android");
        hashMap.put("device_model", TextUtils.isEmpty(deviceInfo.getModel()) ? "null" : deviceInfo.getModel());
        hashMap.put("device_sys", TextUtils.isEmpty(deviceInfo.getOsVersion()) ? "null" : deviceInfo.getOsVersion());
        hashMap.put("device_carrier", TextUtils.isEmpty(deviceInfo.getCarrier()) ? "null" : deviceInfo.getCarrier());
        hashMap.put("breakout", Integer.toString(deviceInfo.getNetworkType()));
        // idfa is always the text "null" here.
        hashMap.put("idfa", "null");
        return hashMap;
    }

    /**
     * Adds camelCase userId, token and appId with no timestamp or sign. A null account sends
     * userId "0" and an empty token, which the encoder then omits.
     */
    private void putAccountParams(Account account, HashMap<String, String> hashMap) {
        int i = 0;
        String str = "";
        if (account != null) {
            i = account.getUserId();
            str = account.getToken();
        }
        hashMap.put("userId", Long.toString((long) i));
        hashMap.put("token", str);
        hashMap.put("appId", Integer.toString(EvdavanSdkCore.getInstance().getAppId(this.appContext)));
    }

    /**
     * Signs forum requests with whatever account EvdavanSdkCore reports as current. If there is
     * none, the map is left unchanged and the request goes out without user or sign fields.
     */
    private void putSignedParams(Map<String, String> map) {
        Account currentAccount = EvdavanSdkCore.getInstance().getCurrentAccount(this.appContext);
        if (currentAccount != null) {
            int userId = currentAccount.getUserId();
            String token = currentAccount.getToken();
            map.put("user_id", Long.toString((long) userId));
            // One seconds value feeds both "t" and the sign so the server can recompute the same
            // hash.
            long currentTimeMillis = System.currentTimeMillis() / 1000;
            map.put("t", Long.toString(currentTimeMillis));
            map.put("access_token", token);
            map.put("app_id", Integer.toString(EvdavanSdkCore.getInstance().getAppId(this.appContext)));
            map.put("channel_id", Integer.toString(EvdavanSdkCore.getInstance().getChannelId(this.appContext)));
            map.put("sign", buildSign((long) userId, EvdavanSdkCore.getInstance().getAppId(this.appContext), token, currentTimeMillis, EvdavanSdkCore.getInstance().getAppKey(this.appContext)));
        }
    }

    /**
     * The account is optional. The other fields go in first and "sign" is computed last, over
     * every value then in the map with the app key appended. For example, a map holding "code"
     * signs the values of appId, channelId, code, t, token and userId in that order.
     */
    private void putAccountSignedParams(Map<String, String> map, Account account) {
        if (account != null) {
            map.put("userId", Integer.toString(account.getUserId()));
            map.put("token", account.getToken());
        }
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        map.put("t", Long.toString(currentTimeMillis));
        map.put("appId", Integer.toString(EvdavanSdkCore.getInstance().getAppId(this.appContext)));
        map.put("channelId", Integer.toString(EvdavanSdkCore.getInstance().getChannelId(this.appContext)));
        map.put("sign", signParams(map, true));
    }

    /**
     * Same flow as uploadForumFile but posts a form with signing off. The "content" object of each
     * response is passed to updateMessageNotice.
     */
    private <T> ForumBaseResult<T> getForumResult(String str, Map<String, String> map, TypeToken<ForumBaseResult<T>> typeToken) {
        ForumBaseResult forumBaseResult = new ForumBaseResult();
        putSignedParams(map);
        String post = post(str, map, false);
        if (TextUtils.isEmpty(post)) {
            return forumBaseResult;
        }
        try {
            forumBaseResult = (ForumBaseResult) JsonParser.fromJson(post, (TypeToken) typeToken);
            JsonParser.updateMessageNotice(this.appContext, new JSONObject(post).getJSONObject("content"));
            return forumBaseResult;
        } catch (Exception e) {
            Logger.d("Downloader", "getForumBaseResult " + e.getMessage());
            return forumBaseResult;
        }
    }

    /**
     * Uses camelCase keys but a buildSign-style signature over id, app id, token, time and key.
     * Callers add userId, token and any paging fields afterwards; only id and token feed the hash.
     */
    private HashMap<String, String> buildSignedMap(Account account) {
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        String computeSign = computeSign(account, currentTimeMillis);
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("t", Long.toString(currentTimeMillis));
        hashMap.put("appId", Integer.toString(EvdavanSdkCore.getInstance().getAppId(this.appContext)));
        hashMap.put("channelId", Integer.toString(EvdavanSdkCore.getInstance().getChannelId(this.appContext)));
        hashMap.put("sign", computeSign);
        return hashMap;
    }

    /**
     * Reads the clock once so the sign and "t" share a value.
     */
    private HashMap<String, String> newSignedParams(Account account) {
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        return buildSignedParams(currentTimeMillis, computeSign(account, currentTimeMillis));
    }

    /**
     * Returns null without sending when NetworkChecker reports network type -1. It signs with the
     * id and token passed in, not with an Account object.
     */
    public final BaseResult updateNickname(int i, String str, String str2) {
        if (NetworkChecker.getInstance(this.appContext).getNetworkType() == -1) {
            return null;
        }
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        HashMap buildSignedParams = buildSignedParams(currentTimeMillis, buildSign((long) i, EvdavanSdkCore.getInstance().getAppId(this.appContext), str2, currentTimeMillis, EvdavanSdkCore.getInstance().getAppKey(this.appContext)));
        buildSignedParams.put("user_id", Integer.toString(i));
        buildSignedParams.put("nick_name", str);
        buildSignedParams.put("access_token", str2);
        return JsonParser.parseBaseResult(post(ApiUrls.changeNickNameUrl, buildSignedParams, false));
    }

    /**
     * Sends only the unsigned camelCase account fields plus "type" to unBindRelationUrl.
     */
    public final BaseResult queryAccountType(Account account, int i) {
        HashMap hashMap = new HashMap(10);
        putAccountParams(account, hashMap);
        hashMap.put("type", Integer.toString(i));
        return JsonParser.parseBaseResult(post(ApiUrls.unBindRelationUrl, hashMap, false));
    }

    /**
     * Without an account it returns a BaseResult carrying a fixed message and sends nothing.
     */
    public final BaseResult bindEmail(Account account, String str) {
        if (account == null) {
            BaseResult baseResult = new BaseResult();
            baseResult.setMsg("没有登录账号，请重新登录！");
            return baseResult;
        }
        HashMap newSignedParams = newSignedParams(account);
        newSignedParams.put("access_token", account.getToken());
        newSignedParams.put("user_id", Integer.toString(account.getUserId()));
        newSignedParams.put("email", str);
        return JsonParser.parseBaseResult(post(ApiUrls.sendEmailCaptchaUrl, newSignedParams, true));
    }

    /**
     * The account must be non-null. Both passwords are sent as given and are not part of the sign.
     */
    public final BaseResult changePassword(Account account, String str, String str2) {
        HashMap newSignedParams = newSignedParams(account);
        newSignedParams.put("access_token", account.getToken());
        newSignedParams.put("user_id", Integer.toString(account.getUserId()));
        newSignedParams.put("old_password", str);
        newSignedParams.put("new_password", str2);
        return JsonParser.parseBaseResult(post(ApiUrls.updatePwdUrl, newSignedParams, true));
    }

    /**
     * Uses the current account; when there is none it returns an empty BaseResult without a
     * request.
     */
    public final BaseResult checkVerificationCode(String str) {
        Account currentAccount = EvdavanSdkCore.getInstance().getCurrentAccount(this.appContext);
        if (currentAccount == null) {
            return new BaseResult();
        }
        HashMap newSignedParams = newSignedParams(currentAccount);
        newSignedParams.put("access_token", currentAccount.getToken());
        newSignedParams.put("user_id", Integer.toString(currentAccount.getUserId()));
        newSignedParams.put("code", str);
        return JsonParser.parseBaseResult(post(ApiUrls.activeGameUrl, newSignedParams, false));
    }

    /**
     * Goes through postRequest with signing on, so newPassword is included in the sorted-value
     * sign.
     */
    public final BaseResult setNewPassword(String str, Account account) {
        HashMap hashMap = new HashMap();
        hashMap.put("newPassword", str);
        return postRequest(account, hashMap, ApiUrls.createNewPasswordUrl, true);
    }

    /**
     * No account is needed. The sign format is app id, email, code, time, app key, so both request
     * values are covered.
     */
    public final BaseResult verifyEmail(String str, String str2) {
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        HashMap buildSignedParams = buildSignedParams(currentTimeMillis, Md5Utils.md5(String.format("%d%s%s%d%s", new Object[]{Integer.valueOf(EvdavanSdkCore.getInstance().getAppId(this.appContext)), str, str2, Long.valueOf(currentTimeMillis), EvdavanSdkCore.getInstance().getAppKey(this.appContext)})));
        buildSignedParams.put("email", str);
        buildSignedParams.put("verification_code", str2);
        return JsonParser.parseBaseResult(post(ApiUrls.checkEmailCaptchaWithOutLoginUrl, buildSignedParams, true));
    }

    /**
     * Forum login uses the current account fields added by getForumResult; module, os and the SDK
     * version name the call.
     */
    public final ForumBaseResult<ForumAccount> login() {
        HashMap hashMap = new HashMap();
        hashMap.put("module", "login");
        hashMap.put("os", "android");
        hashMap.put("sdk_version", EvdavanSdkCore.getSdkVersion());
        return getForumResult(ApiUrls.evdavanApiUrl, hashMap, new TypeToken<ForumBaseResult<ForumAccount>>() {
        });
    }

    /**
     * Asks the forum for the profile of user i.
     */
    public final ForumBaseResult<ForumInformation> getForumProfile(int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("module", "profile");
        hashMap.put("uid", Integer.toString(i));
        return getForumResult(ApiUrls.evdavanApiUrl, hashMap, new TypeToken<ForumBaseResult<ForumInformation>>() {
        });
    }

    /**
     * Pages a conversation with user i2, starting after message id i.
     */
    public final ForumBaseResult<MessageList> getMessages(int i, int i2) {
        HashMap hashMap = new HashMap();
        hashMap.put("module", "mypm");
        hashMap.put("last_pmid", Integer.toString(i));
        hashMap.put("touid", Integer.toString(i2));
        return getForumResult(ApiUrls.evdavanApiUrl, hashMap, new TypeToken<ForumBaseResult<MessageList>>() {
        });
    }

    /**
     * Pages a forum by last_post_time; i2 is sent as "stick".
     */
    public final ForumBaseResult<ThemeList> getThreadList(int i, int i2, long j) {
        HashMap hashMap = new HashMap();
        hashMap.put("module", "forumdisplayflow");
        hashMap.put("fid", Integer.toString(i));
        hashMap.put("stick", Integer.toString(i2));
        hashMap.put("last_post_time", Long.toString(j));
        return getForumResult(ApiUrls.evdavanApiUrl, hashMap, new TypeToken<ForumBaseResult<ThemeList>>() {
        });
    }

    /**
     * type_id is left out when i2 is -1. Attachment ids are sent as a JSON array, for example [12,
     * 15] becomes "[12,15]". A null or empty list sends no attachment field.
     */
    public final ForumBaseResult createThread(int i, int i2, String str, String str2, ArrayList<Integer> arrayList) {
        HashMap hashMap = new HashMap();
        hashMap.put("module", "newthread");
        hashMap.put("fid", Integer.toString(i));
        hashMap.put("subject", str);
        hashMap.put("message", str2);
        if (i2 != -1) {
            hashMap.put("type_id", Integer.toString(i2));
        }
        if (!(arrayList == null || arrayList.isEmpty())) {
            hashMap.put("attachment", new Gson().toJson((Object) arrayList));
        }
        return getForumResult(ApiUrls.evdavanApiUrl, hashMap, new TypeToken<ForumBaseResult<Object>>() {
        });
    }

    /**
     * Sends a private message addressed by user id.
     */
    public final ForumBaseResult<Message> sendMessage(int i, String str) {
        HashMap hashMap = new HashMap();
        hashMap.put("module", "sendpm");
        hashMap.put("uid", Integer.toString(i));
        hashMap.put("message", str);
        return getForumResult(ApiUrls.evdavanApiUrl, hashMap, new TypeToken<ForumBaseResult<Message>>() {
        });
    }

    /**
     * reply_pid is sent only for a positive id, so 0 or a negative value makes a plain reply. The
     * attachment JSON is logged before it is sent.
     */
    public final ForumBaseResult<Comment> replyThread(int i, String str, int i2, ArrayList<Integer> arrayList) {
        HashMap hashMap = new HashMap();
        hashMap.put("module", "sendreply");
        hashMap.put("tid", Integer.toString(i));
        hashMap.put("message", str);
        if (i2 > 0) {
            hashMap.put("reply_pid", Integer.toString(i2));
        }
        if (!(arrayList == null || arrayList.isEmpty())) {
            Gson gson = new Gson();
            Logger.d("Downloader", gson.toJson((Object) arrayList));
            hashMap.put("attachment", gson.toJson((Object) arrayList));
        }
        return getForumResult(ApiUrls.evdavanApiUrl, hashMap, new TypeToken<ForumBaseResult<Comment>>() {
        });
    }

    /**
     * Passes -1 as the type so createThread omits type_id.
     */
    public final ForumBaseResult createThreadDefaultType(int i, String str, String str2, ArrayList<Integer> arrayList) {
        return createThread(i, -1, str, str2, arrayList);
    }

    /**
     * order_type is 2 when z is true and 1 otherwise. A non-null comment supplies the paging
     * cursor from its id and floor number; null asks for the first page.
     */
    public final ForumBaseResult<ThemeDetail> getThreadDetail(int i, boolean z, Comment comment) {
        HashMap hashMap = new HashMap();
        hashMap.put("module", "viewthreadflow");
        hashMap.put("tid", Integer.toString(i));
        hashMap.put("order_type", Integer.toString(z ? 2 : 1));
        if (comment != null) {
            hashMap.put("last_pid", Integer.toString(comment.getCommentId()));
            hashMap.put("last_number", comment.getFloorNumber());
        }
        hashMap.put("sys", "android");
        return getForumResult(ApiUrls.evdavanApiUrl, hashMap, new TypeToken<ForumBaseResult<ThemeDetail>>() {
        });
    }

    /**
     * The count field is always sent as 0; paging is by the page argument.
     */
    public final ForumBaseResult<ThemeList> searchThreads(String str, int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("module", "search");
        hashMap.put("text", str);
        hashMap.put("page", Integer.toString(i));
        hashMap.put("count", Integer.toString(0));
        return getForumResult(ApiUrls.evdavanApiUrl, hashMap, new TypeToken<ForumBaseResult<ThemeList>>() {
        });
    }

    /**
     * Accepts a null account; the request then carries only the time, app and channel fields and
     * the sign.
     */
    public final StandardBaseResult getLtGiftPage(Account account) {
        HashMap hashMap = new HashMap(10);
        putAccountSignedParams(hashMap, account);
        return getStandardResult(ApiUrls.getLtGiftPageUrl, hashMap, new TypeToken<StandardBaseResult<Object>>() {
        });
    }

    /**
     * Returns null for a null account. The argument order is page then type, and the page size is
     * fixed at 5.
     */
    public final StandardBaseResult<List<SystemMessage>> getSystemMessages(Account account, int i, int i2) {
        if (account == null) {
            return null;
        }
        HashMap buildSignedMap = buildSignedMap(account);
        buildSignedMap.put("userId", Integer.toString(account.getUserId()));
        buildSignedMap.put("token", account.getToken());
        buildSignedMap.put("type", "" + i2);
        buildSignedMap.put("pageNo", "" + i);
        buildSignedMap.put("pageSize", "5");
        return getStandardResult(ApiUrls.getAllMsgUrl, buildSignedMap, new TypeToken<StandardBaseResult<List<SystemMessage>>>() {
        });
    }

    /**
     * Returns the raw response string. The sign hashes app id, username, nickname, password, time
     * and app key in that order.
     */
    public final String registerAccount(String str, String str2, String str3) {
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        HashMap buildSignedParams = buildSignedParams(currentTimeMillis, Md5Utils.md5(String.format("%d%s%s%s%d%s", new Object[]{Integer.valueOf(EvdavanSdkCore.getInstance().getAppId(this.appContext)), str, str2, str3, Long.valueOf(currentTimeMillis), EvdavanSdkCore.getInstance().getAppKey(this.appContext)})));
        buildSignedParams.put("username", str);
        buildSignedParams.put("nickname", str2);
        buildSignedParams.put("password", str3);
        return post(ApiUrls.registerUrl, buildSignedParams, true);
    }

    /**
     * Adds the device IP and the action name to the device fields; the response is discarded.
     */
    public final void logAction(DeviceInfo deviceInfo, String str, Account account) {
        HashMap buildDeviceParams = buildDeviceParams(deviceInfo, account);
        buildDeviceParams.put("ip", TextUtils.isEmpty(deviceInfo.getIpAddress()) ? "null" : deviceInfo.getIpAddress());
        buildDeviceParams.put("action", str);
        post("http://log.gamesdk.example/start", buildDeviceParams);
    }

    /**
     * The sign format is mac, app id, time, app key. The parameter variable is reused for the
     * response, and null is returned when it is empty.
     */
    public final Account getAccountByMac(String str) {
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        HashMap buildSignedParams = buildSignedParams(currentTimeMillis, Md5Utils.md5(String.format("%s%d%d%s", new Object[]{str, Integer.valueOf(EvdavanSdkCore.getInstance().getAppId(this.appContext)), Long.valueOf(currentTimeMillis), EvdavanSdkCore.getInstance().getAppKey(this.appContext)})));
        buildSignedParams.put("mac", str);
        str = post(ApiUrls.tempLoginUrl, buildSignedParams, true);
        return TextUtils.isEmpty(str) ? null : JsonParser.parseAccount(str);
    }

    /**
     * Sends only the account-signed base fields, since the extra map starts empty.
     */
    public final BaseResult deleteAccount(Account account) {
        return postSigned(account, new HashMap(), ApiUrls.isNewAppUserUrl);
    }

    /**
     * The account must be non-null; the mobile number is not part of the sign.
     */
    public final BaseResult sendPhoneCaptcha(Account account, String str) {
        HashMap newSignedParams = newSignedParams(account);
        newSignedParams.put("access_token", account.getToken());
        newSignedParams.put("user_id", Integer.toString(account.getUserId()));
        newSignedParams.put("mobile_number", str);
        return JsonParser.parseBaseResult(post(ApiUrls.sendPhoneCaptchaUrl, newSignedParams, true));
    }

    public final BaseResult bindMobileSecure(Account account, String str, String str2) {
        return bindMobile(account, str, str2, true);
    }

    /**
     * The code is put before postSigned, so it is included in the sorted-value sign.
     */
    public final BaseResult checkCodeForAccount(String str, Account account) {
        Map hashMap = new HashMap();
        hashMap.put("code", str);
        return postSigned(account, hashMap, ApiUrls.bindPromotionCodeUrl);
    }

    /**
     * Carries no account, time or sign fields; only request signing in execute is on.
     */
    public final BaseResult checkPhoneCaptcha(String str, String str2) {
        HashMap hashMap = new HashMap(2);
        hashMap.put("phone", str);
        hashMap.put("captcha", str2);
        return JsonParser.parseBaseResult(post(ApiUrls.checkPhoneCaptchaPageUrl, hashMap, true));
    }

    /**
     * Lists conversations with a fixed count of 100 per page.
     */
    public final ForumBaseResult<SessionList> getSessionList(int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("module", "mypm");
        hashMap.put("page", Integer.toString(i));
        hashMap.put("count", Integer.toString(100));
        return getForumResult(ApiUrls.evdavanApiUrl, hashMap, new TypeToken<ForumBaseResult<SessionList>>() {
        });
    }

    /**
     * Returns null for a null account; the two ids tell the server where the caller's app and
     * system message lists stand.
     */
    public final StandardBaseResult<List<SystemSession>> getSystemSessions(Account account, int i, int i2) {
        if (account == null) {
            return null;
        }
        HashMap buildSignedMap = buildSignedMap(account);
        buildSignedMap.put("userId", Integer.toString(account.getUserId()));
        buildSignedMap.put("token", account.getToken());
        buildSignedMap.put("appMsgId", "" + i);
        buildSignedMap.put("sysMsgId", "" + i2);
        return getStandardResult(ApiUrls.getLatestMsgUrl, buildSignedMap, new TypeToken<StandardBaseResult<List<SystemSession>>>() {
        });
    }

    /**
     * The udid joins MAC, IMEI and Android id with no separators; a null part becomes "null"
     * through string concatenation.
     */
    public final String reportDeviceStart() {
        DeviceInfo deviceInfo = ReportManager.getInstance().getDeviceInfo();
        HashMap hashMap = new HashMap(10);
        hashMap.put("ltime", "" + (System.currentTimeMillis() / 1000));
        hashMap.put("udid", deviceInfo.getMacAddress() + deviceInfo.getImei() + deviceInfo.getAndroidId());
        // The sign is computed before the remaining fields are added and without the app key. With
        // ltime "1000" and udid "AB" it is md5("1000AB"), and every later field stays out of the
        // hash.
        hashMap.put("sign", signParams(hashMap, false));
        hashMap.put("appid", "" + EvdavanSdkCore.getInstance().getAppId(this.appContext));
        hashMap.put("channel", "" + EvdavanSdkCore.getInstance().getChannelId(this.appContext));
        hashMap.put("dt", "" + deviceInfo.getModel());
        hashMap.put("ppi", "" + deviceInfo.getResolution());
        hashMap.put("system", "" + deviceInfo.getOsVersion());
        hashMap.put("net", "" + deviceInfo.getNetworkName());
        hashMap.put("isp", "" + deviceInfo.getCarrier());
        hashMap.put("ip", "" + deviceInfo.getIpAddress());
        hashMap.put("action", "start");
        hashMap.put("platform", "android");
        // dmem is filled from the device info timestamp.
        hashMap.put("dmem", String.valueOf(deviceInfo.getTimestamp()));
        return post("http://log.gamesdk.example/a", hashMap);
    }

    /**
     * name and reason are always the text "null"; the response is discarded.
     */
    public final void reportError(DeviceInfo deviceInfo, String str, Account account) {
        HashMap buildDeviceParams = buildDeviceParams(deviceInfo, account);
        buildDeviceParams.put("info", str);
        buildDeviceParams.put("name", "null");
        buildDeviceParams.put("reason", "null");
        post("http://log.gamesdk.example/error", buildDeviceParams);
    }

    /**
     * cellphone is added only when the device reports a number, and before signing, so it is
     * covered by the sign. Returns 10010 when the response is empty; otherwise the code JsonParser
     * extracts.
     */
    public final int getAccountStatus(Account account) {
        HashMap hashMap = new HashMap();
        String phoneNumber = ReportManager.getInstance().getDeviceInfo().getPhoneNumber();
        if (!TextUtils.isEmpty(phoneNumber)) {
            hashMap.put("cellphone", phoneNumber);
        }
        putAccountSignedParams(hashMap, account);
        String post = post(ApiUrls.sdkValidateUrl, hashMap, true);
        return TextUtils.isEmpty(post) ? 10010 : JsonParser.parseResultCode(post);
    }

    /**
     * Sends the account's nick and user name with the password passed in and the device MAC. Only
     * the base fields are covered by the sign.
     */
    public final BaseResult updateAccountInfo(Account account, String str) {
        HashMap newSignedParams = newSignedParams(account);
        newSignedParams.put("access_token", account.getToken());
        newSignedParams.put("user_id", Integer.toString(account.getUserId()));
        newSignedParams.put("user_name", account.getNick());
        newSignedParams.put("user_account", account.getUserName());
        newSignedParams.put("user_password", str);
        newSignedParams.put("mac", ReportManager.getInstance().getDeviceInfo().getMacAddress());
        return JsonParser.parseBaseResult(post(ApiUrls.completeUserInfoUrl, newSignedParams, true));
    }

    public final BaseResult changePasswordOnline(Account account, String str, String str2) {
        return bindMobile(account, str, str2, false);
    }

    /**
     * A bare username check with no auth fields.
     */
    public final BaseResult checkUsernameAvailable(String str) {
        HashMap hashMap = new HashMap(1);
        hashMap.put("username", str);
        return JsonParser.parseBaseResult(post(ApiUrls.checkUsernameUrl, hashMap, true));
    }

    /**
     * favorite "1" adds the thread; unfavoriteThread sends "0" to the same module.
     */
    public final ForumBaseResult favoriteThread(int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("module", "favthread");
        hashMap.put("tid", Integer.toString(i));
        hashMap.put("favorite", "1");
        return getForumResult(ApiUrls.evdavanApiUrl, hashMap, new TypeToken<ForumBaseResult<Object>>() {
        });
    }

    /**
     * The sign hashes phone, new password, time and app key; no app id is included. Returns the
     * raw response.
     */
    public final String resetPasswordByPhone(String str, String str2) {
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        HashMap buildSignedParams = buildSignedParams(currentTimeMillis, Md5Utils.md5(String.format("%s%s%d%s", new Object[]{str, str2, Long.valueOf(currentTimeMillis), EvdavanSdkCore.getInstance().getAppKey(this.appContext)})));
        buildSignedParams.put("phone", str);
        buildSignedParams.put("new_password", str2);
        return post(ApiUrls.updatePwdByPhoneUrl, buildSignedParams, true);
    }

    /**
     * Returns null when the response is empty; otherwise JsonParser builds the Account.
     */
    public final Account getAccountDetail(Account account) {
        HashMap newSignedParams = newSignedParams(account);
        newSignedParams.put("user_id", Integer.toString(account.getUserId()));
        newSignedParams.put("access_token", account.getToken());
        String post = post(ApiUrls.userInfoUrl, newSignedParams, false);
        return TextUtils.isEmpty(post) ? null : JsonParser.parseAccount(post);
    }

    /**
     * Uploads the image as multipart field "avatar"; returns null when the response is empty.
     */
    public final AvatarUploadResult uploadAvatar(Account account, String str) {
        HashMap newSignedParams = newSignedParams(account);
        newSignedParams.put("user_id", Integer.toString(account.getUserId()));
        newSignedParams.put("access_token", account.getToken());
        String uploadFile = this.httpClient.uploadFile(ApiUrls.uploadHeadImgUrl, newSignedParams, "avatar", str);
        return TextUtils.isEmpty(uploadFile) ? null : JsonParser.parseAvatarUploadResult(uploadFile);
    }

    /**
     * old_email is added only when the account already has one.
     */
    public final BaseResult changeEmail(Account account, String str, String str2) {
        HashMap newSignedParams = newSignedParams(account);
        newSignedParams.put("access_token", account.getToken());
        newSignedParams.put("user_id", Integer.toString(account.getUserId()));
        newSignedParams.put("email", str);
        newSignedParams.put("verification_code", str2);
        if (!TextUtils.isEmpty(account.getEmail())) {
            newSignedParams.put("old_email", account.getEmail());
        }
        return JsonParser.parseBaseResult(post(ApiUrls.checkEmailCaptchaUrl, newSignedParams, true));
    }

    /**
     * The sign format is app id, email, time, app key.
     */
    public final BaseResult requestEmailCode(String str) {
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        HashMap buildSignedParams = buildSignedParams(currentTimeMillis, Md5Utils.md5(String.format("%d%s%d%s", new Object[]{Integer.valueOf(EvdavanSdkCore.getInstance().getAppId(this.appContext)), str, Long.valueOf(currentTimeMillis), EvdavanSdkCore.getInstance().getAppKey(this.appContext)})));
        buildSignedParams.put("email", str);
        return JsonParser.parseBaseResult(post(ApiUrls.sendEmailCaptchaWithOutLoginUrl, buildSignedParams, true));
    }

    /**
     * Same module as favoriteThread with favorite "0".
     */
    public final ForumBaseResult unfavoriteThread(int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("module", "favthread");
        hashMap.put("tid", Integer.toString(i));
        hashMap.put("favorite", "0");
        return getForumResult(ApiUrls.evdavanApiUrl, hashMap, new TypeToken<ForumBaseResult<Object>>() {
        });
    }

    /**
     * Same sign format as resetPasswordByPhone, with the email in place of the phone.
     */
    public final String resetPasswordByEmail(String str, String str2) {
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        HashMap buildSignedParams = buildSignedParams(currentTimeMillis, Md5Utils.md5(String.format("%s%s%d%s", new Object[]{str, str2, Long.valueOf(currentTimeMillis), EvdavanSdkCore.getInstance().getAppKey(this.appContext)})));
        buildSignedParams.put("email", str);
        buildSignedParams.put("new_password", str2);
        return post(ApiUrls.updatePwdByEmailUrl, buildSignedParams, true);
    }

    /**
     * Returns the raw response for the unsigned account fields.
     */
    public final String getAccountRaw(Account account) {
        HashMap hashMap = new HashMap(10);
        putAccountParams(account, hashMap);
        return post(ApiUrls.queryBindRelationUrl, hashMap, false);
    }

    /**
     * content is URL-encoded here only when StorageUtils reports the file as non-empty; otherwise
     * it is sent as given. If encoding fails, content is left out entirely.
     */
    public final BaseResult uploadPostPicture(Account account, String str, String str2) {
        HashMap hashMap = new HashMap(10);
        putAccountParams(account, hashMap);
        if (StorageUtils.isFileNotEmpty(str2)) {
            try {
                hashMap.put("content", URLEncoder.encode(str, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            hashMap.put("content", str);
        }
        return JsonParser.parseBaseResult(this.httpClient.uploadFile(ApiUrls.addTForSinaUrl, hashMap, "pic", str2));
    }

    /**
     * A bare phone field with request signing on.
     */
    public final BaseResult sendPhoneCode(String str) {
        HashMap hashMap = new HashMap(1);
        hashMap.put("phone", str);
        return JsonParser.parseBaseResult(post(ApiUrls.sendPhoneCaptchaFindPwdUrl, hashMap, true));
    }

    /**
     * Asks for the thread types available in forum i.
     */
    public final ForumBaseResult<ThemeTypeList> getThreadTypes(int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("module", "getthreadtype");
        hashMap.put("fid", Integer.toString(i));
        return getForumResult(ApiUrls.evdavanApiUrl, hashMap, new TypeToken<ForumBaseResult<ThemeTypeList>>() {
        });
    }

    /**
     * Requires an app key of at least 16 characters and throws IllegalArgumentException otherwise.
     */
    public final String login(String str, String str2) {
        String appKey = EvdavanSdkCore.getInstance().getAppKey(this.appContext);
        if (TextUtils.isEmpty(appKey) || appKey.length() < 16) {
            throw new IllegalArgumentException("appKey is null or length < 16");
        }
        // The last 16 characters of the app key encrypt the credentials.
        String substring = appKey.substring(appKey.length() - 16, appKey.length());
        // Base64 flag 2 is NO_WRAP, so no line breaks enter the encoded text. For example a
        // 20-character key encrypts with characters 4 to 19.
        str = Base64.encodeToString(CryptoUtils.encrypt(str, substring), 2);
        str2 = Base64.encodeToString(CryptoUtils.encrypt(str2, substring), 2);
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        // The sign covers the encrypted, encoded values, not the plain ones, followed by app id,
        // time and app key.
        HashMap buildSignedParams = buildSignedParams(currentTimeMillis, Md5Utils.md5(String.format("%s%s%d%d%s", new Object[]{str, str2, Integer.valueOf(EvdavanSdkCore.getInstance().getAppId(this.appContext)), Long.valueOf(currentTimeMillis), EvdavanSdkCore.getInstance().getAppKey(this.appContext)})));
        buildSignedParams.put("account", str);
        buildSignedParams.put("password", str2);
        DeviceInfo deviceInfo = ReportManager.getInstance().getDeviceInfo();
        // Device identifiers are added only when ReportManager has device info; empty ones are
        // sent as "null".
        if (deviceInfo != null) {
            buildSignedParams.put("device_id", TextUtils.isEmpty(deviceInfo.getImei()) ? "null" : deviceInfo.getImei());
            buildSignedParams.put("mac", TextUtils.isEmpty(deviceInfo.getMacAddress()) ? "null" : deviceInfo.getMacAddress());
            buildSignedParams.put("extid", TextUtils.isEmpty(deviceInfo.getAndroidId()) ? "null" : deviceInfo.getAndroidId());
            buildSignedParams.put("subscriber_id", TextUtils.isEmpty(deviceInfo.getImsi()) ? "null" : deviceInfo.getImsi());
        }
        return post(ApiUrls.secureLoginUrl, buildSignedParams, true);
    }

    /**
     * Unlike uploadPostPicture, content is never URL-encoded before the upload.
     */
    public final BaseResult postComment(Account account, String str, String str2) {
        HashMap hashMap = new HashMap(10);
        putAccountParams(account, hashMap);
        hashMap.put("content", str);
        return JsonParser.parseBaseResult(this.httpClient.uploadFile(ApiUrls.addTForQQUrl, hashMap, "pic", str2));
    }

    /**
     * Pages favourites after last_favid; count is always sent as 0.
     */
    public final ForumBaseResult<PersonCollectionList> getFavoriteThreads(int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("module", "myfavthreadflow");
        hashMap.put("last_favid", Integer.toString(i));
        hashMap.put("count", Integer.toString(0));
        return getForumResult(ApiUrls.evdavanApiUrl, hashMap, new TypeToken<ForumBaseResult<PersonCollectionList>>() {
        });
    }

    /**
     * Addresses the message by username, unlike sendMessage, which uses a user id.
     */
    public final ForumBaseResult sendPrivateMessage(String str, String str2) {
        HashMap hashMap = new HashMap();
        hashMap.put("module", "sendpm");
        hashMap.put("username", str);
        hashMap.put("message", str2);
        return getForumResult(ApiUrls.evdavanApiUrl, hashMap, new TypeToken<ForumBaseResult<Object>>() {
        });
    }

    /**
     * Returns false when the response is empty; otherwise the flag JsonParser reads. The account
     * must be non-null.
     */
    public final boolean isSignedIn(Account account) {
        HashMap newSignedParams = newSignedParams(account);
        newSignedParams.put("access_token", account.getToken());
        newSignedParams.put("user_id", Integer.toString(account.getUserId()));
        String post = post(ApiUrls.remindUrl, newSignedParams, false);
        return !TextUtils.isEmpty(post) ? JsonParser.parseRemindFlag(post) : false;
    }

    /**
     * Mode 0 with no parameters and no form encoder; returns whatever bytes HttpClient.download
     * yields.
     */
    public final byte[] downloadBytes(String str) {
        return this.httpClient.download(new HttpRequest(this.appContext, str, (short) 0, null));
    }

    /**
     * The sorted keys are appId, t, token, userId, so the hash covers app id, time, token, user id
     * and then the app key. For example 7, 1000, "x" and 42 give md5("71000x42" + key). No channel
     * id is sent.
     */
    public final BaseResult<Integer> getUnreadMessageCount(Account account) {
        HashMap hashMap = new HashMap();
        hashMap.put("appId", Integer.toString(EvdavanSdkCore.getInstance().getAppId(this.appContext)));
        hashMap.put("t", Long.toString(System.currentTimeMillis() / 1000));
        hashMap.put("token", account.getToken());
        hashMap.put("userId", Integer.toString(account.getUserId()));
        hashMap.put("sign", signParams(hashMap, true));
        return JsonParser.parseBaseResult(post(ApiUrls.userBillInfoUrl, hashMap));
    }

    /**
     * A bare phone field with request signing on.
     */
    public final BaseResult requestPhoneVerification(String str) {
        HashMap hashMap = new HashMap(1);
        hashMap.put("phone", str);
        return JsonParser.parseBaseResult(post(ApiUrls.checkPhoneUrl, hashMap, true));
    }

    /**
     * last_tid is left out when i is -1, which asks for the first page.
     */
    public final ForumBaseResult<ThemeList> getMyThreads(int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("module", "mythreadflow");
        if (i != -1) {
            hashMap.put("last_tid", Integer.toString(i));
        }
        return getForumResult(ApiUrls.evdavanApiUrl, hashMap, new TypeToken<ForumBaseResult<ThemeList>>() {
        });
    }

    /**
     * Uploads through the forum module "forumupload" with the current account's signed fields.
     */
    public final ForumBaseResult<ImageUploadResult> uploadForumImage(String str) {
        HashMap hashMap = new HashMap();
        hashMap.put("module", "forumupload");
        return uploadForumFile(ApiUrls.evdavanApiUrl, hashMap, str, new TypeToken<ForumBaseResult<ImageUploadResult>>() {
        });
    }

    /**
     * Passes a null map, so the form encoder returns no body and only the URL is requested.
     */
    public final String fetchUrl(String str) {
        return post(str, null);
    }
}
