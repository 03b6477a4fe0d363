/*
 * Wraps the app's private SharedPreferences file, named after the package, in static getters and
 * setters. Each call fetches the preferences again from QuangKongApp.getApplication(), so that
 * context must exist before any call. Writes use apply(), which updates memory at once and writes
 * to disk in the background. Maps and lists are each stored as one JSON string under their key and
 * parsed back on read.
 */
package com.zenleria.quankong.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zenleria.quankong.QuangKongApp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's SharedPreferences. Maps and lists are kept as JSON text.
 */
public class SpUtil {
    /**
     * One shared Gson instance writes maps and lists and reads lists back.
     */
    private static final Gson gson = new Gson();

    private static SharedPreferences sp() {
        Context context = QuangKongApp.getApplication();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    /**
     * A missing key gives "", not null, unlike getMap and getList.
     */
    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    /**
     * Values come back as Strings even where the stored map held numbers (Gson reads JSON numbers
     * as Double): 401.0 comes back as "401". Null when nothing is stored under the key.
     */
    public static Map<String, String> getMap(String key) {
        // A null default is how a missing key is told apart from a stored map.
        String json = sp().getString(key, null);
        if (json == null) {
            return null;
        }
        // The stored text must be a JSON object; any other JSON makes getAsJsonObject throw.
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                map.put(entry.getKey(), null);
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                // Numbers are made plain: "1.50" becomes "1.5", and 1000.0 strips to 1E+3, which
                // toPlainString turns back into "1000".
                map.put(entry.getKey(), new BigDecimal(value.getAsString()).stripTrailingZeros().toPlainString());
            } else if (value.isJsonPrimitive()) {
                map.put(entry.getKey(), value.getAsString());
            } else {
                // Nested objects and arrays are kept as their JSON text.
                map.put(entry.getKey(), value.toString());
            }
        }
        return map;
    }

    public static void putMap(String key, Map<String, String> map) {
        // A null map stores null, which the editor treats as removing the key, so a later getMap
        // returns null.
        sp().edit().putString(key, map == null ? null : gson.toJson(map)).apply();
    }

    /**
     * Null when nothing is stored under the key.
     */
    public static List<String> getList(String key) {
        String json = sp().getString(key, null);
        if (json == null) {
            return null;
        }
        // The stored text must be a JSON array of strings, or Gson throws.
        return gson.fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public static void putList(String key, List<String> list) {
        sp().edit().putString(key, list == null ? null : gson.toJson(list)).apply();
    }
}
