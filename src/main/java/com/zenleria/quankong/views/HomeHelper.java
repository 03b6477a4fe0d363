/*
 * Wraps the two home-page POST requests. Each posts to a fixed endpoint and hands the result to a
 * one-method callback. The goods request parses the response into a HomeResponse first, while the
 * banner request passes the raw BaseResponse for the caller to parse. Failures go only to
 * NetCallback's default handling, so the callbacks here are never told about them.
 */
package com.zenleria.quankong.views;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.HomeResponse;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;

import okhttp3.Call;

public class HomeHelper {
    public interface HomeHelperCallback {
        public void onSuccess(HomeResponse response);
    }

    public interface GetIndexBannerCallback {
        public void onSuccess(BaseResponse response);
    }

    public void getIndexGoodsad(final HomeHelperCallback callback) {
        OkHttpUtils.post("http://qk.example/mobile/newuser.php?act=getIndexGoodsad", new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                try {
                    // If parsing throws, nothing is reported and the callback is not called. A
                    // null callback is allowed and simply skipped.
                    HomeResponse response = baseResponse.getObj(HomeResponse.class);
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call call, BaseResponse response) {
                super.onFailure(call, response);
            }
        });
    }



    public void getIndexBanner(final GetIndexBannerCallback callback) {
        OkHttpUtils.post("http://qk.example/mobile/newuser.php?act=getIndexBanner", new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                // With a null callback the request still runs, but its result is dropped.
                if (callback != null) {
                    callback.onSuccess(baseResponse);
                }
            }

            @Override
            public void onFailure(Call call, BaseResponse response) {
                super.onFailure(call, response);
            }
        });
    }

}
