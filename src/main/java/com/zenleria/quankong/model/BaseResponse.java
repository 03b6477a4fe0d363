/*
 * Wraps a server JSON reply as an error code, a message and a raw data string. Callers then decode
 * that data string a second time with Gson, as a single object, a typed list or a map.
 */
package com.zenleria.quankong.model;

import com.google.gson.Gson;
import com.tencent.TIMMessage;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BaseResponse {
    /**
     * error : 0
     * msg : 成功
     * data :
     */


    public int error = -1;
    public String msg;
    public String data;
    public TIMMessage message;

    public BaseResponse() {
    }

    /**
     * A nested object or array under "data" is kept as its JSON text by getString, which is what
     * the getObj, getList and getMap methods decode. Parse failures are printed and swallowed, so
     * fields keep their defaults.
     */
    public BaseResponse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            error = object.has("error") ? object.getInt("error") : -1;
            msg = object.has("msg") ? object.getString("msg") : "";
            data = object.has("data") ? object.getString("data") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public <T> T getObj(Class<T> clazz) {
        return new Gson().fromJson(data, clazz);
    }

    public <T> ArrayList<T> getList(Class clazz) {
        // Builds the type List<clazz> so that Gson creates clazz elements. For example, a data
        // value of "[{...}]" with GiftInfo.class yields an ArrayList of GiftInfo.
        ParameterizedTypeImpl impl = new ParameterizedTypeImpl(clazz);
        return (ArrayList<T>) new Gson().fromJson(data, impl);
    }

    public Map<String, String> getMap(){
        return new Gson().fromJson(data,Map.class);
    }

    @Override
    public String toString() {
        return "error:" + error + "    msg:" + msg + "     data:" + data;
    }


    /**
     * Describes the generic type List<clazz>: raw type List, one type argument and no owner type.
     */
    private class ParameterizedTypeImpl implements ParameterizedType {
        Class clazz;

        public ParameterizedTypeImpl(Class clz) {
            clazz = clz;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{clazz};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}
