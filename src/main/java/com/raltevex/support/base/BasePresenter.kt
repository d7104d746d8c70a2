/*
 * Base presenter that holds a view through a weak reference, a model and a CompositeDisposable,
 * and runs RxJava requests for its subclasses. The constructor creates the model, attaches the
 * view and only then creates the disposable container. The handle and handleDelay helpers each
 * register their subscription there on subscribe, and detachView disposes them all and drops view
 * and model. Requests run on the io scheduler and deliver on the main thread, and any failure is
 * turned into an error result of the expected type, so the callback gets one result whether the
 * call worked or failed. The handleDelay variants also hold each result until a minimum time has
 * passed since the call, and cached results are read back from SavedData as JSON.
 */
package com.raltevex.support.base

import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.entity.SuperBaseResult
import com.raltevex.support.util.SavedData
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.MalformedJsonException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import android.net.ParseException
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/**
 * V is a view typed to a presenter of V and M is any model; the view passed in is attached during
 * construction, so a subclass can reach it before its own init blocks run.
 */
abstract class BasePresenter<V : IBaseView<out IBasePresenter<V>>, M : IBaseModel> (v:V) : IBasePresenter<V> {
    /**
     * Set through createModel or setModel and reset to null by detachView, so callers must handle
     * null.
     */
    var model:M? = null
        protected set
    /**
     * Null once detachView has run or the view has been garbage collected; the weak reference lets
     * a finished screen be collected while this presenter still exists.
     */
    val view:V? get() = wRef?.get()
    private var wRef:WeakReference<V>? = null
    /**
     * Null until the end of init and again after detachView; while it is null, addSubscription
     * drops the disposable without tracking or disposing it.
     */
    protected var compositeDisposable:CompositeDisposable? = null

    init {
        // createModel runs inside the superclass constructor, before subclass property
        // initializers and before compositeDisposable exists, so it must not rely on subclass
        // fields or on addSubscription.
        createModel()
        attachView(v)
        compositeDisposable = CompositeDisposable()
    }

    override fun attachView(v: V) {
        this.wRef = WeakReference(v)
    }

    /**
     * Null disposables are ignored.
     */
    override fun addSubscription(disposable: Disposable?) {
        disposable?.also {
            compositeDisposable?.add(it)
        }
    }

    /**
     * The block runs at once and its result is registered, so the subscription starts during this
     * call.
     */
    protected fun addSubscription(block: () -> Disposable) {
        addSubscription(block())
    }

    // Java-style names that some presenters use for model and addSubscription
    @JvmName("setModelFn")
    protected fun setModel(m: M?) {
        model = m
    }

    /**
     * The JvmName annotations keep setModel and getModel from clashing with the JVM setter and
     * getter that the model property already generates.
     */
    @JvmName("getModelFn")
    fun getModel(): M? = model

    /**
     * Alias of addSubscription for a non-null disposable.
     */
    fun addDisposable(disposable: Disposable) = addSubscription(disposable)

