/*
 * Searches for one user by keyword and sends friend requests. searchUser reports failures to the
 * caller through onfail after NetCallback's default handling has run. addFrends reports only
 * success, after first toasting the server message. Callbacks are called without a null check.
 */
package com.zenleria.quankong.presenters;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.utils.UIUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class SearchPersonHelper {

    public void searchUser(String keyword, final SearchUserCallback callback){

        Map<String,String> parmas=new HashMap<>();

        parmas.put("keyword",keyword);

        OkHttpUtils.post("http://api.chatroom.example/mobile/newuser.php?act=searchUser", parmas, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse response) {
                // The response is parsed as a single UserInfo, not a list.
                UserInfo userInfo=response.getObj(UserInfo.class);

                callback.onSuccess(userInfo);
            }

            @Override
            public void onFailure(Call call, BaseResponse response) {
                super.onFailure(call, response);

                callback.onfail();
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                super.onFailure(call, ex);
                // onfail runs for both error responses and network IOExceptions, so the caller can
                // stop waiting in either failure path.
                callback.onfail();
            }
        });
    }


    public void addFrends(String userId, String frendId, final AddFrendsCallback callback){

        Map<String,String> parmas=new HashMap<>();

        parmas.put("userid",userId);
        parmas.put("frendid",frendId);

        OkHttpUtils.post("http://api.chatroom.example/mobile/newuser.php?act=addFrends", parmas, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse response) {

                UIUtils.toastLongMessage(response.msg);


                callback.onSuccess(response);
            }

            @Override
            public void onFailure(Call call, BaseResponse response) {
                // Only calls super, so the caller's callback is not told of the failure.
                super.onFailure(call, response);


            }
        });
    }


    public interface AddFrendsCallback{
        void onSuccess(BaseResponse response);
    }
    public interface SearchUserCallback{
        void onSuccess(UserInfo user);

        void onfail();
    }
}
