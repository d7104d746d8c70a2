/*
 * Sets up an EGL10 display, an 8-bit RGBA config with depth and stencil, an OpenGL ES 2 context
 * and a window surface on a given Surface, then binds them to the calling thread. initEgl must run
 * before swapBuffers or getEglContext; because eglMakeCurrent binds to the calling thread, drawing
 * and swaps belong on that same thread. Passing an existing context makes the new one share with
 * it. onDestroy unbinds and releases the surface, context and display in that order and clears
 * each handle.
 */
package com.raltevex.live.library.egl

import android.opengl.EGL14
import android.view.Surface
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

class EglHelper {
    companion object {
        private const val TAG = "EglHelper"
        private const val mRedSize = 8
        private const val mGreenSize = 8
        private const val mBlueSize = 8
        private const val mAlphaSize = 8

        private const val mDepthSize = 8
        private const val mStencilSize = 8
        private const val mRenderType = 4
    }

    private var mEgl: EGL10? = null
    private var mEglDisplay: EGLDisplay? = null
    private var mEglContext: EGLContext? = null
    private var mEglSurface: EGLSurface? = null

    fun initEgl(surface: Surface?, eglContext: EGLContext?) {
        //1. Get EGL
        mEgl = EGLContext.getEGL() as EGL10
        //2. Get EGL Display
        mEglDisplay = mEgl?.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
            throw RuntimeException("eglGetDisplay failed")
        }
        //3. Initialize EGL, version receives the major and minor version of EGL
        val version = IntArray(2)
        if (mEgl?.eglInitialize(mEglDisplay, version) != true) {
            throw RuntimeException("eglInitialize failed")
        }
        //4. Select the EGL Config configuration
        val attrs = intArrayOf(
            EGL10.EGL_RED_SIZE, mRedSize,
            EGL10.EGL_GREEN_SIZE, mGreenSize,
            EGL10.EGL_BLUE_SIZE, mBlueSize,
            EGL10.EGL_ALPHA_SIZE, mAlphaSize,
            EGL10.EGL_DEPTH_SIZE, mDepthSize,
            EGL10.EGL_STENCIL_SIZE, mStencilSize,
            EGL10.EGL_RENDERABLE_TYPE, mRenderType,
            EGL10.EGL_NONE
        )
        // actual number
        val configNum = IntArray(1)
        // The first call passes no config array and only reads how many configs match into
        // configNum; the second call fills an array of exactly that size.
        if (mEgl?.eglChooseConfig(mEglDisplay, attrs, null, 1, configNum) != true) {
            throw IllegalArgumentException("eglChooseConfig failed")
        }
        val numConfigs = configNum[0]
        if (numConfigs <= 0) {
            throw IllegalArgumentException("No configs match configSpec")
        }
        //5. create an EGL config parameter based on our configuration
        val configs = arrayOfNulls<EGLConfig>(numConfigs)
        if (mEgl?.eglChooseConfig(mEglDisplay, attrs, configs, numConfigs, configNum) !=
            true
        ) {
            throw IllegalArgumentException("eglChooseConfig#2 failed")
        }
        // If no config has exactly 8 bits per color channel, the first match returned by EGL is
        // used instead.
        val config = chooseConfig(mEgl, mEglDisplay, configs) ?: configs[0]
        //6. Create an EGL context
        val contextAttrs = intArrayOf(
            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
            EGL14.EGL_NONE
        )
        // With a non-null eglContext, the new context shares objects such as textures with it;
        // otherwise EGL_NO_CONTEXT creates an unshared context.
        mEglContext = if (eglContext == null) {
            mEgl?.eglCreateContext(
                mEglDisplay,
                config,
                EGL10.EGL_NO_CONTEXT,
                contextAttrs
            )
        } else {
            mEgl?.eglCreateContext(
                mEglDisplay,
                config,
                eglContext,
                contextAttrs
            )
        }
        //7. Create an EGL window Surface, i.e., to create the EGL drawing area
        mEglSurface = mEgl?.eglCreateWindowSurface(mEglDisplay, config, surface, null)
        //8. Bind threads according to EGL Context, EGL draw surface and Read surface
        if (mEgl?.eglMakeCurrent(
                mEglDisplay,
                mEglSurface,
                mEglSurface,
                mEglContext
            ) != true
        ) {
            throw RuntimeException("eglMakeCurrent fail")
        }
    }

    private fun chooseConfig(
        egl: EGL10?,
        display: EGLDisplay?,
        configs: Array<EGLConfig?>
    ): EGLConfig? {
        for (config in configs) {
            val d =
                findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0)
            val s =
                findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0)
            // Depth and stencil only need to be at least 8, but each color channel must be exactly
            // 8; for example, a config with depth 24, stencil 8 and RGBA 8/8/8/8 is accepted,
            // while one with 10-bit red is skipped.
            if (d >= mDepthSize && s >= mStencilSize) {
                val r =
                    findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0)
                val g =
                    findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0)
                val b =
                    findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0)
                val a =
                    findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0)
                if (r == mRedSize && g == mGreenSize && b == mBlueSize && a == mAlphaSize) {
                    return config
                }
            }
        }
        return null
    }

    private fun findConfigAttrib(
        egl: EGL10?,
        display: EGLDisplay?,
        config: EGLConfig?,
        attribute: Int,
        defaultValue: Int
    ): Int {
        val value = IntArray(1)
        // When the query fails, the default of 0 is returned, which makes chooseConfig reject that
        // config because 0 is below the required depth and stencil sizes.
        return if (egl?.eglGetConfigAttrib(display, config, attribute, value) == true) {
            value[0]
        } else defaultValue
    }

    fun getEglContext(): EGLContext? {
        // Returns null before initEgl and after onDestroy.
        return mEglContext
    }

    //    9. Finally, draw using OpenGL
    fun swapBuffers() {
        mEgl?.eglSwapBuffers(mEglDisplay, mEglSurface)
    }

    fun onDestroy() {
        // Returns early when initEgl never ran, so calling onDestroy without a prior setup does
        // nothing.
        if (mEgl == null)
            return
        // The context is unbound from this thread before the surface and context are destroyed.
        // Each handle is set to null afterwards, so a second onDestroy skips those steps.
        if (mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE) {
            mEgl?.eglMakeCurrent(
                mEglDisplay,
                EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_CONTEXT
            )
            mEgl?.eglDestroySurface(mEglDisplay, mEglSurface)
            mEglSurface = null
        }
        if (mEglContext != null) {
            mEgl?.eglDestroyContext(mEglDisplay, mEglContext)
            mEglContext = null
        }
        if (mEglDisplay != null) {
            mEgl?.eglTerminate(mEglDisplay)
            mEglDisplay = null
        }
    }
}
