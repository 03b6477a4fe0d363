/*
 * Parses OkHttp replies that carry a JSON envelope and hands the outcome to the thread of the
 * shared handler. onResponse reads the body once and copies the error, msg and data fields into a
 * BaseResponse. It then posts to the handler: error 0 goes to the subclass's onHttpSuccess, and
 * any other value goes to onFailure(Call, BaseResponse), which toasts the server message.
 * Transport failures toast either a timeout text or the exception message. OkHttpUtils fills url
 * and param before the request is queued.
 */
package com.zenleria.quankong.net;

import android.os.Handler;
import android.text.TextUtils;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.utils.UIUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Des :OKHttp的回调接口（封装了json解析）
 */
public abstract class NetCallback implements Callback {

    public String url;
    public Map<String, String> param;

    /**
     * A Handler built without a Looper binds to the looper of the thread that runs this class's
     * static initialiser. Every post in this file and in OkHttpUtils.download goes through it.
     */
    public static Handler handler = new Handler();

    public abstract void onHttpSuccess(BaseResponse baseResponse);

    @Override
    public void onFailure(final Call call, final IOException exception) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (exception instanceof SocketTimeoutException) {
                    UIUtils.toastShortMessage("请求超时");
                } else {
                    UIUtils.toastShortMessage(exception.getMessage());
                }
            }
        });
    }

    public void onFailure(final Call call, final BaseResponse response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(response.msg)) {
                    UIUtils.toastShortMessage(response.msg);
                }
            }
        });
    }

    @Override
    public void onResponse(final Call call, Response response) {
        final BaseResponse baseResponse = new BaseResponse();
        String body = "";
        try {
            // An OkHttp body can be read only once, so the string is kept for the error toast
            // below.
            body = response.body().string();

            JSONObject object = new JSONObject(body);
            // When the error field is missing the value is -1, so a reply without it takes the
            // failure branch. For example, {"msg":"x"} makes onFailure toast "x".
            baseResponse.error = object.has("error") ? object.getInt("error") : -1;
            baseResponse.msg = object.has("msg") ? object.getString("msg") : "";
            baseResponse.data = object.has("data") ? object.getString("data") : "";
        } catch (Exception e) {
            // If the body was read but is not valid JSON, the raw body is shown. Otherwise the
            // exception text is shown.
            if (!TextUtils.isEmpty(body)) {
                UIUtils.toastLongMessage(body);
            } else {
                UIUtils.toastLongMessage(e.getMessage());
            }
        }

        // The branch is posted even after a parse failure, so it runs with whatever the
        // BaseResponse holds. Subclass hooks therefore run on the handler's thread, not on
        // OkHttp's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (baseResponse.error == 0) {
                    onHttpSuccess(baseResponse);
                } else {
                    onFailure(call, baseResponse);
                }
            }
        });
    }

}
