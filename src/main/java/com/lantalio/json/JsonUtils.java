package com.lantalio.json;

import com.alibaba.fastjson.JSON;

/**
 * JSON (de)serialisation of the framework's models, over fastjson.
 */
public class JsonUtils {

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
