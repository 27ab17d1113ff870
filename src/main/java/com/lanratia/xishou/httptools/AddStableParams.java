/*
 * Adds the fixed device fields that requests carry to a caller's parameter map.
 */
package com.lanratia.xishou.httptools;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * @ClassName: AddStableParams
 * @Description: 访问网络时需要的默认配置参数
 */
public class AddStableParams {
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS",
            Locale.CHINA);
    private static String KEY = "abcd1234";

    /**
     * Changes the passed map in place and returns that same instance. Existing values under these
     * three keys are overwritten.
     */
    public static HashMap<String, String> addStableParams(
            HashMap<String, String> map) {
        map.put("did", "2");
        map.put("dkey", "yh_android");
        map.put("dsecret", "YOUR_DSECRET");
        return map;
    }
}
