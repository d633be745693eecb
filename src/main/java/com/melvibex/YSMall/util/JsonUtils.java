package com.melvibex.YSMall.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON to beans and back through Gson, which fills private fields by their JSON names, so the
 * beans need neither setters nor a no-argument constructor.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /**
     * Always an ArrayList (callers cast it); empty for empty text.
     */
    public static <T> List<T> fromJsonList(String json, Class<T> cls) {
        ArrayList<T> list = GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
        return list != null ? list : new ArrayList<T>();
    }

    /**
     * A null array gives an empty ArrayList.
     */
    public static <T> List<T> fromJsonArray(JSONArray array, Class<T> cls) {
        return array == null ? new ArrayList<T>() : fromJsonList(array.toString(), cls);
    }

    public static String listToJson(List<?> list) {
        return GSON.toJson(list);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
