/*
 * Implements Observer with empty callbacks, so subclasses can override only the events they need
 * while all others are ignored.
 */
package com.raltevex.network.observer

import com.raltevex.network.entity.BaseResult
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 基础Observer
 */
open class BaseObserver<R : BaseResult<T>, T> : Observer<R> {

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: R) {
    }

    override fun onError(e: Throwable) {
    }

}
