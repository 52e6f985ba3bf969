/*
 * Gson model of the forum login reply that maps snake_case keys such as forum_list and
 * customer_fid onto fields; it has getters only, so its values come from deserialization.
 * sectionList is null, the forum id 0 and updateJs false when the reply leaves them out.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 论坛登录信息：版块列表、客服版块及详情页脚本更新。
 * 也以Gson整体存入本地配置。
 */
public class ForumAccount {

    @Expose
    @SerializedName("forum_list")
    private List<Section> sectionList;

    @Expose
    @SerializedName("customer_fid")
    private int customerForumId;

    @Expose
    @SerializedName("update_js")
    private boolean updateJs;

    @Expose
    @SerializedName("js_update_path")
    private String jsUpdatePath;

    public List<Section> getSectionList() {
        return sectionList;
    }

    public int getCustomerForumId() {
        return customerForumId;
    }

    public boolean isUpdateJs() {
        return updateJs;
    }

    public String getJsUpdatePath() {
        return jsUpdatePath;
    }
}
