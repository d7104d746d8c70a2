/*
 * Context helpers that read the app's label, test whether the active network is Wi-Fi, and open an
 * APK in the system installer.
 */
package com.raltevex.updateapputils.extension

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

fun Context.getAppName(): String {
    try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // If packageInfo or applicationInfo is null, the safe calls give null, and toString()
        // returns the literal text "null".
        return packageInfo?.applicationInfo?.loadLabel(packageManager).toString()
    } catch (e: Exception) {
        // Rethrows unchanged, so a NameNotFoundException reaches the caller.
        throw e
    }
}

/**
 * Returns false when the service is missing or there is no active network, because null never
 * equals TYPE_WIFI.
 */
fun Context.isWifiConnected() = (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
    ?.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI

/**
 * 安装apk
 */
fun Context.installApk(apkPath: String?) {
    // A null or empty path returns without starting anything.
    if (apkPath.isNullOrEmpty()) return
    val intent = Intent(Intent.ACTION_VIEW)
    val apkUri: Uri
    val apkFile = File(apkPath)
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
            // Android 7.0以上
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // 参数2 为fileProvider的唯一标识
            apkUri = FileProvider.getUriForFile(this, "$packageName.fileprovider", apkFile)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        }
        else -> {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
        }
    }
    // NEW_TASK is required because the receiver may be a non-Activity Context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
