package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 版块的主题分类列表。
 */
public class ThemeTypeList {

    @Expose
    @SerializedName("threadtypes")
    private List<ThemeType> themeTypeList;

    public List<ThemeType> getThemeTypeList() {
        return themeTypeList;
    }
}
