package com.raltevex.support.base

import io.reactivex.disposables.Disposable

/**
 * Presenter接口
 *           功能:绑定和解绑Model和View
 */
interface IBasePresenter<V : IBaseView<*>> {
    /**
     * 绑定View
     */
    fun attachView(v: V)

    /**
     * 解绑Model和View
     */
    fun detachView()

    /**
     * 添加订阅,用于退出界面时解除订阅
     * @param disposable 一次性订阅源
     */
    fun addSubscription(disposable: Disposable?)

    /**
     * view 初始化完毕,创建 model
     */
    fun createModel()
}
