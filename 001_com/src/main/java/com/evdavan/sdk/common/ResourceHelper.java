package com.evdavan.sdk.common;

import android.content.Context;

/**
 * 资源文件
 */
public final class ResourceHelper {
    /**
     * 获取资源文件Id
     *
     * @param context      The context of current.
     * @param identityName 资源名称
     * @param type         资源类型
     * @return 资源文件Id
     */
    public static int getResourceId(Context context, String identityName, String type) {
        // getIdentifier returns 0 when no resource with this name and type exists in the app
        // package.
        return context.getResources().getIdentifier(identityName, type, context.getPackageName());
    }

    /**
     * 获取字符串资源
     *
     * @param context      The context of current.
     * @param stringResPid 字符串资源名称
     * @return Text in the string file.
     */
    public static String getString(Context context, String stringResPid) {
        // An unknown name yields id 0, which makes getString throw Resources.NotFoundException.
        return context.getResources().getString(getResourceId(context, stringResPid, "string"));
    }
}
