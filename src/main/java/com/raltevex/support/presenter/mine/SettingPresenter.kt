/*
 * Drives the settings screen: logout and permanent logout go through the model, while cache size
 * is measured and cleared on the IO scheduler, and each result reaches the view on the main
 * thread. All four flows turn errors into a BaseResult through handleError, so the observer gets
 * an ordinary result rather than an error signal. Cache measurement walks both app cache
 * directories recursively, formats the byte total and stores it in cacheTotalSize, which
 * getCacheSize returns. A generation counter lets only the newest refresh overwrite that value,
 * and clearing the cache starts a fresh refresh once deletion ends.
 */
package com.raltevex.support.presenter.mine

import android.net.ParseException
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.bumptech.glide.Glide
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.handleDelayError
import com.raltevex.support.base.handleDelayNext
import com.raltevex.support.base.handleDelaySubscribe
import com.raltevex.support.base.handleSubscribe
import com.raltevex.support.contract.MineContract
import com.raltevex.support.model.MineModel
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

class SettingPresenter(v: MineContract.ISettingView) : BasePresenter<MineContract.ISettingView, MineModel>(v),
    MineContract.ISettingPresenter {

    /**
     * Internal and external app cache paths; clearCache empties and re-measures them, and
     * refreshCache sums them.
     */
    private val cacheDirList by lazy {
        listOf(
            PathUtils.getInternalAppCachePath(),
            PathUtils.getExternalAppCachePath()
        )
    }
    /**
     * Volatile because refreshCache writes it on an IO thread while getCacheSize may read it from
     * another; holds "0B" until the first refresh stores a value.
     */
    @Volatile
    private var cacheTotalSize = "0B"
    /**
     * Bumped by every refreshCache call, so a refresh can tell whether a later one has started
     * since.
     */
    private val refreshGeneration = AtomicInteger()

    /**
     * Placed after the property declarations so that refreshGeneration is initialised before this
     * first refresh uses it; above them it would still be null.
     */
    init {
        refreshCache()
    }

    override fun createModel() {
        model = MineModel()
    }

    override fun logout() {
        val currentTimeMillis = System.currentTimeMillis()
        // The start time lets the delay helpers measure how long the request took.
        model!!.logout()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext(handleDelayNext(currentTimeMillis))
            .doOnError(handleDelayError(currentTimeMillis))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(handleDelaySubscribe(this))
            .onErrorReturn {
                // Converting the failure into a result keeps the stream alive, so onLogout still
                // receives the error code and message.
                handleError(it)
            }
            .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                override fun onNext(t: BaseResult<String>) {
                    super.onNext(t)
                    view?.onLogout(t)
                }
            })
    }

    override fun logoutForever() {
        val currentTimeMillis = System.currentTimeMillis()
        // Same chain as logout, with the result delivered to onLogoutForever.
        model!!.logoutForever()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext(handleDelayNext(currentTimeMillis))
            .doOnError(handleDelayError(currentTimeMillis))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(handleDelaySubscribe(this))
            .onErrorReturn {
                handleError(it)
            }
            .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                override fun onNext(t: BaseResult<String>) {
                    super.onNext(t)
                    view?.onLogoutForever(t)
                }
            })
    }

    override fun refreshCache() {
        // Captured before the slow directory walk so the check below compares against calls made
        // meanwhile.
        val generation = refreshGeneration.incrementAndGet()
        Observable.create<BaseResult<String>> {
            var cacheSize = 0.0
            cacheDirList.forEach {
                cacheSize += (getDirSize(it) * 1.0)
            }
            val t = BaseResult<String>()
            val formatted = formatCacheSize(cacheSize.toLong())
            // The check, the write and the read happen under one lock; if refresh A holds
            // generation 1 and B holds 2, a late-finishing A sees 1 != 2, leaves B's value and
            // reports it.
            synchronized(this@SettingPresenter) {
                if (generation == refreshGeneration.get()) cacheTotalSize = formatted
                t.data = cacheTotalSize
            }
            it.onNext(t)
        }.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(handleSubscribe(this))
            .onErrorReturn {
                handleError(it)
            }
            .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                override fun onNext(t: BaseResult<String>) {
                    super.onNext(t)
                    view?.onRefreshCache(t)
                }
            })
    }

    override fun clearCache() {
        Observable.create<BaseResult<String>> {
            // Glide only allows disk-cache clearing off the main thread, which subscribeOn(io)
            // guarantees here.
            Glide.get(MyApp.instance.applicationContext).clearDiskCache()
            cacheDirList.forEach {
                FileUtils.deleteAllInDir(it)
            }
            // Re-measured after deletion, so files that could not be deleted still count.
            var cacheSize = 0.0
            cacheDirList.forEach {
                cacheSize += (getDirSize(it) * 1.0)
            }
            val t = BaseResult<String>()
            // Unlike refreshCache, the view receives the raw byte count as a decimal string, not a
            // formatted size.
            t.data = cacheSize.toLong().toString()
            it.onNext(t)
        }.doOnNext {
            // Sits before observeOn, so it runs on the IO thread and starts a separate refresh
            // that updates cacheTotalSize and calls onRefreshCache.
            refreshCache()
        }
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(handleSubscribe(this))
            .onErrorReturn {
                handleError(it)
            }
            .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                override fun onNext(t: BaseResult<String>) {
                    super.onNext(t)
                    view?.onClearCache(t)
                }
            })
    }

    // Maps a failure to a BaseResult carrying an error code and message.
    private fun handleError(it: Throwable): BaseResult<String> {
        it.printStackTrace()
        val result = BaseResult<String>()
        // Checked first, so any failure while offline gets the network error code whatever its
        // type.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
        } else if (it is HttpException) {
            when (it.code()) {
                // Only these status codes set a code and message; other HTTP codes leave the
                // result as constructed.
                401, 408, 500, 403, 404, 502, 503, 504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                }
            }
        } else if (it is JsonParseException || it is JSONException
            || it is ParseException || it is MalformedJsonException
        ) {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
        } else if (it is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "\u8fde\u63a5\u5931\u8d25~"
        } else if (it is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "\u8bc1\u4e66\u9a8c\u8bc1\u5931\u8d25~"
        } else if (it is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "\u8fde\u63a5\u8d85\u65f6~"
        } else if (it is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "\u8fde\u63a5\u8d85\u65f6~"
        } else {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "\u672a\u77e5\u9519\u8bef~"
        }
        return result
    }

    private fun getDirSize(path: String): Long {
        val dir = File(path)
        // listFiles returns null for a missing path, a non-directory or an unreadable directory,
        // which counts as zero bytes.
        val list = dir.listFiles() ?: return 0
        var size = 0L
        for (file in list) {
            size += if (file.isFile) {
                file.length()
            } else if (file.isDirectory) {
                getDirSize(file.absolutePath)
            } else {
                // Entries that are neither file nor directory add nothing.
                continue
            }
        }
        return size
    }

    override fun getCacheSize(): String {
        return cacheTotalSize
    }

    /**
     * Picks the largest unit below 1024 of it and prints two decimals, e.g. 1536 bytes gives
     * 1536/1024 = "1.50KB" and 0 gives "0.00B".
     */
    private fun formatCacheSize(cacheSize: Long): String {
        return when {
            cacheSize < 1024 -> {
                "%.2fB".format((cacheSize * 1.0f))
            }
            cacheSize < 1024 * 1024 -> {
                "%.2fKB".format((cacheSize * 1.0f / 1024))
            }
            cacheSize < 1024 * 1024 * 1024 -> {
                "%.2fMB".format((cacheSize * 1.0f / 1024 / 1024))
            }
            // Dividing by 1024 first keeps the bound within Int range; totals of 1024^4 bytes or
            // more fall through to "0B".
            cacheSize / 1024 < 1024 * 1024 * 1024 -> {
                "%.2fGB".format((cacheSize * 1.0f / 1024 / 1024 / 1024))
            }
            else -> "0B"
        }
    }
}
