/*
 * General-purpose extension helpers for toasts, Gson JSON copying and parsing, fragment creation,
 * and the paging glue between a SmartRefreshLayout, a BaseQuickAdapter with load-more, a
 * PageHelper and a LoadingService. The paging functions are meant to run in order. setRequestBlock
 * ties pull-to-refresh and load-more to one request block, and each gesture turns the other off
 * while it runs. notifyDataSetChanged places the returned page in the adapter. handleResult turns
 * refresh back on, then picks a callback view or a toast from the result code.
 */
package com.raltevex.support.ext

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.MyApp
import com.raltevex.support.loading.LoadingService
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.util.PageHelper
import com.raltevex.support.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlin.reflect.full.isSubclassOf

val Any.TAG: String
    get() = javaClass.simpleName

/**
 * Returns the receiver when its runtime class is T or a subclass of it, and null otherwise,
 * including for a null receiver. isSubclassOf comes from kotlin.reflect.full, so the
 * kotlin-reflect library must be on the classpath.
 */
inline fun <reified T> Any?.castOrNull(): T? =
    takeIf { it != null && it::class.isSubclassOf(T::class) } as T?

fun Any?.toast(message: String) {
    ToastUtils.shortToast(message)
}

fun Any?.toast(result: BaseResult<*>) {
    // Results with code 10001 are not shown to the user
    if (result.code != 10001) {
        toast(result.msg)
    }
}

fun Any?.longToast(message: String) {
    ToastUtils.longToast(message)
}

fun Any?.log(any: Any?) {
    // A null receiver gets an empty tag, because TAG reads javaClass and needs a non-null value.
    log(if (this == null) "" else TAG, any)
}

/**
 * Serializes the object and parses it back into its runtime class, so the copy holds only what
 * Gson writes out. Transient fields come back at their default values.
 */
fun <T : Any> T.deepCopy(): T {
    val gson = Gson()
    val json = gson.toJson(this)
    return gson.fromJson(json, this::class.java)
}

fun Any.toJson(): String {
    return Gson().toJson(this)
}

/**
 * Builds the fragment through its no-argument constructor by reflection, so a fragment class
 * without one throws here. The Context receiver is not used.
 */
inline fun <reified T : Fragment> Context.newFragment(bundle: Bundle? = null): T =
    T::class.java.newInstance().apply { arguments = bundle }

inline fun <reified T : Fragment> Fragment.newFragment(bundle: Bundle? = null): T =
    T::class.java.newInstance().apply { arguments = bundle }

inline fun <reified T> jsonToT(json: String): T {
    // The anonymous TypeToken subclass keeps the full reified type, generic arguments included.
    // For example, jsonToT<List<Item>> yields Item objects rather than raw maps.
    val type = object : TypeToken<T>() {}.type
    return Gson().fromJson(json, type)
}

inline fun <reified T> jsonToT(json: JsonElement): T {
    val type = object : TypeToken<T>() {}.type
    return Gson().fromJson(json, type)
}

fun <T> BaseQuickAdapter<T, BaseViewHolder>.setRequestBlock(
    srl: SmartRefreshLayout,
    pageHelper: PageHelper<T>?,
    requestBlock: () -> Unit
) {
    // Refreshing switches load-more off so both requests cannot run at once. pageHelper is
    // refreshed before the block runs, so the block sees its updated state.
    srl.setOnRefreshListener {
        if (this is LoadMoreModule) {
            loadMoreModule?.isEnableLoadMore = false
        }
        pageHelper?.refresh()
        requestBlock()
    }
    if (this is LoadMoreModule) {
        // Loading more switches refresh off. handleResult is what turns refresh back on.
        loadMoreModule?.setOnLoadMoreListener {
            srl?.isEnableRefresh = false
            requestBlock()
        }
    }
}

