package com.zenleria.quankong.model;

/**
 * Data holder for a gift, with its id, image, name, voice name, sort key, count and a price stored
 * as a double.
 */
public class GiftInfo {

    /**
     * giftid : 1
     * giftname : 花插
     * voice_name :
     * price : 88.0
     */

    public String giftid;
    public String giftimage;
    public String giftname;
    public String voice_name;
    public String sort;
    public int num;
    public double  price;
}
