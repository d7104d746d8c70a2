/*
 * Wraps an Activity's content view, or any View, in a LoadingLayout and returns a LoadingService
 * bound to that layout and a Builder. Builders collect Callback classes and a default; commit puts
 * a builder into the shared, lazily created default instance, while build makes a separate Loading
 * with its own builder.
 */
package com.raltevex.support.loading

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

class Loading private constructor() {
    private var builder: Builder? = null

    constructor(builder: Builder) : this() {
        this.builder = builder
    }

    /**
     * Returns null when the argument is neither an Activity nor a View, so callers must handle
     * that case.
     */
    fun register(any: Any?): LoadingService? {
        var loadingService: LoadingService? = null

        if (any is Activity) {
            val activity = any
            val contentParent = activity.findViewById<ViewGroup>(android.R.id.content)!!
            // The first child of android.R.id.content is taken as the whole content, so
            // setContentView must have run before this call.
            val contentView = contentParent.getChildAt(0)
            contentParent.removeView(contentView)
            val loadingLayout = LoadingLayout(activity)
            // Index 0 and the old layoutParams put the wrapper exactly where the content was.
            contentParent.addView(loadingLayout, 0, contentView.layoutParams)
            //用LoadingLayout包裹Activity的content视图
            loadingLayout.setSuccessLayout(contentView)
            loadingService = LoadingService(loadingLayout, builder)
        } else if (any is View) {
            val target = any
            val parent = target.parent
            if (parent != null) {
                val parentView = parent as ViewGroup
                val childCount = parentView.childCount
                var index = 0
                for (i in 0 until childCount) {
                    if (parentView.getChildAt(i) == target) {
                        //找到target 在父View中的位置
                        index = i
                        break
                    }
                }
                parentView.removeView(target)
                val context = target.context
                val loadingLayout = LoadingLayout(context)
                parentView.addView(loadingLayout, index, target.layoutParams)
                loadingLayout.setSuccessLayout(target)
                loadingService = LoadingService(loadingLayout, builder)
            } else {
                // Without a parent nothing is attached: the returned layout is not part of any
                // view tree.
                val context = target.context
                val loadingLayout = LoadingLayout(context)
                loadingLayout.setSuccessLayout(target)
                loadingService = LoadingService(loadingLayout, builder)
            }
        }

        return loadingService
    }

    class Builder {
        val callbackClazzSet = mutableSetOf<Class<out Callback>>()
        var defaultCallbackClazz: Class<out Callback>? = null

        fun addCallback(callbackClazz: Class<out Callback>): Builder {
            callbackClazzSet.add(callbackClazz)
            return this
        }

        /**
         * Precondition: the class must have been added first, otherwise this throws with the class
         * name.
         */
        fun setDefaultCallback(callbackClazz: Class<out Callback>): Builder {
            if (callbackClazzSet.contains(callbackClazz)) {
                defaultCallbackClazz = callbackClazz
            } else {
                throw Exception("callbackClazzSet not contains " + callbackClazz.name)
            }
            return this
        }

        fun commit() {
            // Replaces the builder of the shared default instance, so only services registered
            // after this see it.
            default.builder = this
        }

        fun build(): Loading {
            return Loading(this)
        }
    }

    companion object {
        fun begin() = Builder()

        val default: Loading by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            Loading()
        }
    }
}
