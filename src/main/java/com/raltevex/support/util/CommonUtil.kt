/*
 * Collects app-wide helpers that read layout ids from annotations, connect a RecyclerView to a
 * vlayout DelegateAdapter, look up colors and strings through MyApp.instance, and check network
 * state and installed payment apps. It also pulls paragraph text out of HTML and formats money to
 * two decimals. The object keeps no state of its own. The permission helper passes a request to
 * XXPermissions: the callback runs successBlock only when every permission is granted. On denial
 * it chooses a dialog from the never and isMust flags, and confirming a re-ask dialog runs the
 * whole request again with the same arguments.
 */
package com.raltevex.support.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.raltevex.support.R
import com.alibaba.android.vlayout.DelegateAdapter
import com.raltevex.support.application.MyApp
import com.raltevex.support.dialog.MessageDialog
import com.raltevex.support.dialog.PermissionMessageDialog
import com.raltevex.support.entity.AppVersionEntity
import com.raltevex.support.ext.toast
import com.raltevex.support.inject.ContentView
import com.raltevex.support.inject.ItemView
import com.raltevex.support.inject.UnBindLayoutResException
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import java.math.BigDecimal
import java.util.regex.Pattern

object CommonUtil {

    private const val TAG = "CommonUtil"


    fun <T : Any> getLayoutRes(javaClass: Class<T>): Int {
        val res = javaClass.getAnnotation(ContentView::class.java)
        if (res == null || res.value == 0) throw UnBindLayoutResException()
        return res.value
    }

    fun <T : Any> getItemLayoutRes(javaClass: Class<T>): Int {
        val res = javaClass.getAnnotation(ItemView::class.java)
        if (res == null || res.value == 0) throw UnBindLayoutResException()
        return res.value
    }

    /**
     * The layout manager is installed first and then passed to DelegateAdapter. Adapters appear in
     * the order that block returns them, and block is called exactly once.
     */
    fun attachAdapterForRecyclerView(
        recyclerView: RecyclerView,
        block: () -> List<DelegateAdapter.Adapter<*>>
    ) {
        val layoutManger = VirtualLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManger
        val delegateAdapter =
            DelegateAdapter(layoutManger)
        val adapters = block()
        delegateAdapter.addAdapters(adapters)
        recyclerView.adapter = delegateAdapter
        // vlayout's DelegateAdapter does not pass the attach on; BaseAdapter inflates through it
        adapters.forEach { it.onAttachedToRecyclerView(recyclerView) }
    }

    /**
     * Resolves the color through application resources with the theme-less getColor, so no
     * activity theme is applied.
     */
    fun getColor(@ColorRes res: Int): Int {
        return MyApp.instance.resources.getColor(res)
    }

    @Suppress("UNUSED_PARAMETER")
    fun isNetWorkConnected(context: Context? = null): Boolean {
        // The connection state comes from NetworkUtils.isConnected alone.
        return NetworkUtils.isConnected()
    }

