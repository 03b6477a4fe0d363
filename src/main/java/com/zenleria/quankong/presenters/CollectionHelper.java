/*
 * Loads one page of a user's saved products and turns each into a row map with imgIcon, tvName and
 * url keys. The page number is sent as a decimal string. No failure hook is overridden, so on an
 * error the base class only shows a toast and the callback is never called.
 */
package com.zenleria.quankong.presenters;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.CollectionProduct;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Des :我的收藏
 */
public class CollectionHelper {


    public interface GetCollectionsCallback {
        void onSuccess(List<Map<String, String>> list);
    }

    /**
     * 获取我的收藏
     */
    public void getCollections(String userId, int page, final GetCollectionsCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", userId);
        // For example, page 2 is sent as "2".
        map.put("page", "" + page);

        OkHttpUtils.post("http://app-server.example/mobile/newuser.php?act=getCollections", map, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                List<CollectionProduct> listBeen = baseResponse.getList(CollectionProduct.class);
                List<Map<String, String>> list = new ArrayList<>();

                for (CollectionProduct bean : listBeen) {
                    Map<String, String> map = new HashMap<>();
                    map.put("imgIcon", bean.goods_thumb);
                    map.put("tvName", bean.goods_name);
                    map.put("url", bean.url);
                    list.add(map);
                }
                // Rows follow the order of the parsed CollectionProduct list.
                callback.onSuccess(list);
            }
        });
    }
}
