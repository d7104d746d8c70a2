/*
 * Reads an installed package's version code through PackageManager and returns 0 if the lookup
 * throws, for example when the package is not installed.
 */
package com.raltevex.support.util;

import android.content.Context;

public class VersionUtil {

    /**
     * 获取指定应用的版本号，失败时返回0
     */
    public static int getVersionCode(Context ctx,String packageName) {
        int versionCode = 0;
        try {
            versionCode = ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
