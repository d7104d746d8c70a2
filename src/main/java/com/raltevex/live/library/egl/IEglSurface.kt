/*
 * Describes what EglThread reads from a render target: the renderer it calls, the output surface,
 * a context to share, the render mode and the size passed on resize.
 */
package com.raltevex.live.library.egl

import android.opengl.GLSurfaceView
import android.view.Surface
import javax.microedition.khronos.egl.EGLContext

interface IEglSurface<R : GLSurfaceView.Renderer> {

    @Retention(AnnotationRetention.RUNTIME)
    annotation class RendererMode {
        companion object {
            const val RENDERMODE_WHEN_DIRTY = 0
            const val RENDERMODE_CONTINUOUSLY = 1
        }
    }

    var renderer: R?

    var surface: Surface?

    var eglContext: EGLContext?

    @RendererMode
    var renderMode: Int

    var sWidth: Int

    var sHeight: Int
}
