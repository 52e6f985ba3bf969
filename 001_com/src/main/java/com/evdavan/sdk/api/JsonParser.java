/*
 * Turns server JSON text into SDK beans and flags, mostly with org.json; generic targets go
 * through Gson, which reads only @Expose fields. Each bean parser reads only the keys present, so
 * absent keys leave bean defaults. Most methods catch JSONException and print it rather than
 * throw. What they then return differs: null, a partly filled object, or a default value. One
 * method writes the forum message flag into the SDK core instead of returning it.
 */
package com.evdavan.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AvatarUploadResult;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.bean.BindInfo;
import com.evdavan.sdk.bean.Game;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {

    /**
     * 解析后台返回信息。
     *
     * @return 返回后台返回的状态码信息。
     */
    public static int parseResultCode(String result) {
        // 1 is returned when the text is not JSON or lacks an int code, so callers that treat 0 as
        // success see a parse failure as an error.
        int code = 1;
        try {
            JSONObject json = new JSONObject(result);
            code = json.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) throws JSONException {
        // A new Gson is built per call, and fields without @Expose stay at their defaults. Gson
        // reports malformed input through its own unchecked exceptions, not JSONException.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.fromJson(json, typeToken.getType());
    }

    /**
     * 处理是否显示论坛消息更新提示。
     */
    protected static void updateMessageNotice(Context context,
                                              JSONObject jsonObject) throws JSONException {
        // Any nonzero value, including a negative one, turns the flag on; a missing or non-int key
        // throws to the caller.
        if (jsonObject.getInt("member_newpm") == 0) {
            EvdavanSdkCore.getInstance().updatePlatformLogin(context, false);
        } else {
            EvdavanSdkCore.getInstance().updatePlatformLogin(context, true);
        }
    }

    /**
     * 解析用户信息。
     */
    public static Account parseAccount(String result) {
        Account account = null;
        try {
            JSONObject json = new JSONObject(result);
            // Any code other than 0 yields null, the same as malformed input.
            if (json.getInt("code") == 0) {
                // get_info is read as a string and parsed a second time by parseAccountDetail.
                account = parseAccountDetail(json.getString("get_info"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return account;
    }

    /**
     * 解析第三方用户信息。
     */
    public static BindInfo parseBindInfo(String result) {
        BindInfo bindInfo = null;
        try {
            // Null or empty input returns null without building a bean.
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                // The bean exists before any field is read, so a bad value after this point
                // returns a partly filled object rather than null.
                bindInfo = new BindInfo();

                if (json.has("code")) {
                    bindInfo.setCode(json.getInt("code"));
                }

                if (json.has("msg")) {
                    bindInfo.setMsg(json.getString("msg"));
                }

                if (json.has("sina")) {
                    bindInfo.setSinaBind(json.getBoolean("sina"));
                }

                if (json.has("sina_name")) {
                    bindInfo.setSinaNickname(json.getString("sina_name"));
                }

                if (json.has("qq")) {
                    bindInfo.setQQBind(json.getBoolean("qq"));
                }

                if (json.has("qq_name")) {
                    bindInfo.setQQNickName(json.getString("qq_name"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bindInfo;
    }

    /**
     * 解析密码修改提醒，解析成功，code=0，则接口调用成功。 如果remind为1，则表示需要进行修改，为0则不需要修改。
     */
    public static boolean parseRemindFlag(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // True only when code is 0 and remind is 1; missing keys or non-JSON input give false.
            return (json.getInt("code") == 0) && (json.getInt("remind") == 1);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 解析游戏列表。
     */
    public static ArrayList<Game> parseGameList(String result) {
        ArrayList<Game> gameList = null;
        // Empty input gives null, while a JSON array with no elements gives an empty list.
        if (!TextUtils.isEmpty(result)) {
            gameList = new ArrayList<Game>();
            try {
                // If an element fails midway, the catch ends the loop; the list keeps the games
                // added before it, and the failing one is dropped.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Game game = new Game();
                    JSONObject js = jsonArray.getJSONObject(i);

                    if (js.has("icon")) {
                        game.setIcon(js.getString("icon"));
                    }

                    if (js.has("description")) {
                        // The description key fills the game's name.
                        game.setName(js.getString("description"));
                    }

                    if (js.has("appId")) {
                        game.setAppId(js.getInt("appId"));
                    }

                    if (js.has("userId")) {
                        game.setUserId(js.getInt("userId"));
                    }

                    if (js.has("ip")) {
                        game.setIp(js.getString("ip"));
                    }

                    if (js.has("createTime")) {
                        game.setCreateTime(js.getString("createTime"));
                    }
                    gameList.add(game);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return gameList;
    }

    /**
     * 解析用户头像更新结果。
     */
    public static AvatarUploadResult parseAvatarUploadResult(String result) {
        // A bean is always returned; after a parse error it holds only the values read before the
        // failure.
        AvatarUploadResult avatarUploadResult = new AvatarUploadResult();

        try {
            JSONObject json = new JSONObject(result);
            avatarUploadResult.setCode(json.getInt("code"));
            avatarUploadResult.setMsg(json.getString("msg"));
            // The avatar key is read only for code 0; if it is missing, the catch keeps the code
            // and msg already set.
            if (json.getInt("code") == 0) {
                avatarUploadResult.setAvatar(json.getString("avatar"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return avatarUploadResult;
    }

    /**
     * 解析通用的返回结果
     */
    public static BaseResult parseBaseResult(String result) {
        BaseResult baseResult = new BaseResult();

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("code")) {
                    baseResult.setCode(json.getInt("code"));
                }

                if (json.has("msg")) {
                    baseResult.setMsg(json.getString("msg"));
                }

                // Checked after msg, so when both keys are present, message wins.
                if (json.has("message")) {
                    baseResult.setMsg(json.getString("message"));
                }

                // leaveUnit is stored as the numeric result.
                if (json.has("leaveUnit")) {
                    baseResult.setResult(json.getInt("leaveUnit"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // An empty response is reported as a network failure with code -1 and a retry message.
            baseResult.setCode(-1);
            baseResult.setMsg("网络请求失败，请稍后重试！");
        }
        return baseResult;
    }

    /**
     * 解析账号信息。解析出错时返回null。
     */
    private static Account parseAccountDetail(String details) {
        Account account = null;
        if (!TextUtils.isEmpty(details)) {
            try {
                JSONObject jsonObject = new JSONObject(details);
                account = new Account();

                if (jsonObject.has("user_name")) {
                    account.setNick(jsonObject.getString("user_name"));
                }

                if (jsonObject.has("user_account")) {
                    account.setUserName(jsonObject.getString("user_account"));
                }

                if (jsonObject.has("user_imageUrl")) {
                    account.setAvatar(jsonObject.getString("user_imageUrl"));
                }

                if (jsonObject.has("user_credit")) {
                    account.setCredit(jsonObject.getInt("user_credit"));
                }

                if (jsonObject.has("user_id")) {
                    account.setUserId(jsonObject.getInt("user_id"));
                }

                if (jsonObject.has("user_games")) {
                    account.setGames(jsonObject.getString("user_games"));
                }

                if (jsonObject.has("email")) {
                    account.setEmail(jsonObject.getString("email"));
                }

                if (jsonObject.has("mobile_number")) {
                    account.setPhone(jsonObject.getString("mobile_number"));
                }

                if (jsonObject.has("source")) {
                    // The int is narrowed to short, so values outside -32768..32767 wrap; for
                    // example, 40000 becomes -25536.
                    account.setPlatform((short) jsonObject.getInt("source"));
                }

                if (jsonObject.has("access_token")) {
                    account.setToken(jsonObject.getString("access_token"));
                }

                if (jsonObject.has("isActive")) {
                    account.setActiveState(jsonObject.getBoolean("isActive"));
                }

                if (jsonObject.has("havePwd")) {
                    account.setHasPwd(jsonObject.getBoolean("havePwd"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unlike parseBindInfo, an error in any field discards the partial account and
                // returns null.
                account = null;
            }
        }
        return account;
    }
}
