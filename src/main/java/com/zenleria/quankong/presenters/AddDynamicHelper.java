/*
 * Publishes a text-and-image post for a user through a form POST. A post with no text and no
 * images is rejected locally, and the request is never sent. Each image path is turned into Base64
 * text and its extension is collected. Both lists are joined with "@" and sent as the images and
 * imgtype fields. The outcome reaches the caller through AddFriendMessageCallback, on the thread
 * of NetCallback's shared handler.
 */
package com.zenleria.quankong.presenters;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.utils.TextUtil;
import com.zenleria.quankong.utils.UIUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class AddDynamicHelper {

    public interface AddFriendMessageCallback {
        void onSuccess();

        void onFail();
    }

    public void addFriendMessage(String userId, String content, String[] images,
                                 final AddFriendMessageCallback callback) {


        // A null or empty content counts as no text. Images must also be null or have length 0 for
        // the post to be refused.
        if (TextUtils.isEmpty(content) && (images == null || images.length == 0)) {
            UIUtils.toastLongMessage("不能发表空的动态");
            // The caller may be off the main thread; its callbacks touch views.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail();
                }
            });
            return;
        }

        // 图片以base64编码，多个之间用@分隔
        StringBuffer sb_img = new StringBuffer();
        StringBuffer sb_imgtype = new StringBuffer();
        // With two paths, sb_img becomes "enc1@enc2@" and sb_imgtype gets one extension per path
        // with the same separators. The two fields therefore line up by position.
        if (images != null && images.length > 0) {
            for (String s : images) {
                sb_img.append(ImageUtil.imageToBase64(s));
                sb_img.append("@");
                sb_imgtype.append(TextUtil.getExtensionName(s));
                sb_imgtype.append("@");
            }
            // This only runs when at least one image was appended, so the buffers are never empty
            // here. It strips the final "@" from each.
            sb_img.delete(sb_img.length() - 1, sb_img.length());
            sb_imgtype.delete(sb_imgtype.length() - 1, sb_imgtype.length());
        }

        // Without images, both images and imgtype are sent as empty strings.
        Map<String, String> map = new HashMap<>();
        map.put("userid", userId);
        map.put("content", content);
        map.put("images", sb_img.toString());
        map.put("imgtype", sb_imgtype.toString());


        OkHttpUtils.post("http://app-server.example/mobile/friendCircle.php?act=addFriendMessage", map, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                UIUtils.toastLongMessage(baseResponse.msg);
                callback.onSuccess();
            }

            @Override
            public void onFailure(Call call, BaseResponse response) {
                // This override is already called on the handler's thread by NetCallback, so
                // onFail can be called directly after the toast.
                super.onFailure(call, response);
                callback.onFail();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // OkHttp calls the IOException path on its own thread, so onFail is posted to the
                // handler to match the other paths.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail();
                    }
                });
            }
        });
    }
}
