package com.velnelia.opalyer.antiaddictionkit.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class CgGsonUtil {
    private static final Gson gson = new Gson();

    /**
     * Null when the text can't be read as that type.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        try {
            return gson.fromJson(json, typeOfT);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