fun <T> BaseQuickAdapter<T, BaseViewHolder>.notifyDataSetChanged(
    data: List<T>?,
    pageHelper: PageHelper<*>?
) {
    // With pageSize 20, a later page of 12 items is appended and load-more ends. A page of 20
    // items only completes the current load. A null page adds nothing and ends load-more. The
    // start page, or any adapter without LoadMoreModule or pageHelper, replaces the list and
    // scrolls to the top.
    if (this is LoadMoreModule && pageHelper != null) {
        if (pageHelper.currentPage == pageHelper.startPage) {
            setList(data)
            recyclerView?.scrollToPosition(0)
        } else {
            addData(data ?: listOf())
            if (data.isNullOrEmpty()) {
                loadMoreModule?.loadMoreEnd()
            } else {
                if (data.size < pageHelper.pageSize) {
                    loadMoreModule?.loadMoreEnd()
                } else {
                    loadMoreModule?.loadMoreComplete()
                }
            }
        }
    } else {
        setList(data)
        recyclerView?.scrollToPosition(0)
    }
}

fun LoadingService.handleResult(
    result: BaseResult<*>,
    srl: SmartRefreshLayout?,
    adapter: BaseQuickAdapter<*, *>?,
    isEmpty: Boolean,
    successBlock: () -> Boolean

) {
    // Refresh is finished and turned back on for every result code, which undoes the switch-off
    // made in setRequestBlock.
    srl?.finishRefresh(result.isSuccess)
    srl?.isEnableRefresh = true
    // Load-more is turned back on here, but every non-success branch below completes the pending
    // load and turns it off again.
    if (adapter is LoadMoreModule) {
        adapter.loadMoreModule?.isEnableLoadMore = true
    }
    when (result.code) {
        BaseResult.SUCCESS_CODE -> {
            showSuccess()
            // The block runs after showSuccess and returns true when the empty view should replace
            // the content.
            if (successBlock()) {
                showCallback(EmptyCallback::class.java)
            }
        }
        BaseResult.FAILURE_CODE -> {
            // isEmpty chooses between a full-page callback view and a toast, so a failure does not
            // hide data already on screen.
            if (isEmpty) {
                get(FailureCallback::class.java).setFailureViewData(result.msg)
                showCallback(FailureCallback::class.java)
            } else {
                toast(result.msg)
            }
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule?.loadMoreComplete()
                adapter.loadMoreModule?.isEnableLoadMore = false
            }
        }
        BaseResult.NETWORK_ERROR_CODE -> {
            if (isEmpty) {
                get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                showCallback(NetworkErrorCallback::class.java)
            } else {
                toast(result.msg)
            }
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule?.loadMoreComplete()
                adapter.loadMoreModule?.isEnableLoadMore = false
            }
        }
        BaseResult.SERVER_ERROR_CODE -> {
            if (isEmpty) {
                get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                showCallback(ServerErrorCallback::class.java)
            } else {
                toast(result.msg)
            }
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule?.loadMoreComplete()
                adapter.loadMoreModule?.isEnableLoadMore = false
            }
        }
        BaseResult.LOCAL_ERROR_CODE -> {
            if (isEmpty) {
                get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                showCallback(LocalErrorCallback::class.java)
            } else {
                toast(result.msg)
            }
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule?.loadMoreComplete()
                adapter.loadMoreModule?.isEnableLoadMore = false
            }
        }
        BaseResult.NEED_LOGIN_CODE -> {
            // With data already on screen, a login-required result shows nothing, not even a toast.
            if (isEmpty) {
                MyApp.startLoginActivity()
            }
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule?.loadMoreComplete()
                adapter.loadMoreModule?.isEnableLoadMore = false
            }
        }
        else -> {
            // Any unrecognized code is handled exactly like FAILURE_CODE.
            if (isEmpty) {
                get(FailureCallback::class.java).setFailureViewData(result.msg)
                showCallback(FailureCallback::class.java)
            } else {
                toast(result.msg)
            }
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule?.loadMoreComplete()
                adapter.loadMoreModule?.isEnableLoadMore = false
            }
        }
    }

}

fun Any?.isNull(): Boolean {
    return this == null
}

// Logging is a no-op
fun Any?.log(tag: String, any: Any?) {
}

/**
 * The context is not needed to show a toast; this form only serves the callers that pass one.
 */
fun Any?.toast(context: Context?, message: String) = toast(message)
