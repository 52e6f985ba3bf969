/*
 * Shared numeric codes for SDK calls that choose an account binding target, a WeChat share
 * destination or a screen orientation.
 */
package com.evdavan.sdk;

public interface CoreInterface {
	
	short BIND_QQ = 0;
	short BIND_SINA = 2;
	
	short WEIXIN_SHARE_TO_FRIEND = 0;//分享给朋友
    short WEIXIN_SHARE_TO_COMMUNITY = 1;//分享给朋友圈

	
	/**
	 * Orientation codes run from 0 to 4.
	 */
	int SCREEN_ORIENTATION_NO_SETTING = 0;//恢复默认配置
    int SCREEN_ORIENTATION_LAND = 1;//强制横屏
    int SCREEN_ORIENTATION_SENSOR_LAND = 2;//横屏，随传感器翻转
    int SCREEN_ORIENTATION_PORT = 3;//强制竖屏
    int SCREEN_ORIENTATION_SENSOR_PORT = 4;//竖屏，随传感器翻转
}