    // The request steps of RxConsumers.kt, under the names that presenters call without an import
    fun delayResult(startTime: Long) = padTo(startTime, 500)
    /**
     * Each next-consumer alias forwards to PadOnNext with the same start time, and each error
     * alias below forwards to PadOnError.
     */
    fun <T> DelayOnNext(startTime: Long): Consumer<T> = PadOnNext(startTime)
    fun <T> HandleDelayNext(startTime: Long): Consumer<T> = PadOnNext(startTime)
    fun <T> handleDelayNext(startTime: Long): Consumer<T> = PadOnNext(startTime)
    fun <T> handleDelayOnNext(startTime: Long): Consumer<T> = PadOnNext(startTime)
    fun <T> handleDelayNextConsumer(startTime: Long): Consumer<T> = PadOnNext(startTime)
    fun DelayOnError(startTime: Long): Consumer<Throwable> = PadOnError(startTime)
    fun HandleDelayError(startTime: Long): Consumer<Throwable> = PadOnError(startTime)
    fun handleDelayError(startTime: Long): Consumer<Throwable> = PadOnError(startTime)
    fun handleDelayOnError(startTime: Long): Consumer<Throwable> = PadOnError(startTime)
    fun handleDelayErrorConsumer(startTime: Long): Consumer<Throwable> = PadOnError(startTime)
    /**
     * These aliases take the presenter as an argument, so the subscription is registered with
     * whichever presenter is passed, not necessarily this one.
     */
    fun handle(presenter: IBasePresenter<*>): Consumer<Disposable> = RegisterOnSubscribe(presenter)
    fun DelayOnSubscribe(presenter: IBasePresenter<*>): Consumer<Disposable> = RegisterOnSubscribe(presenter)
    fun HandleSubscribe(presenter: IBasePresenter<*>): Consumer<Disposable> = RegisterOnSubscribe(presenter)
    fun HandleDelaySubscribe(presenter: IBasePresenter<*>): Consumer<Disposable> = RegisterOnSubscribe(presenter)
    fun handleSubscribe(presenter: IBasePresenter<*>): Consumer<Disposable> = RegisterOnSubscribe(presenter)
    fun handleOnSubscribe(presenter: IBasePresenter<*>): Consumer<Disposable> = RegisterOnSubscribe(presenter)
    fun handleDelaySubscribe(presenter: IBasePresenter<*>): Consumer<Disposable> = RegisterOnSubscribe(presenter)
    fun handleDelayOnSubscribe(presenter: IBasePresenter<*>): Consumer<Disposable> = RegisterOnSubscribe(presenter)
    fun handleSubscribeConsumer(presenter: IBasePresenter<*>): Consumer<Disposable> = RegisterOnSubscribe(presenter)
    fun handleDelaySubscribeConsumer(presenter: IBasePresenter<*>): Consumer<Disposable> = RegisterOnSubscribe(presenter)

    /**
     * Returns the cached result stored under [key] if it is still within its refresh interval
     * and successful, otherwise null.
     */
    inline fun <reified R:SuperBaseResult<*>> getLocalCacheData(key:String):R? {
        // A missing key reads as the empty default, which the blank check turns into null.
        return SavedData.instance.getString(key, "").let {
            if (it.isNullOrBlank()) {
                null
            } else {
                var result:R? = null
                try {
                    val now = System.currentTimeMillis()
                    // The reified R gives the TypeToken the full generic type, so Gson can rebuild
                    // the nested data of R.
                    result = Gson().fromJson<R>(it, object: TypeToken<R>(){}.type)
                    // Keeps the result only if it is fresh and successful. Example: with
                    // lastRefresh 10000 and refreshInterval 60000, at now 65000 the age is 55000
                    // and the result is kept, but at now 75000 the age is 65000 and it becomes
                    // null.
                    if (now - result.lastRefresh <= result.refreshInterval && result.isSuccess) {
                    } else {
                        result = null
                    }
                } catch (e:Throwable) {
                    // Any failure while parsing or reading the fields gives null instead of an
                    // exception.
                    e.printStackTrace()
                    result = null
                }
                result
            }
        }
    }

    inline fun <reified R:BaseResult<T>, T> handle(observable:Observable<R>, crossinline callback:(R) -> Unit) {
        // The upstream runs on io, while everything after observeOn, including onErrorReturn and
        // the callback, runs on the main thread.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Registering here lets detachView cancel the request through
                    // compositeDisposable.
                    addSubscription(it)
                }
                .onErrorReturn {
                    it.printStackTrace()
                    // Map the failure to an error result of the expected type
                    val result = R::class.java.newInstance()
                    // Network availability is tested first, so an HTTP, parse or timeout failure
                    // while offline is reported with NETWORK_ERROR_CODE.
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "网络异常，请检查网络设置`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            // These HTTP statuses are reported to the user as a server error.
                            401, 403, 404, 408, 500, 502, 503, 504 -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        // Parse failures count as local errors, while the connection, certificate
                        // and timeout failures below count as server errors.
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "数据解析失败~"
                    } else if (it is ConnectException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接失败~"
                    } else if (it is SSLHandshakeException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "证书验证失败~"
                    } else if (it is ConnectTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else if (it is SocketTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else {
                        // Any other throwable is reported as an unknown local error.
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "未知错误~"
                    }
                    result
                }
                .subscribe(object: BaseObserver<R, T>() {
                    // BaseObserver's onNext runs before the callback, and the callback receives
                    // both real results and mapped error results, so it has to check code.
                    override fun onNext(t: R) {
                        super.onNext(t)
                        callback(t)
                    }
                })
    }

