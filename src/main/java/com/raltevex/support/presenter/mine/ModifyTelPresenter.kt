/*
 * Sends two requests and hands each result to the view: a verification code request for tel
 * through a UsualModel, and a modifyTel call with tel and a code through a MineModel. Both methods
 * build the same RxJava chain. The request is subscribed on the io scheduler and timing handlers
 * are attached around it. Results then move to the Android main thread, where any error becomes a
 * BaseResult with an error code and message. The view therefore gets a single onNext-style
 * callback for success and failure alike. modifyTel relies on createModel having set model first.
 */
package com.raltevex.support.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.BasePresenterHandleDelay1
import com.raltevex.support.base.BasePresenterHandleDelay2
import com.raltevex.support.base.BasePresenterHandleDelay3
import com.raltevex.support.contract.MineContract
import com.raltevex.support.model.MineModel
import com.raltevex.support.model.UsualModel
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/**
 * The view passed in goes to BasePresenter and is read back as the nullable view property in each
 * callback; the second type argument makes model a MineModel.
 */
class ModifyTelPresenter (v:MineContract.IModifyTelView): BasePresenter<MineContract.IModifyTelView, MineModel>(v),MineContract.IModifyTelPresenter{
    /**
     * Built once per presenter and used only by getVerificationCode; it is not nullable, so that
     * method does not depend on createModel having run.
     */
    private val usualModel: UsualModel = UsualModel()

    /**
     * Assigns the model that modifyTel dereferences with !!; until this runs, model is null and
     * modifyTel throws NullPointerException.
     */
    override fun createModel() {
        model = MineModel()
    }