    /**
     * 申请动态权限
     * @param target Fragment或Activity
     * @param isMust 是否必须成功授权，true时如授权失败，将强制要求授权
     * @param mustAskPermissionText 要求授权文字
     * @param mustNotAskPermissionText 用户选择拒绝授予权限的授权提示语
     */
    fun askRuntimePermissions(
        target: Any,
        permissions: Array<String>,
        isMust: Boolean = false,
        gotoSettingsText: String = "",
        mustAskPermissionText: String,
        mustNotAskPermissionText: String,
        mustNotAskPermissionFailureText: String = "已拒绝非必需授权，您可自行到应用设置界面重新授权",
        successBlock: () -> Unit
    ) {
        // Only an Activity, or a Fragment that is currently attached, gives a host. Any other
        // target, or a detached fragment, yields null, so nothing is requested and no callback
        // ever runs.
        val activity = when (target) {
            is Activity -> target
            is Fragment -> target.activity
            else -> null
        }
        activity?.let {
            XXPermissions
                .with(activity)
                .permission(permissions)
                .request(object : OnPermissionCallback {
                    // successBlock runs only when all is true; a partial grant does nothing in
                    // this method.
                    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                        if (all) {
                            successBlock()
                        }
                    }

                    // When never is true, the permission was permanently denied and only the
                    // system settings page can grant it. Otherwise a dialog offers to ask again.
                    override fun onDenied(permissionList: MutableList<String>?, never: Boolean) {
                        super.onDenied(permissionList, never)
                        // 用户勾选了“不再询问”
                        if (never) {
                            if (isMust) {
                                // For a required permission this dialog cannot be dismissed by
                                // tapping outside or by pressing Back. Cancel finishes the host
                                // activity, and confirm opens the settings page.
                                PermissionMessageDialog(activity!!)
                                    .setEnableOutSideDismiss(false)
                                    .setEnableBackDismiss(false)
                                    .setTitle("温馨提示")
                                    .setMessage(gotoSettingsText)
                                    .setCancelButton("取消")
                                    .setCancelButtonTextColor(Color.DKGRAY)
                                    .setCancelDismissBlock { activity.finish() }
                                    .setConfirmButton("去设置") {
                                        // Opens the app's permission settings page for the same
                                        // permissions. Its result is not observed here, so
                                        // successBlock does not run from this path.
                                        XXPermissions.startPermissionActivity(
                                            activity,
                                            permissions
                                        )
                                    }.show()
                            } else {
                                // Informational only: hiding the cancel button and its divider
                                // leaves a single confirm button.
                                MessageDialog.build(activity!!)
                                    .setTitle("温馨提示")
                                    .setMessage(mustNotAskPermissionFailureText)
                                    .setVisibility(R.id.cancel, View.GONE)
                                    .setVisibility(R.id.verticalDivider, View.GONE)
                                    .setConfirmButton("知道啦")
                                    .show()
                            }
                        } else {
                            // When the only denied permission is background location, a toast asks
                            // the user to pick the always-allow option. No dialog is shown,
                            // whatever the value of isMust.
                            if (permissionList != null && permissionList.size == 1 && Manifest.permission.ACCESS_BACKGROUND_LOCATION == permissionList[0]) {
                                toast("没有授予后台定位权限，请您选择\"始终允许\"")
                            } else {
                                if (isMust) {
                                    PermissionMessageDialog(activity!!)
                                        .setEnableOutSideDismiss(false)
                                        .setEnableBackDismiss(false)
                                        .setTitle("温馨提示")
                                        .setMessage(mustAskPermissionText)
                                        .setCancelButton("取消")
                                        .setCancelButtonTextColor(Color.DKGRAY)
                                        .setCancelDismissBlock { MyApp.exit() }
                                        .setConfirmButton("授权") {
                                            // Asks again with identical arguments, so each further
                                            // denial shows the same dialog. The loop ends only on
                                            // a grant, a permanent denial, or cancel.
                                            askRuntimePermissions(
                                                activity,
                                                permissions,
                                                isMust,
                                                gotoSettingsText,
                                                mustAskPermissionText,
                                                mustNotAskPermissionText,
                                                mustNotAskPermissionFailureText,
                                                successBlock = successBlock
                                            )
                                        }.show()
                                } else {
                                    // Optional-permission re-ask: cancel only closes the dialog,
                                    // and the request is dropped.
                                    PermissionMessageDialog(activity!!)
                                        .setEnableOutSideDismiss(false)
                                        .setEnableBackDismiss(false)
                                        .setTitle("温馨提示")
                                        .setMessage(mustNotAskPermissionText)
                                        .setCancelButton("取消")
                                        .setCancelButtonTextColor(Color.DKGRAY)
                                        .setConfirmButton("授权") {
                                            askRuntimePermissions(
                                                activity,
                                                permissions,
                                                isMust,
                                                gotoSettingsText,
                                                mustAskPermissionText,
                                                mustNotAskPermissionText,
                                                mustNotAskPermissionFailureText,
                                                successBlock = successBlock
                                            )
                                        }.show()
                                }
                            }
                        }
                    }
                })
        }
    }

    fun getString(@StringRes res: Int): String {
        return MyApp.instance.resources.getString(res)
    }

    /**
     * Joins the app name and the entity version with a hyphen, for example "App" and "1.2.0" give
     * "App-1.2.0". No file extension is added.
     */
    fun getNewApkName(entity: AppVersionEntity) =
        "${getString(R.string.app_name)}-${entity.version}"

    fun checkInstalledAliPay(): Boolean {
        // Returns true when some installed activity can handle this custom URI scheme.
        return Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")).resolveActivity(
            MyApp.instance.packageManager
        ) != null
    }

    fun checkInstalledWeChatPay(): Boolean {
        // Checks by package name only.
        return AppUtils.isAppInstalled("com.tencent.mm")
    }

    /**
     * 提取Html文本
     */
    fun getHtmlText(htmlContent: String?): String {
        // Null, empty or whitespace-only input returns an empty string.
        if (htmlContent.isNullOrBlank()) return ""
        // Lazy groups match each <p ...>...</p> pair separately. Because . does not match line
        // breaks by default, a paragraph whose content spans lines is not matched.
        val pattern = Pattern.compile("<p.*?>(.*?)</p>")
        val matcher = pattern.matcher(htmlContent)
        // Strips remaining tags, <br> and &nbsp; from inside each paragraph.
        val pNoStyle = Pattern.compile("<(\\S*?)[^>]*>.*?|<.*? />|<br>|(&nbsp;)")
        val result = StringBuilder()
        while (matcher.find()) {
            val text = matcher.group(1)
            if (!text.isNullOrBlank()) {
                // For example, "<b>Hi</b>&nbsp;there<br>" becomes "Hithere": tags and &nbsp; are
                // removed, not replaced with a space.
                val newString = pNoStyle.matcher(text).replaceAll("")
                val trimString = newString.trim()
                // Skips paragraphs that contained only markup or whitespace.
                if (trimString.isBlank()) continue
                // Each kept paragraph is indented with two full-width spaces and ends with CRLF,
                // so non-empty output always ends in "\r\n".
                result.append("　　").append(trimString).append("\r\n")
            }
        }
        return result.toString()
    }

    fun formatMoney(money: String): String {
        // Blank or unparseable input formats as zero, giving "0.00". BigDecimal formatting rounds
        // half up, so " 12.345 " gives "12.35". The separator follows the default locale.
        return String.format("%.2f", (money.trim().toBigDecimalOrNull() ?: BigDecimal.ZERO))
    }

    fun formatMoney(money: BigDecimal): String {
        // Formatted directly, so the same two-decimal formatting applies as for the
        // String overload.
        return String.format("%.2f", money)
    }

}
