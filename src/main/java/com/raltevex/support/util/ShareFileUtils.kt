/*
 * Shares local files with a fixed external app by turning each File into a content URI from this
 * app's FileProvider and sending the URIs in an explicit send intent. Each public method first
 * checks that the target package is installed. It then builds the URI list, chooses single or
 * multiple send from the list size, and starts the activity. Any exception inside the try becomes
 * a failure toast instead of propagating. The private helper follows the same flow for any package
 * and class pair.
 */
package com.raltevex.support.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.AppUtils
import com.raltevex.support.ext.toast
import java.io.File

object ShareFileUtils {
    /**
     * Builds the same kind of intent for a caller-chosen pkg and cls, with no installed-package
     * check. A missing component makes startActivity throw, and the catch turns that into the
     * failure toast.
     */
    private fun shareBitmap(
        context: Context,
        pkg: String,
        cls: String,
        description: String = "",
        vararg files: File
    ) {
        checkFileUriExposure()
        try {
            val imageUris = ArrayList<Uri>()
            files.forEach {
                // The authority must match a provider declared as packageName plus .fileprovider.
                // A file outside that provider's configured paths makes getUriForFile throw, which
                // aborts the whole share.
                val imageUri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", it)
                imageUris.add(imageUri)
            }
            val intent = Intent()
            intent.component = ComponentName(pkg, cls)
            // Two or more URIs use ACTION_SEND_MULTIPLE, and one or zero use ACTION_SEND. With no
            // files, the intent carries no stream extra at all.
            intent.action = if (imageUris.size > 1) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SEND
            // NEW_TASK lets a non-activity Context start the activity, and the read grant lets the
            // receiver open the content URIs.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.putExtra(Intent.EXTRA_TEXT, "fafafafa")
            if (imageUris.size > 1) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris)
            } else if (imageUris.size == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUris[0])
            }
            if (description.isNotBlank()) {
                intent.putExtra("Kdescription", description)
            }
            intent.type = "image/*"
            context.startActivity(intent)
        } catch (e: Exception) {
            toast("分享失败，未知错误")
        }
    }

    private fun checkFileUriExposure() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }


    fun shareBitmapToWeiXinFriend(context: Context, text: String = "", vararg files: File) {
        // This check runs before any URI work, so a missing app gets its own toast instead of the
        // generic failure one.
        if (AppUtils.isAppInstalled("com.tencent.mm")) {
            try {
                checkFileUriExposure()
                val imageUris = ArrayList<Uri>()
                files.forEach {
                    val imageUri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", it)
                    imageUris.add(imageUri)
                }
                val intent = Intent()
                intent.component = ComponentName(
                    "com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI"
                )
                intent.action = if (imageUris.size > 1) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SEND
                // Unlike the other two builders, this one falls back to text/plain when no files
                // are passed, so a text-only share is possible.
                intent.type = if (imageUris.isEmpty()) "text/plain" else "image/*"
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
                intent.putExtra(Intent.EXTRA_TEXT, text)
                if (imageUris.size > 1) {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris)
                } else if (imageUris.size == 1) {
                    intent.putExtra(Intent.EXTRA_STREAM, imageUris[0])
                }
                context.startActivity(intent)
            } catch (e: Exception) {
                toast("分享失败，未知错误")
            }
        } else {
            toast("您还没有安装微信")
        }
    }

    fun shareBitmapToWeiXinTimeLine(
        context: Context,
        text: String = "",
        vararg files: File
    ) {
        if (AppUtils.isAppInstalled("com.tencent.mm")) {
            try {
                checkFileUriExposure()
                val imageUris = ArrayList<Uri>()
                files.forEach {
                    val imageUri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", it)
                    imageUris.add(imageUri)
                }
                val intent = Intent()
                intent.component = ComponentName(
                    "com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI"
                )
                intent.action = if (imageUris.size > 1) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SEND
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
                intent.putExtra("Kdescription", text)
                intent.type = "image/*"
                if (imageUris.size > 1) {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris)
                } else if (imageUris.size == 1) {
                    intent.putExtra(Intent.EXTRA_STREAM, imageUris[0])
                }
                context.startActivity(intent)
            } catch (e: Exception) {
                toast("分享失败，未知错误")
            }
        } else {
            toast("您还没有安装微信")
        }
    }


}
