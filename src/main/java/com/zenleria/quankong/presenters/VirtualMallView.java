/*
 * Adapts gift data for the mall screen: the GiftInfo list from GiftDialogHelper becomes display
 * maps that are passed to the one abstract method, while the other listener callbacks do nothing.
 */
package com.zenleria.quankong.presenters;

import com.zenleria.quankong.model.GiftInfo;
import com.zenleria.quankong.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：虚拟商城Presenter
 */

public abstract class VirtualMallView
        implements GiftDialogHelper.GiftDialogHelperListener {

    /**
     * The incoming list argument is ignored. Each GiftInfo becomes one map in the same order, with
     * type fixed at "1" and cost and holding prefixed by their Chinese labels; for example, price
     * 10 gives tvCost "售价：10".
     */
    @Override
    public void onGetGiftsNetSeccuss(List<Map<String, String>> list, List<GiftInfo> srcList) {
        List<Map<String, String>> gifts = new ArrayList<Map<String, String>>();
        for (GiftInfo src : srcList) {
            Map<String, String> dst = new HashMap<String, String>();
            dst.put("type", "1");
            dst.put("imgIcon", src.giftimage);
            dst.put("tvName", src.giftname);
            dst.put("tvCost", "售价：" + src.price);
            dst.put("tvHold", "拥有：" + src.num);
            gifts.add(dst);
        }

        onGetMallGiftsNetSeccuss(gifts, srcList);
    }

    /**
     * Empty defaults mean subclasses only have to implement onGetMallGiftsNetSeccuss.
     */
    @Override
    public void onSendGiftNetSeccess() {

    }

    @Override
    public void onNoGifts(GiftInfo giftInfo) {

    }

    /**
     * gifts and srcList have equal length and matching order, so index i in each describes the
     * same gift.
     */
    public abstract void onGetMallGiftsNetSeccuss(List<Map<String, String>> gifts, List<GiftInfo> srcList);

    @Override
    public void onGetUserinfoNetSeccess(UserInfo userInfo) {

    }
}
