package com.raltevex.support.base

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * The steps that presenters put into their request chains, as BasePresenter.handleDelay does inline:
 * doOnNext and doOnError before observeOn (so they sleep on the io thread) pad the result to a
 * minimum time from the start of the request; doOnSubscribe registers the subscription with the
 * presenter, so detachView disposes it.
 */
internal fun padTo(startTime: Long, minTime: Int) {
    val elapsed = System.currentTimeMillis() - startTime
    if (elapsed < minTime) {
        Thread.sleep(minTime - elapsed)
    }
}

/** onNext: waits until [minTime] ms (default 500) have passed since [startTime]. */
open class PadOnNext<T>(private val startTime: Long, private val minTime: Int = 500) : Consumer<T> {
    override fun accept(t: T) = padTo(startTime, minTime)
}

/** onError: waits until [minTime] ms (default 500) have passed since [startTime]. */
open class PadOnError(private val startTime: Long, private val minTime: Int = 500) : Consumer<Throwable> {
    override fun accept(t: Throwable) = padTo(startTime, minTime)
}

/** onSubscribe: hands the subscription to [presenter]. */
open class RegisterOnSubscribe(private val presenter: IBasePresenter<*>) : Consumer<Disposable> {
    override fun accept(d: Disposable) = presenter.addSubscription(d)
}

// The other names the presenters use for the same three steps (the unused type parameters only
// carry the call sites' explicit type arguments)
typealias BasePresenterHandleDelay1<T> = PadOnNext<T>
typealias BasePresenterHandleDelay6<T> = PadOnNext<T>
typealias DelayNextConsumer<T> = PadOnNext<T>
typealias DelayedOnNext<T> = PadOnNext<T>
typealias HandleDelayNextConsumer<T> = PadOnNext<T>
typealias HandleDelayOnNext<T> = PadOnNext<T>
typealias DelayOnNext<T> = PadOnNext<T>

typealias BasePresenterHandleDelay2 = PadOnError
typealias BasePresenterHandleDelay7 = PadOnError
typealias DelayErrorConsumer = PadOnError
typealias DelayedOnError = PadOnError
typealias HandleDelayErrorConsumer<T> = PadOnError
typealias HandleDelayOnError = PadOnError
typealias DelayOnError = PadOnError

typealias BasePresenterHandle1 = RegisterOnSubscribe
typealias BasePresenterHandleConsumer = RegisterOnSubscribe
typealias BasePresenterHandleDelay3 = RegisterOnSubscribe
typealias BasePresenterHandleDelay8 = RegisterOnSubscribe
typealias DelaySubscribeConsumer = RegisterOnSubscribe
typealias DelayOnSubscribe = RegisterOnSubscribe
typealias DelayedOnSubscribe = RegisterOnSubscribe
typealias HandleDelaySubscribeConsumer<T> = RegisterOnSubscribe
typealias HandleSubscribeConsumer<T> = RegisterOnSubscribe
typealias HandleDelayOnSubscribe = RegisterOnSubscribe
typealias HandleOnSubscribe = RegisterOnSubscribe
typealias HandleSubscribe = RegisterOnSubscribe

fun <T> delayOnNext(startTime: Long, minTime: Int = 500): Consumer<T> = PadOnNext(startTime, minTime)
fun delayOnError(startTime: Long, minTime: Int = 500): Consumer<Throwable> = PadOnError(startTime, minTime)
fun delayOnSubscribe(presenter: IBasePresenter<*>): Consumer<Disposable> = RegisterOnSubscribe(presenter)
fun <T> handleDelayNext(startTime: Long): Consumer<T> = PadOnNext(startTime)
fun handleDelayError(startTime: Long): Consumer<Throwable> = PadOnError(startTime)
fun handleDelaySubscribe(presenter: IBasePresenter<*>): Consumer<Disposable> = RegisterOnSubscribe(presenter)
fun handleSubscribe(presenter: IBasePresenter<*>): Consumer<Disposable> = RegisterOnSubscribe(presenter)