    inline fun <reified R:BaseResult<T>, T> handleDelay(observable: Observable<R>, crossinline callback: (R) -> Unit) {
        // The clock starts when handleDelay is called, not when the data arrives.
        val currentTimeMillis = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    // The wait happens before observeOn, so it blocks an io thread, not the main
                    // thread. Example: a reply after 180 ms sleeps for 320 ms, and one after 650
                    // ms passes on at once. Once the first item has waited, later items find at
                    // least 500 ms elapsed and do not sleep.
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    if (elapsed < 500) {
                        Thread.sleep(500 - elapsed)
                    }
                }
                .doOnError {
                    // Errors are held for the same minimum time, so a fast failure reaches
                    // onErrorReturn no sooner than 500 ms after the call.
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    if (elapsed < 500) {
                        Thread.sleep(500 - elapsed)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    addSubscription(it)
                }
                .onErrorReturn {
                    // The same error mapping as in handle, applied after the minimum wait.
                    it.printStackTrace()
                    // Map the failure to an error result of the expected type
                    val result = R::class.java.newInstance()
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "网络异常，请检查网络设置`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            401, 403, 404, 408, 500, 502, 503, 504 -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "数据解析失败~"
                    } else if (it is ConnectException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接失败~"
                    } else if (it is SSLHandshakeException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "证书验证失败~"
                    } else if (it is ConnectTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else if (it is SocketTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "未知错误~"
                    }
                    result
                }
                .subscribe(object: BaseObserver<R, T>() {
                    override fun onNext(t: R) {
                        super.onNext(t)
                        callback(t)
                    }
                })
    }

    /**
     * Works like the handleDelay above, but duration sets the minimum wait; a duration of zero or
     * less never sleeps.
     */
    inline fun <reified R:BaseResult<T>, T> handleDelay(observable: Observable<R>, duration:Int = 500, crossinline callback:(R) -> Unit) {
        val currentTimeMillis = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    // Example: with duration 1000, a reply after 300 ms sleeps for 700 ms before
                    // moving to the main thread.
                    if (elapsed < duration) {
                        Thread.sleep(duration - elapsed)
                    }
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    if (elapsed < duration) {
                        Thread.sleep(duration - elapsed)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    addSubscription(it)
                }
                .onErrorReturn {
                    it.printStackTrace()
                    // Map the failure to an error result of the expected type
                    val result = R::class.java.newInstance()
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "网络异常，请检查网络设置`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            401, 403, 404, 408, 500, 502, 503, 504 -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "数据解析失败~"
                    } else if (it is ConnectException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接失败~"
                    } else if (it is SSLHandshakeException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "证书验证失败~"
                    } else if (it is ConnectTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else if (it is SocketTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "未知错误~"
                    }
                    result
                }
                .subscribe(object: BaseObserver<R, T>() {
                    override fun onNext(t: R) {
                        super.onNext(t)
                        callback(t)
                    }
                })
    }

    /**
     * After this call, view returns null, model is null, and requests still running are cancelled.
     */
    override fun detachView() {
        wRef?.clear()
        wRef = null
        model = null
        // Clearing disposes every tracked subscription, so pending requests stop delivering to
        // their callbacks. The container then becomes null, so a disposable added later is not
        // tracked.
        compositeDisposable?.clear()
        compositeDisposable = null
    }
}