    /**
     * Passes tel to UsualModel.getSmsVerificationCode and returns at once; the result reaches
     * view.onGetVerificationCode later, on the main thread.
     */
    override fun getVerificationCode(tel: String) {
        val observable = usualModel.getSmsVerificationCode(tel)
        // One start time is shared by the success and error delay handlers
        val startTime = System.currentTimeMillis()

        // Operator order decides the threads: subscribeOn runs the request on io, doOnNext and
        // doOnError sit before observeOn so the delay handlers act before results are moved to the
        // main thread, and onErrorReturn plus the observer run on the main thread. doOnSubscribe,
        // below subscribeOn, is called on the thread that invokes subscribe.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(BasePresenterHandleDelay1<BaseResult<Any>>(startTime))
                .doOnError(BasePresenterHandleDelay2(startTime))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BasePresenterHandleDelay3(this))
                .onErrorReturn{throwable ->
                    throwable.printStackTrace()

                    // Reflection needs BaseResult to have an accessible no-argument constructor;
                    // if newInstance throws, the lambda fails and the error goes to the observer's
                    // onError instead of onNext. The cast is unchecked because of type erasure.
                    var baseResult = BaseResult::class.java.newInstance() as BaseResult<Any>

                    // Connectivity is checked before the exception type, so being offline wins: a
                    // SocketTimeoutException raised with no network gets NETWORK_ERROR_CODE, not
                    // SERVER_ERROR_CODE.
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())){
                        baseResult.code = BaseResult.NETWORK_ERROR_CODE
                        baseResult.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                    }else{
                        // when takes the first matching branch; none of the listed exception types
                        // is a subclass of another, so their order does not change the result, but
                        // a supertype branch added earlier would hide the later ones.
                        when(throwable){
                            // Other HTTP codes leave the result unchanged
                            is HttpException ->
                                when(throwable.code()) {
                                    // All eight listed statuses make the same two assignments; a
                                    // status added here also has to be added to the copy in
                                    // modifyTel.
                                    401 ->{
                                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                                        baseResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                    }
                                    403 ->{
                                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                                        baseResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                    }
                                    404 ->{
                                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                                        baseResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                    }
                                    408 ->{
                                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                                        baseResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                    }
                                    500 ->{
                                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                                        baseResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                    }
                                    502 ->{
                                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                                        baseResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                    }
                                    503 ->{
                                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                                        baseResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                    }
                                    504 ->{
                                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                                        baseResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                    }
                                }
                            is JSONException ->{
                                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                                baseResult.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                            }
                            is JsonParseException ->{
                                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                                baseResult.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                            }
                            is ParseException ->{
                                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                                baseResult.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                            }
                            is MalformedJsonException ->{
                                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                                baseResult.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                            }
                            is ConnectException ->{
                                baseResult.code = BaseResult.SERVER_ERROR_CODE
                                baseResult.msg = "\u8fde\u63a5\u5931\u8d25~"
                            }
                            is SSLHandshakeException ->{
                                baseResult.code = BaseResult.SERVER_ERROR_CODE
                                baseResult.msg = "\u8bc1\u4e66\u9a8c\u8bc1\u5931\u8d25~"
                            }
                            is ConnectTimeoutException ->{
                                baseResult.code = BaseResult.SERVER_ERROR_CODE
                                baseResult.msg = "\u8fde\u63a5\u8d85\u65f6~"

                            }
                            is SocketTimeoutException ->{
                                baseResult.code = BaseResult.SERVER_ERROR_CODE
                                baseResult.msg = "\u8fde\u63a5\u8d85\u65f6~"
                            }
                            else ->{
                                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                                baseResult.msg = "\u672a\u77e5\u9519\u8bef~"
                            }
                        }
                    }
                    // The lambda's last expression is emitted as the single item in place of the
                    // error, and the stream then completes, so onNext runs for failures too.
                    baseResult
                }
                .subscribe(
                        object : BaseObserver<BaseResult<Any>,Any>(){
                            // Runs BaseObserver's onNext first, then forwards the result; the safe
                            // call skips the view callback when view is null.
                            override fun onNext(t: BaseResult<Any>) {
                                super.onNext(t)
                                view?.onGetVerificationCode(t)
                            }
                        }
                )
    }

    /**
     * Same chain as getVerificationCode, but typed BaseResult<String>; the error mapping is
     * duplicated, so a change to one copy has to be repeated in the other.
     */
    override fun modifyTel(tel: String, verificationCode: String) {
        // The !! throws NullPointerException here, before anything is subscribed, if createModel
        // has not set model.
        val observable = model!!.modifyTel(tel,verificationCode)
        // One start time is shared by the success and error delay handlers
        val startTime = System.currentTimeMillis()
        // Thread placement matches getVerificationCode: the request and delay handlers run before
        // observeOn, and the error mapping and the view callback run on the main thread.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(BasePresenterHandleDelay1<BaseResult<String>>(startTime))
                .doOnError(BasePresenterHandleDelay2(startTime))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BasePresenterHandleDelay3(this))
                .onErrorReturn{throwable ->
                    throwable.printStackTrace()

                    // Same reflective construction as above, cast to BaseResult<String>; nothing
                    // checks the type argument at runtime.
                    var baseResult = BaseResult::class.java.newInstance() as BaseResult<String>

                    // An unavailable network overrides the exception type here too, giving
                    // NETWORK_ERROR_CODE whatever was thrown.
                    if(!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())){
                        baseResult.code = BaseResult.NETWORK_ERROR_CODE
                        baseResult.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                    }else{
                        when(throwable){
                            // Other HTTP codes leave the result unchanged
                            is HttpException ->
                                when(throwable.code()){
                                    401 ->{
                                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                                        baseResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                    }
                                    403 ->{
                                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                                        baseResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                    }
                                    404 ->{
                                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                                        baseResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                    }
                                    408 ->{
                                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                                        baseResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                    }
                                    500 ->{
                                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                                        baseResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                    }
                                    502 ->{
                                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                                        baseResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                    }
                                    503 ->{
                                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                                        baseResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                    }
                                    504 ->{
                                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                                        baseResult.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                    }
                                }
                            is JSONException ->{
                                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                                baseResult.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                            }
                            is JsonParseException ->{
                                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                                baseResult.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                            }
                            is ParseException ->{
                                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                                baseResult.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                            }
                            is MalformedJsonException ->{
                                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                                baseResult.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                            }
                            is ConnectException ->{
                                baseResult.code = BaseResult.SERVER_ERROR_CODE
                                baseResult.msg = "\u8fde\u63a5\u5931\u8d25~"
                            }
                            is SSLHandshakeException ->{
                                baseResult.code = BaseResult.SERVER_ERROR_CODE
                                baseResult.msg = "\u8bc1\u4e66\u9a8c\u8bc1\u5931\u8d25~"
                            }
                            is ConnectTimeoutException ->{
                                baseResult.code = BaseResult.SERVER_ERROR_CODE
                                baseResult.msg = "\u8fde\u63a5\u8d85\u65f6~"
                            }
                            is SocketTimeoutException ->{
                                baseResult.code = BaseResult.SERVER_ERROR_CODE
                                baseResult.msg = "\u8fde\u63a5\u8d85\u65f6~"
                            }
                            else ->{
                                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                                baseResult.msg = "\u672a\u77e5\u9519\u8bef~"
                            }
                        }
                    }
                    // Emitted in place of the error, so the observer sees a normal item followed
                    // by completion.
                    baseResult
                }
                .subscribe(
                        object : BaseObserver<BaseResult<String>,String>(){
                            override fun onNext(t: BaseResult<String>) {
                                super.onNext(t)
                                // The view gets successes and mapped errors through this one
                                // method and can tell them apart only by the result's code.
                                view?.onModifyTel(t)
                            }
                        }
                )
    }
}
