package com.white.jichisaomiao.update;

/**
 * 更新网络请求地址
 */
public class Web {

    //应用更新接口地址，包名拼接在最后
    public static String root = "https://update.example/config/pkg?pkg=";
}
