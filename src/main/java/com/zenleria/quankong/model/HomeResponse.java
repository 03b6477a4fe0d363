/*
 * Home screen payload made of a list of ads and a list of goods. Each entry is a nested holder
 * with name, url and image strings.
 */
package com.zenleria.quankong.model;

import java.util.List;

public class HomeResponse {

    public List<ADS> ads;
    public List<Goods> goods;

    public static class ADS {
        /**
         * name : 铺货专用
         */

        public String name;
        public String url;
        public String image;
    }

    public static class Goods {
        /**
         * name : 独家代销拍卖
         * url : /1/9
         */

        public String name;
        public String url;
        public String image;
    }
}
