/*
 * Builds a texture matrix that turns a camera frame upright for the current screen rotation,
 * mirrored for the front camera, writing it fresh into the caller's array on each call.
 */
package com.raltevex.live.library.util

import android.content.Context
import android.hardware.Camera
import android.opengl.Matrix
import android.view.Surface
import android.view.WindowManager

/**
 * 相机画面的角度校正
 */
object CameraRotationUtils {

    /**
     * 按相机传感器方向和屏幕方向算出把画面转正的矩阵，写入 [matrix]；前置镜头另做左右镜像
     */
    @Suppress("DEPRECATION")
    fun correctCameraRotation(context: Context, matrix: FloatArray, isBackCamera: Boolean) {
        val facing = if (isBackCamera) Camera.CameraInfo.CAMERA_FACING_BACK else Camera.CameraInfo.CAMERA_FACING_FRONT
        // Sensors are mounted at 90 (back) or 270 (front) degrees when the camera can't be asked.
        val sensorDegrees = try {
            Camera.CameraInfo().also { Camera.getCameraInfo(facing, it) }.orientation
        } catch (e: RuntimeException) {
            if (isBackCamera) 90 else 270
        }
        val displayDegrees = when ((context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay?.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // Back cameras subtract the screen rotation and front ones add it; e.g. a back sensor at
        // 90 with the screen at 90 gives 0, and a front sensor at 270 with the screen at 0 gives
        // 270.
        val degrees = if (isBackCamera) {
            (sensorDegrees - displayDegrees + 360) % 360
        } else {
            (sensorDegrees + displayDegrees) % 360
        }
        Matrix.setIdentityM(matrix, 0)
        if (!isBackCamera) {
            Matrix.scaleM(matrix, 0, -1f, 1f, 1f)
        }
        // scaleM and then rotateM multiply on the right, so a vertex is rotated first and mirrored
        // after.
        Matrix.rotateM(matrix, 0, -degrees.toFloat(), 0f, 0f, 1f)
    }
}
