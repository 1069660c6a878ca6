package kd.ebg.egf.common.utils;

import java.util.List;

import com.alibaba.fastjson.JSON;

/** Stand-in for EBG's JSON helpers, over fastjson. */
public class JsonUtil {
    public static String toJson(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static <T> List<T> json2Array(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }
}
