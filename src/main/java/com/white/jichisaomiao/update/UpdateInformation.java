/*
 * Static, process-wide defaults for update details: version numbers, upgrade text, download URL,
 * app name and download directory name, all mutable.
 */
package com.white.jichisaomiao.update;

/**
 * 软件系统更新信息
 */

public class UpdateInformation {

       public static int localVersion = 1; // 本地版本
       public static String upgradeinfo = ""; // 升级信息
       public static int serverVersion = 1; // 最新版本
       public static String updateurl = ""; // apk下载地址
       public static String appname = "DF6371X"; // app名称
       public static int serverFlag = 0;
       public static int lastForce = 0;
       public static String versionName = ""; // 最新版本名称
       public static String downloadDir="updatedir";
}
