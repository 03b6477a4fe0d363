/*
 * Data holder for one posted item. It holds the author id and time, the text, images keyed by
 * string, the author's avatar and nickname, and an isown flag.
 */
package com.zenleria.quankong.model;

import java.util.Map;

public class Dynamic {
    /**
     * id : 7
     * userid : 7
     * addtime : 2017-02-09 21:26:10
     */

    public String id;
    public String userid;
    public String addtime;
    public String content;
    public Map<String, String> images;
    public String headimg;
    public String nickname;
    public int isown;
}
