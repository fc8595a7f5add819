/*
 * Turns JSON array text into a list of menu entries and writes each entry back as a JSON object
 * string through toString. The JSON constructor is private, so parseMenuItems is the only way to
 * build an entry from JSON.
 */
package com.pelvobex.android.sdk.model;

import com.pelvobex.android.sdk.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜单类
 *
 * 封装菜单名称、链接等信息
 */
public final class MenuItem extends BaseModel {

    /**
     * 菜单名称
     */
    public String title;

    /**
     * 菜单跳转地址
     */
    public String url;

    public String iconPath;
    public String id;
    public String seq;

    public MenuItem() {

    }

    /**
     *构造
     */
    private MenuItem(JSONObject json) {
        if (StringUtils.isNotEmpty(json)) {
            this.title = json.optString("title");
            this.url = json.optString("url");
            this.id = json.optString("id");
            this.seq = json.optString("seq");
        }
    }

    /**
     * 解析菜单数据
     *
     * @param data 数据
     * @return 返回菜单列表
     */
    public static ArrayList parseMenuItems(String data) {
        // Invalid text yields an empty list. If entry i is not an object, getJSONObject throws and
        // the entries before i stay in the list, so callers can get a partial result instead of an
        // error.
        ArrayList result = new ArrayList();
        try {
            JSONArray array = new JSONArray(data);
            if (StringUtils.isNotEmpty(array)) {
                for (int i = 0; i < array.length(); i++) {
                    result.add(new MenuItem(array.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 转换成JSON
     *
     * @return 跟原来一样的JSONObject
     */
    private JSONObject toJson() {
        // Uses the same keys as the constructor, so wrapping toString output in an array and
        // passing it to parseMenuItems gives back the same title, url, id and seq.
        JSONObject json = new JSONObject();
        try {
            json.put("title", this.title);
            json.put("url", this.url);
            json.put("seq", this.seq);
            json.put("id", this.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 重写toString方法, 返回JSON字符串
     *
     * @return
     */
    @Override
    public final String toString() {
        return this.toJson().toString();
    }
}
