/*
 * Base fragment that inflates a layout resource looked up by CommonUtil for the concrete class,
 * and keeps that view from the first onCreateView until onDestroy. onDestroyView only detaches the
 * view from its parent. A later onCreateView then returns the same view and sets hasInit, which
 * makes onViewCreated skip initView. A LoadingService is registered at most once, over a child of
 * that root. The jump helpers start activities through the fragment, catch and log any exception,
 * and in the animated variants ask a BaseActivity host to run its start animation.
 */
package com.raltevex.support.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.raltevex.support.ext.log
import com.raltevex.support.loading.Loading
import com.raltevex.support.loading.LoadingService
import com.raltevex.support.util.CommonUtil

/**
 * BaseFragment的封装
 */

abstract class BaseFragment : Fragment() {

    /**
     * Host activity captured in onAttach. Only subclasses can replace it, and this class never
     * clears it on detach.
     */
    var attachAty: Activity? = null
        protected set

    /**rootView仅仅是根布局而已*/
    private var mFragmentView: View? = null

    /**
     * Set when onCreateView finds a view that is already built. Nothing resets it, so once it is
     * true, initView is skipped for every later view creation.
     */
    private var hasInit: Boolean = false

    /**
     * The renamed getter avoids a JVM signature clash with the explicit getLoadingService()
     * function below.
     */
    @get:JvmName("loadingServiceValue")
    protected var loadingService: LoadingService? = null

    protected fun getLoadingService() = loadingService

    //是否延迟加载数据(例如进入Fragment后执行动画,动画完毕后再加载数据 避免卡顿)
    protected var delayLoadData: Boolean = true


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context must be an Activity, because any other Context makes this cast throw
        // ClassCastException.
        attachAty = context as Activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // A non-null view here means the fragment is being shown again after onDestroyView, so the
        // kept view is returned instead of inflating a new one.
        if (mFragmentView != null) {
            hasInit = true
        } else {
            mFragmentView = inflater.inflate(CommonUtil.getLayoutRes(javaClass), container, false)
        }
        return mFragmentView
    }

    /**
     * 配置Loading
     */
    protected fun configLoading(contentView: View, block: LoadingService.() -> Unit) {
        // Only the first successful registration takes effect and later calls are ignored. If
        // register returns null, the field stays null and a later call tries again.
        if (loadingService == null) {
            // The loading view must wrap a child view, not the fragment's root view itself.
            if (mFragmentView == contentView) {
                throw IllegalArgumentException("contentView mustn't be rootView")
            }
            loadingService = Loading.default.register(contentView)?.apply(block)
        }
    }

    /**
     * Without this rename, the extension and the member configLoading(View, block) compile to the
     * same JVM signature.
     */
    @JvmName("configLoadingOf")
    protected fun View.configLoading(block: LoadingService.() -> Unit) = configLoading(this, block)

    /**
     * 创建并配置Loading
     */
    protected fun createAndConfigLoading(contentView: View, builder: Loading.Builder, block: LoadingService.() -> Unit) {
        // Same once-only rule as configLoading, but the Loading instance comes from the given
        // builder instead of Loading.default.
        if (loadingService == null) {
            if (mFragmentView == contentView) {
                throw IllegalArgumentException("contentView mustn't be rootView")
            }
            loadingService = builder.build().register(contentView)?.apply(block)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!hasInit) { //排除fragment被重用时再次加载数据
            initView()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the kept view lets it be added to a new container on the next onCreateView. A
        // view that still has a parent cannot be added again.
        val parent = mFragmentView?.parent
        if (parent is ViewGroup) {
            parent.removeView(mFragmentView)
        }
    }

    override fun onDestroy() {
        // Dropping the view here, not in onDestroyView, is what lets it survive between
        // onDestroyView and the next onCreateView.
        mFragmentView = null
        super.onDestroy()
    }

    abstract fun initView()

    /****************** 跳转界面 ******************/
    fun jumpActivity(targetClazz: Class<*>) {
        // attachAty!! throws if the fragment was never attached. That exception is caught and only
        // logged, like any failure from startActivity.
        try {
            startActivity(Intent(attachAty!!, targetClazz))
        } catch (e: Throwable) {
            this.log(e.message)
        }
    }

    fun jumpActivityWithAnimation(targetClazz: Class<*>) {
        try {
            startActivity(Intent(attachAty, targetClazz))
            val activity = attachAty
            // The start animation is requested only after startActivity returns without throwing,
            // and only when the host is a BaseActivity.
            if (activity != null && activity is BaseActivity) {
                activity.handleStartActivityAnimation()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            this.log(e.message)
        }
    }

    fun jumpActivity(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: Throwable) {
            this.log(e.message)
        }
    }

    fun jumpActivityWithAnimation(intent: Intent) {
        try {
            startActivity(intent)
            val activity = attachAty
            if (activity != null && activity is BaseActivity) {
                activity.handleStartActivityAnimation()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            this.log(e.message)
        }
    }

    /**
     * requestCode defaults to 0, so every caller that omits it gets the same code back in
     * onActivityResult.
     */
    fun jumpActivityForResult(targetClazz: Class<*>, requestCode: Int = 0) {
        try {
            startActivityForResult(Intent(attachAty!!, targetClazz), requestCode)
        } catch (e: Throwable) {
            this.log(e.message)
        }
    }

    fun jumpActivityForResultWithAnimation(targetClazz: Class<*>, requestCode: Int = 0) {
        try {
            startActivityForResult(Intent(attachAty, targetClazz), requestCode)
            val activity = attachAty
            if (activity != null && activity is BaseActivity) {
                activity.handleStartActivityAnimation()
            }
        } catch (e: Throwable) {
            this.log(e.message)
        }
    }

    fun jumpActivityForResult(intent: Intent, requestCode: Int = 0) {
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: Throwable) {
            this.log(e.message)
        }
    }

    fun jumpActivityForResultWithAnimation(intent: Intent, requestCode: Int = 0) {
        try {
            startActivityForResult(intent, requestCode)
            val activity = attachAty
            if (activity != null && activity is BaseActivity) {
                activity.handleStartActivityAnimation()
            }
        } catch (e: Throwable) {
            this.log(e.message)
        }
    }

}
