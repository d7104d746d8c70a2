/*
 * Fragment counterpart of MvpActivity that creates the presenter in onCreate and loads data once,
 * on the first onResume. It forwards progress dialog calls to an MvpActivity host and does nothing
 * under any other host.
 */
package com.raltevex.support.base

import android.os.Bundle

/**
 * BaseFragment的封装
 */

abstract class MvpFragment<P : IBasePresenter<*>> : BaseFragment(), IBaseView<P> {

    var mPresenter: P? = null
        protected set

    protected var mHasLoadData: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        mPresenter = createPresenter()
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (!mHasLoadData) {
            mHasLoadData = true
            if (delayLoadData) {
                // With delayLoadData set and a host that is not a BaseActivity, nothing is posted.
                // Because mHasLoadData is already true, initData is then never called.
                val activity = attachAty
                if (activity != null && activity is BaseActivity) {
                    activity.handler.postDelayed({ initData() }, 100)
                }
            } else {
                initData()
            }
        }
    }

    override fun onDestroy() {
        mPresenter?.detachView()
        super.onDestroy()
    }

    override fun showProgressDialog(message: String) {
        (attachAty as? MvpActivity<*>)?.showProgressDialog(message)
    }

    override fun hideProgressDialog() {
        (attachAty as? MvpActivity<*>)?.hideProgressDialog()
    }

    override fun initData() {

    }
}
