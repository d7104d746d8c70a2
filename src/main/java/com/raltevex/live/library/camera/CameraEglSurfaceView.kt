/*
 * Hosts the camera preview by installing a CameraFboRenderer with itself as that renderer's
 * listener. It keeps the SurfaceTexture and FBO texture ids the renderer reports and relays each
 * one to the optional outer renderListener. When the surface size arrives, it sizes CameraManager,
 * opens the camera and starts preview into the stored SurfaceTexture. Lens and beauty switches are
 * passed on to the renderer, and onDestroy releases the camera.
 */
package com.raltevex.live.library.camera

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet

import com.raltevex.live.library.egl.EglSurfaceView

/**
 * desc: 对相机渲染器进行二次封装，加了一层FBO渲染层，提供裸的SurfaceTexture进行
 *
 * 1. 外部可调用切换镜头、磨皮开关接口
 *
 */
class CameraEglSurfaceView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null):
    EglSurfaceView<CameraFboRenderer>(context, attributeSet), EglSurfaceView.RenderListener {

    var renderListener: RenderListener? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var surfaceTextureId = 0
    private var cameraId = 0
    var fboTextureId = 0
        private set

    init {
        renderer = CameraFboRenderer(context, this)
    }


    override fun onSurfaceTextureCreated(surfaceTextureId: Int, surfaceTexture: SurfaceTexture?) {
        this.surfaceTextureId = surfaceTextureId
        this.surfaceTexture = surfaceTexture
        renderListener?.onSurfaceTextureCreated(surfaceTextureId, surfaceTexture)
    }

    override fun onFboTextureIdCreated(fboTextureId: Int) {
        this.fboTextureId = fboTextureId
        renderListener?.onFboTextureIdCreated(fboTextureId)
    }

    override fun onSurfaceChanged(width: Int, height: Int) {
        CameraManager.init(width, height)
        CameraManager.openCamera(CameraManager.cameraId)
        // surfaceTexture is filled by onSurfaceTextureCreated, which the renderer calls from its
        // onSurfaceCreated before onSurfaceChanged, so the camera streams into the texture the
        // renderer samples.
        CameraManager.startPreview(surfaceTexture)
        renderListener?.onSurfaceChanged(width, height)
    }

    fun switchCamera() {
        renderer?.switchCamera()
    }

    fun switchBeauty() {
        renderer?.switchBeauty()
    }

    fun onDestroy() {
        holder.removeCallback(null)
        CameraManager.releaseCamera()
    }

}
