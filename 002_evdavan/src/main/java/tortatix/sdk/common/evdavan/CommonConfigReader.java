/*
 * Turns the channel's init and login JSON sections into maps of Param objects for the ConfigReader
 * read hooks. Each key is the same as the JSON field name. Numbers and booleans are stored as
 * strings through String.valueOf, and CommonSDK later parses them back with getIntValue,
 * getBooleanValue or getFloatValue. The LOGIN_TYPE_* constants are the three values that
 * CommonSDK's login switch acts on.
 */
package tortatix.sdk.common.evdavan;

import android.content.Context;

import com.tortatix.sdk.core.config.ConfigReader;
import com.tortatix.sdk.core.param.Param;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置文件读取器
 */
public class CommonConfigReader extends ConfigReader {
    // 渠道唯一ID。
    public static final String EVDAVAN_CHANNEL_ID = "evdavan_channelId";
    public static final String EVDAVAN_APP_KEY = "evdavan_appKey";
    public static final String EVDAVAN_APP_ID = "evdavan_appId";

    /**
     * Each key string serves at once as the JSON field name, the map key and the Param name, so
     * renaming one changes all three.
     */
    public static final String LOGIN_TYPE = "loginType";
    public static final String ORIENTATION = "orientation";
    public static final String FULL_SCREEN = "fullScreen";
    public static final String SHARE_WEIXIN_ID = "shareWeiXin";
    public static final String OPEN_WIFI_LOCK = "openWifiLock";
    public static final String FLOAT_LOCATION = "floatLocation";
    public static final String FLOAT_LOCATION_Y = "floatLocationY";
    public static final String EVDAVAN_URL = "evdavan_url";

    public static final String UNICOM_SOFT_CODE = "unicom_softCode";
    public static final String UNICOM_KEYS = "unicom_keys";
    public static final String UNICOM_COMPANY = "unicom_company";
    public static final String UNICOM_GAME_NAME = "unicom_gameName";

    // 登陆类型，从内置于游戏中登陆
    public static final int LOGIN_TYPE_GAME = 0;

    // 登陆类型，使用 doTortatixLogin 登陆
    public static final int LOGIN_TYPE_TORTATIX = 1;

    // 登陆类型，使用老虎游戏SDK登陆
    public final static int LOGIN_TYPE_EVDAVAN = 2;

    public CommonConfigReader(Context context) {
        super(context);
    }

    /**
     * Every field is read with a throwing org.json getter, so a missing field or a value of the
     * wrong type, such as a non-numeric evdavan_appId, aborts the whole read with JSONException;
     * no field has a default. Numbers become decimal strings, so {"orientation": 1} is stored as
     * "1".
     */
    @Override
    protected HashMap<String, Param> readChannelInitParams(JSONObject initConfigJSONObject) throws JSONException {
        HashMap<String, Param> evdavanInitParams = new HashMap<String, Param>();
        // App ID and channel ID are read as ints but kept as strings, and initEvdavan parses them
        // back with getIntValue; these three are the only init Params built with true as the last
        // argument.
        evdavanInitParams.put(EVDAVAN_APP_ID, new Param(EVDAVAN_APP_ID,
                String.valueOf(initConfigJSONObject.getInt(EVDAVAN_APP_ID)), true));
        evdavanInitParams.put(EVDAVAN_APP_KEY, new Param(EVDAVAN_APP_KEY,
                initConfigJSONObject.getString(EVDAVAN_APP_KEY), true));
        evdavanInitParams.put(EVDAVAN_CHANNEL_ID, new Param(EVDAVAN_CHANNEL_ID,
                String.valueOf(initConfigJSONObject.getInt(EVDAVAN_CHANNEL_ID)), true));

        evdavanInitParams.put(ORIENTATION, new Param(ORIENTATION,
                String.valueOf(initConfigJSONObject.getInt(ORIENTATION)), false));
        evdavanInitParams.put(FULL_SCREEN, new Param(FULL_SCREEN,
                String.valueOf(initConfigJSONObject.getBoolean(FULL_SCREEN)), false));
        evdavanInitParams.put(SHARE_WEIXIN_ID, new Param(SHARE_WEIXIN_ID,
                initConfigJSONObject.getString(SHARE_WEIXIN_ID), false));
        evdavanInitParams.put(OPEN_WIFI_LOCK, new Param(OPEN_WIFI_LOCK,
                String.valueOf(initConfigJSONObject.getBoolean(OPEN_WIFI_LOCK)), false));
        evdavanInitParams.put(FLOAT_LOCATION, new Param(FLOAT_LOCATION,
                String.valueOf(initConfigJSONObject.getInt(FLOAT_LOCATION)), false));
        // floatLocationY is read as a string, so a value like "0.25" is kept unchanged here and
        // only becomes a float in showFloatViewImpl.
        evdavanInitParams.put(FLOAT_LOCATION_Y, new Param(FLOAT_LOCATION_Y,
                String.valueOf(initConfigJSONObject.getString(FLOAT_LOCATION_Y)), false));
        evdavanInitParams.put(EVDAVAN_URL, new Param(EVDAVAN_URL,
                String.valueOf(initConfigJSONObject.getString(EVDAVAN_URL)), false));

        // The soft code must be a JSON number; CommonSDK turns the stored string back into an int
        // and then into a string again before passing it on, so 123 ends up as "123".
        evdavanInitParams.put(UNICOM_SOFT_CODE, new Param(UNICOM_SOFT_CODE,
                String.valueOf(initConfigJSONObject.getInt(UNICOM_SOFT_CODE)), false));
        evdavanInitParams.put(UNICOM_KEYS, new Param(UNICOM_KEYS,
                initConfigJSONObject.getString(UNICOM_KEYS), false));
        evdavanInitParams.put(UNICOM_COMPANY, new Param(UNICOM_COMPANY,
                initConfigJSONObject.getString(UNICOM_COMPANY), false));
        evdavanInitParams.put(UNICOM_GAME_NAME, new Param(UNICOM_GAME_NAME,
                initConfigJSONObject.getString(UNICOM_GAME_NAME), false));

        return evdavanInitParams;
    }

    /**
     * Login config holds only loginType, stored as a string such as "2"; evdavanLogin parses it
     * and compares it with the LOGIN_TYPE_* constants.
     */
    @Override
    protected HashMap<String, Param> readChannelLoginParams(JSONObject loginConfigJSONObject) throws JSONException {

        HashMap<String, Param> loginConfig = new HashMap<String, Param>();
        loginConfig.put(LOGIN_TYPE,
                new Param(LOGIN_TYPE, String.valueOf(loginConfigJSONObject.getInt(LOGIN_TYPE)), true));
        return loginConfig;
    }
}
