/*
 * Activity base that ties a presenter to the lifecycle: it is created in onCreate and detached in
 * onDestroy. Data loads once after the enter animation, and a single progress dialog is either
 * updated or replaced.
 */
package com.raltevex.support.base

import android.os.Bundle
import com.raltevex.support.dialog.ProgressDialog

/**
 * BaseActivity的封装
 */

abstract class MvpActivity<P : IBasePresenter<*>> : BaseActivity(), IBaseView<P> {

    var mPresenter: P? = null
        protected set

    protected var mHasLoadData: Boolean = false
    protected var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter is created before super.onCreate, so it is already set while the base
        // class's onCreate runs.
        mPresenter = createPresenter()
        super.onCreate(savedInstanceState)
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        if (!mHasLoadData) {
            mHasLoadData = true
            if (delayLoadData) {
                // With delayLoadData set, initData runs 700 ms later through the base class's
                // handler.
                handler.postDelayed({ initData() }, 700)
            } else {
                initData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.detachView()
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun showProgressDialog(message: String) {
        // A dialog that is already showing only gets its message updated; otherwise a new dialog
        // is created and shown.
        if (progressDialog?.isShowing == true) {
            progressDialog?.setDialogMessage(message)
        } else {
            progressDialog = ProgressDialog(this, message)
            progressDialog?.showPopupWindow()
        }
    }

    override fun hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    override fun initData() {

    }
}
