package com.raltevex.live.library.egl

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import javax.microedition.khronos.egl.EGLContext

abstract class EglSurfaceView<R : GLSurfaceView.Renderer> @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : SurfaceView(context, attributeSet), SurfaceHolder.Callback, IEglSurface<R> {

    private var eglThread: EglThread? = null

    override var surface: Surface? = null

    /**
     * Reads come from the running EglThread once it has made its context; until then the value
     * given through setSurfaceAndEglContext is returned. It is null after surfaceDestroyed.
     */
    override var eglContext: EGLContext? = null
        get() = eglThread?.getEGLContext() ?: field

    override var sWidth: Int = 100

    override var sHeight: Int = 100

    override var renderer: R? = null

    @IEglSurface.RendererMode
    override var renderMode: Int = 0

    init {
        holder.addCallback(this)
    }

    fun requestRender() {
        eglThread?.requestRender()
    }

    fun setSurfaceAndEglContext(surface: Surface, eglContext: EGLContext) {
        this.surface = surface
        this.eglContext = eglContext
    }

    /**
     * Only onSurfaceChanged must be implemented; the other callbacks default to doing nothing.
     */
    interface RenderListener {
        /**
         * 当 OpenGLES 初始化好 SurfaceTexture 的时候回调
         */
        fun onSurfaceTextureCreated(surfaceTextureId: Int, surfaceTexture: SurfaceTexture?) {

        }
        fun onFboTextureIdCreated(fboTextureId: Int) {

        }
        fun onSurfaceChanged(width: Int, height: Int)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // A surface given through setSurfaceAndEglContext takes precedence over the holder's own.
        if (surface == null) {
            surface = holder.surface
        }
        // A new EglThread is made each time the surface is created. surfaceDestroyed releases the
        // old one.
        eglThread = EglThread(this)
        eglThread?.isCreate = true
        eglThread?.start()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // The real view size replaces the 100 x 100 defaults. isChange has the thread apply it.
        sWidth = width
        sHeight = height
        eglThread?.isChange = true
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        eglThread?.onDestroy()
        surface = null
        eglThread = null
        eglContext = null
    }
}
