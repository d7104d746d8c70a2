package com.raltevex.support.base

/**
 * View接口
 */
interface IBaseView<out P> {

    /**
     * 创建 Presenter
     */
    fun createPresenter(): P

    /**
     * 初始化数据
     */
    fun initData()

    /**
     * 显示进度条
     */
    fun showProgressDialog(message: String = "加载中...")

    /**
     * 取消进度条
     */
    fun hideProgressDialog()

    /**
     * 请求开始时显示加载状态，默认不做处理(页面自己显示加载中时无需实现)
     */
    fun showLoading() {}

}
