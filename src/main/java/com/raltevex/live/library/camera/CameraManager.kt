/*
 * Wraps the android.hardware.Camera API around a single shared camera, its id and the chosen
 * preview size. The expected order is init with the surface size, then openCamera, then
 * startPreview with a SurfaceTexture, and releaseCamera at the end. openCamera always releases any
 * open camera first. selfOpenCamera turns on automatic flash-off, focus, scene and white balance
 * where supported and picks preview and picture sizes by aspect ratio. switchCamera flips between
 * back and front and reopens, but callers must restart preview themselves.
 */
package com.raltevex.live.library.camera

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.Log

/**
 * desc: 相机的打开、预览、切换与释放
 *
 */
object CameraManager: Camera.AutoFocusCallback {

    private val TAG = "CameraManager"
    /**
     * 相机
     */
    private var camera: Camera? = null
    var cameraId: Int = 0
        private set

    /**
     * 相机预览大小
     */
    private var previewSize: Camera.Size? = null
    /**
     * Overwritten by init; findTheMostSuitableSize swaps them so that width holds the longer side
     * from then on.
     */
    private var width = 720
    private var height = 1550
    fun init(width: Int, height: Int){
        this.width = width
        this.height = height
    }

    /**
     * 打开相机
     */
    fun openCamera(cameraId:Int=0) {
        // cameraId defaults to 0, which is CAMERA_FACING_BACK. Any Throwable triggers one
        // release-and-reopen with the same id.
        try {
            //释放相机
            releaseCamera()
            this.cameraId = cameraId
            Log.e(TAG, "openCamera: ", )
            //打开相机
            selfOpenCamera()
        } catch (e: Throwable) {
            e.printStackTrace()
            // Released and retried once. A second failure propagates to the caller.
            releaseCamera()
            selfOpenCamera()
        }

    }

    /**
     * Each configuration step runs only if the device lists the mode as supported. All changes are
     * written back in one assignment to camera.parameters at the end.
     */
    private fun selfOpenCamera() {
        camera = Camera.open(cameraId)
        camera?.run {
            val parameters = getParameters()
            parameters?.run {
                //1 设置闪光灯
                supportedFlashModes?.run {
                    if (contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        flashMode = Camera.Parameters.FLASH_MODE_OFF
                    }
                }
                //2 设置聚焦
                supportedFocusModes?.run {
                    if (contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                    }
                }
                //3 设置场景模式
                supportedSceneModes?.run {
                    if (contains(Camera.Parameters.SCENE_MODE_AUTO)) {
                        sceneMode = Camera.Parameters.SCENE_MODE_AUTO
                    }
                }
                //4 设置白平衡
                supportedWhiteBalance?.run {
                    if (contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                        whiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO
                    }
                }
                //5 设置录像
                setRecordingHint(true)

                //6 计算相机预览界面最适合的尺寸
                CameraManager.previewSize = findTheMostSuitableSize(supportedPreviewSizes)

                //7 设置预览宽高
                setPreviewSize(CameraManager.previewSize!!.width, CameraManager.previewSize!!.height)

                //8 设置图片最适合的尺寸
                val pictureSize : Camera.Size = findTheMostSuitableSize(supportedPictureSizes)
                setPictureSize(pictureSize.width,pictureSize.height)

                //应用相机参数
                camera?.parameters = parameters

            }
        }

    }

    /**
     * 找到相机预览界面最适合的尺寸,就是比例（宽高比例）和当前界面最符合的
     */
    private fun findTheMostSuitableSize(sizes: List<Camera.Size>): Camera.Size {

        // 屏幕宽高，统一成横向（宽大于高）
        if (width < height) {
            // This swaps the stored fields themselves, so getPreviewWidth and getPreviewHeight
            // read the swapped values later.
            width = height.also { height = width }
        }

        // 屏幕宽高比
        val ratioScreen: Float = (width * 1.0f / height)

        var consequent: Camera.Size? = null

        // 允许偏差从0.1开始逐步放宽，直到找到比例符合的尺寸
        var errorRange = 0.1f
        // Each pass widens the tolerance by 0.1; float sums stop the loop after the pass at about
        // 0.9. Within a pass the smallest-area match wins. For a 2340x1080 screen (ratio 2.167),
        // 1920x1080 and 1280x720 (ratio 1.778, difference 0.389) both first fit at about 0.4, and
        // 1280x720 is kept. With no match at any tolerance the first listed size is used, and an
        // empty list throws there.
        while (consequent == null && errorRange < 1.0f) {

            sizes.forEach {
                // 当前手机支持的尺寸与屏幕比例差值
                val temp = Math.abs(ratioScreen - (it.width * 1.0f / it.height))

                // 超出偏差，或不比已找到的分辨率更小，则跳过
                if (temp > errorRange
                    || (consequent != null && it.width * it.height >= consequent!!.width * consequent!!.height)
                ) {
                    return@forEach
                }
                consequent = it
            }

            errorRange += 0.1f
        }

        // 如果都没找到，还是随便找一个给相机
        return consequent ?: sizes[0]
    }


    fun isBackCamera(): Boolean {
        return cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
    }

    /**
     * 聚焦
     */
    fun autoFocus() {
        camera?.autoFocus(this)
    }

    /**
     * 切换相机
     */
    fun switchCamera() {
        // The id is toggled between the facing constants 0 and 1, then the camera is reopened.
        cameraId = if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            Camera.CameraInfo.CAMERA_FACING_FRONT
        } else {
            Camera.CameraInfo.CAMERA_FACING_BACK
        }
        openCamera(cameraId)
    }

    /**
     * 开始预览
     * @param surfaceTexture SurfaceTexture
     */
    fun startPreview(surfaceTexture: SurfaceTexture?) {
        // Does nothing when no camera is open. Passing null detaches the preview target.
        camera?.setPreviewTexture(surfaceTexture)
        camera?.startPreview()
    }

    /**
     * 释放相机
     */
    fun releaseCamera() {
        // Does nothing when no camera is open, so openCamera can call it unconditionally.
        camera?.stopPreview()
        camera?.setPreviewCallback(null)
        camera?.setPreviewTexture(null)
        camera?.release()
        camera = null
    }

    fun getPreviewWidth():Int{
        // Camera sizes are landscape, so the preview height is returned as the portrait width. The
        // fallback returns the stored height field, which is the shorter side once a size search
        // has run.
        return previewSize?.let {
            return@let it.height
        }?:let{
            return height
        }
    }

    fun getPreviewHeight():Int{
        return previewSize?.let {
            return@let it.width
        }?:let{
            return width
        }

    }

    override fun onAutoFocus(success: Boolean, camera: Camera?) {
        Log.e(TAG, "onAutoFocus: $success", )
    }
}
