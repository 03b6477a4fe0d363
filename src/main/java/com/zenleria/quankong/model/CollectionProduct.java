package com.zenleria.quankong.model;

/**
 * Gson maps by field name, so these names must match the JSON keys.
 */
public class CollectionProduct {
    /**
     * url : /1/4
     * goods_id : 4
     * goods_name : London赫兹 高尔夫球杆碳纤维一号木杆h1女士碳杆尤溪大品牌９９新轻
     * goods_thumb : 跨境原单尾货　多款品牌多个品类等特惠处理，每周二五上新时间：里约奥运会会徽里约奥运会会徽里约奥运会会徽
     */

    public String url;
    public String goods_id;
    public String goods_name;
    public String goods_thumb;
}
