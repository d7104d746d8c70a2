/*
 * Runs a dedicated render thread that builds an EGL context for a surface it holds only weakly. It
 * then loops, calling the surface's renderer through create, resize and draw callbacks and
 * swapping buffers. Other threads drive it through the volatile flags and requestRender. isCreate
 * and isChange are one-shot triggers, cleared after their callback runs. onDestroy sets isExit and
 * wakes the loop, so the loop tears down EGL and ends.
 */
package com.raltevex.live.library.egl

import java.lang.ref.WeakReference
import javax.microedition.khronos.egl.EGLContext

class EglThread(
    surface: IEglSurface<*>

) : Thread(
    TAG
) {
    private val lock = Object()
    private var renderRequested = false
    /**
     * The reference is weak so the thread does not keep the surface alive. Once the surface is
     * collected, every lookup yields null and the renderer calls are skipped.
     */
    private var surfaceWeakRef = WeakReference<IEglSurface<*>>(surface)
    private var tag = surface::class.java.name + " " + TAG
    private var eglHelper = EglHelper()

    @Volatile
    var isExit = false
    var isStart = false
    @Volatile
    var isCreate = false
    @Volatile
    var isChange = false

    override fun run() {
        super.run()
        try {
            guardedRun()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun guardedRun() {
        // The surface and shared context are read only once here, so later changes to those
        // properties never reach this thread.
        eglHelper.initEgl(surfaceWeakRef.get()?.surface, surfaceWeakRef.get()?.eglContext)

        while (true) {
            try {
                if (isExit) {
                    eglHelper.onDestroy()
                    surfaceWeakRef.clear()
                    break
                }

                // isStart is false on the first pass, so the first frame is produced without
                // pausing. With no surface, the mode falls back to 0, which is the when-dirty
                // wait.
                if (isStart) {
                    when (surfaceWeakRef.get()?.renderMode ?: 0) {
                        IEglSurface.RendererMode.RENDERMODE_CONTINUOUSLY -> {
                            // 1000 / 60 in integer math gives a 16 ms pause, roughly 60 frames a
                            // second.
                            Thread.sleep(1000 / 60.toLong())
                        }

                        IEglSurface.RendererMode.RENDERMODE_WHEN_DIRTY -> {
                            synchronized(lock) {
                                // Checking isExit as well lets the notify from onDestroy end this
                                // wait even when no frame was requested.
                                while (!renderRequested && !isExit) {
                                    lock.wait()
                                }
                                renderRequested = false
                            }
                        }
                    }
                }

                onCreate()
                onChange(
                    surfaceWeakRef.get()?.sWidth ?: 0,
                    surfaceWeakRef.get()?.sHeight ?: 0
                )
                onDraw()

                isStart = true
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private fun onCreate() {
        if (isCreate && surfaceWeakRef.get()?.renderer != null) {
            isCreate = false
            surfaceWeakRef.get()?.renderer?.onSurfaceCreated(null, null)
        }
    }

    private fun onChange(width: Int, height: Int) {
        if (isChange && surfaceWeakRef.get()?.renderer != null) {
            isChange = false
            surfaceWeakRef.get()?.renderer?.onSurfaceChanged(null, width, height)
        }
    }

    private fun onDraw() {
        if (surfaceWeakRef.get()?.renderer == null) return
        if (!isStart) surfaceWeakRef.get()?.renderer?.onDrawFrame(null)
        surfaceWeakRef.get()?.renderer?.onDrawFrame(null)
        eglHelper?.swapBuffers()
    }

    fun requestRender() {
        synchronized(lock) {
            renderRequested = true
            lock.notifyAll()
        }
    }

    fun getEGLContext(): EGLContext? {
        return eglHelper.getEglContext()
    }

    fun onDestroy() {
        isExit = true
        requestRender()
    }

    companion object {
        private var TAG = "EglThread"
    }
}
