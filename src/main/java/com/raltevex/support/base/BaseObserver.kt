/*
 * Observer base that makes onComplete, onSubscribe and onError no-ops. After the parent's onNext
 * it shows the result message and opens login when the code equals NEED_LOGIN_CODE.
 */
package com.raltevex.support.base

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.MyApp
import com.raltevex.support.ext.toast
import io.reactivex.disposables.Disposable

/**
 * 将token过期处理统一封装
 */
abstract class BaseObserver<R : BaseResult<T>, T> : com.raltevex.network.observer.BaseObserver<R, T>() {

    override fun onComplete() {}

    override fun onSubscribe(d: Disposable) {}

    override fun onError(e: Throwable) {}

    override fun onNext(t: R) {
        super.onNext(t)
        if (t.code == BaseResult.NEED_LOGIN_CODE) {
            this.toast(t.msg)
            MyApp.startLoginActivity()
        }
    }

    companion object
}
