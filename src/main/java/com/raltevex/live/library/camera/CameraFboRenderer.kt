/*
 * Renders each camera frame in two passes: an off-screen beauty pass and a display pass.
 * onSurfaceCreated builds the beauty shader program, a VBO holding vertex then texture
 * coordinates, the external OES texture behind a SurfaceTexture, and an empty 2D texture, and
 * reports both ids to the listener. onSurfaceChanged wraps that 2D texture in an FBO of the
 * surface size. onDrawFrame latches the newest camera image, draws it through the shader into the
 * FBO, unbinds it, and lets CameraRenderer draw the FBO texture on screen. switchCamera and
 * switchBeauty change the camera and the values fed to the shader on later frames.
 */
package com.raltevex.live.library.camera

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20.*
import android.opengl.GLSurfaceView

import com.raltevex.live.library.R
import com.raltevex.live.library.egl.EglSurfaceView
import com.raltevex.live.library.util.CameraRotationUtils
import com.raltevex.live.library.util.OpenGLUtils

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * desc: 对camera进行FBO离屏渲染， 在此进行美颜滤镜的处理，离屏渲染完纹理之后，再交由CameraRenderer进行展示
 *
 * 1. 实现相机的管理、切换等功能
 *
 */
class CameraFboRenderer(private val context: Context, private val rendererListener: EglSurfaceView.RenderListener) : GLSurfaceView.Renderer {

    private var surfaceTextureId = 0
    private var surfaceTexture: SurfaceTexture? = null

    private var fboTextureId = 0
    private var vboId: Int = 0
    private var fboId: Int = 0

    // FBO离屏渲染
    private var program: Int = 0
    private var avPosition: Int = 0 // 顶点坐标
    private var afPosition: Int = 0 // 纹理坐标
    private var uMatrix: Int = 0

    /**
     * Column-major 4x4 matrix filled by CameraRotationUtils for the current lens and uploaded as
     * u_Matrix on every frame.
     */
    private val matrix: FloatArray = FloatArray(16)

    private val cameraRenderer: CameraRenderer = CameraRenderer(context)

    /**
     * OpenGl中的顶点坐标系为以屏幕中心为原点，水平向右为x轴正半轴，垂直向上为y轴正半轴的右手坐标系
     */
    // 顶点坐标
    private val vertexFloatArr = floatArrayOf(
        -1.0f, -1.0f, // 左下角
        1.0f, -1.0f,  // 右下角
        -1.0f, 1.0f,  // 左上角
        1.0f, 1.0f    // 右上角
    )
    // 纹理坐标
    private val textureFloatArr = floatArrayOf(
        0.0f, 1.0f,
        1.0f, 1.0f,
        0.0f, 0.0f,
        1.0f, 0.0f
    )

    /**
     * Each array holds 4 points of 2 floats, so vertexSize and textureSize are both 8 × 4 = 32
     * bytes and the VBO is 64 bytes, with vertices first. Screen bottom-left (-1,-1) maps to
     * texture (0,1) and top-left (-1,1) maps to (0,0), so the image is flipped vertically.
     */
    private val vertexSize = vertexFloatArr.size * 4 //vertexFloatArr 中顶点坐标数据所占字节大小
    private val textureSize = textureFloatArr.size * 4
    private val vertexTextureSize = vertexSize + textureSize //  (顶点+纹理)数据共占字节大小

    private var vertexBuffer = ByteBuffer.allocateDirect(vertexFloatArr.size * BYTES_PRE_FLOAT)
        .order(ByteOrder.nativeOrder()) //ByteBuffer顶点坐标数据转Buffer缓冲区数据
        .asFloatBuffer()
        .put(vertexFloatArr)

    private var textureBuffer = ByteBuffer.allocateDirect(textureFloatArr.size * BYTES_PRE_FLOAT)
        .order(ByteOrder.nativeOrder()) //ByteBuffer纹理坐标数据转Buffer缓冲区数据
        .asFloatBuffer()
        .put(textureFloatArr)

    // 美颜参数
    private var gHWidth: Int = 0
    private var gHHeight: Int = 0
    private var gHaaCoef: Int = 0
    private var gHmixCoef: Int = 0
    private var gHiternum: Int = 0
    /**
     * iternum 4 with these coefficients is the "beauty on" state that switchBeauty tests for;
     * mWidth and mHeight are replaced by the real surface size in onSurfaceChanged.
     */
    private var aaCoef = 0.19f
    private var mixCoef = 0.69f
    private var iternum = 4
    private var mWidth = 1080
    private var mHeight = 2340


    init {
        // put() leaves each buffer's position at 8, after the data; resetting it to 0 makes
        // glBufferSubData read from the first float instead of past the end.
        vertexBuffer.position(0) //设置bytebuffer 起始位置
        textureBuffer.position(0) //设置bytebuffer 起始位置
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        glClearColor(0.664f,0.664f, 0.664f, 1.0f)

        // 1. 初始FBO离屏渲染：加载FBO顶点、片元着色器，获取其中各变量的引用
        val vertexShader = OpenGLUtils.loadFromRaw(context, R.raw.vertex_shader_beauty)
        val fragmentShader = OpenGLUtils.loadFromRaw(context, R.raw.fragment_shader_beauty)
        program = OpenGLUtils.createProgram(vertexShader, fragmentShader)
        avPosition = glGetAttribLocation(program, "av_Position")
        afPosition = glGetAttribLocation(program, "af_Position")
        uMatrix = glGetUniformLocation(program, "u_Matrix")

        gHaaCoef = glGetUniformLocation(program, "aaCoef")
        gHmixCoef = glGetUniformLocation(program, "mixCoef")
        gHiternum = glGetUniformLocation(program, "iternum")
        gHWidth = glGetUniformLocation( program, "mWidth" )
        gHHeight = glGetUniformLocation( program, "mHeight" )

        // 2. 创建Vbo: 在GPU中，申请内存空间，将顶点、纹理坐标数据传入GPU
        vboId = OpenGLUtils.createVboId{
            // Reserves all 64 bytes without data, then the two sub-uploads place vertices at
            // offset 0 and texture coordinates at offset vertexSize.
            glBufferData(GL_ARRAY_BUFFER, vertexTextureSize, null, GL_STATIC_DRAW)
            glBufferSubData(GL_ARRAY_BUFFER, 0, vertexSize, vertexBuffer)
            glBufferSubData(GL_ARRAY_BUFFER, vertexSize, textureSize, textureBuffer)
        }

        // 3. 创建相机纹理ID
        surfaceTextureId = OpenGLUtils.getExternalOESTextureID()

        // 4. 最终拿到SurfaceTexture和FBO纹理供外部使用，将相机数据推到 SurfaceTexture, FBO纹理也会同步收到数据
        surfaceTexture = SurfaceTexture(surfaceTextureId)
        // Only the texture is created here; it gets storage through the FBO built in
        // onSurfaceChanged at the surface size.
        fboTextureId = OpenGLUtils.createTexture()

        // 5. 校正相机角度
        correctCameraRotation(CameraManager.isBackCamera())

        // 6. 将SurfaceTexture 和 FBO纹理暴露给外部View
        rendererListener.onSurfaceTextureCreated(surfaceTextureId, surfaceTexture)
        // Both ids reach the view here, before onSurfaceChanged, which is when the view opens the
        // camera and points it at this SurfaceTexture. The rotation set just above only reads
        // CameraManager.cameraId, so it works before any camera is open.
        rendererListener.onFboTextureIdCreated(fboTextureId)

        // 7. 让CameraRenderer 通过FBO纹理来渲染
        cameraRenderer.fboTextureId = fboTextureId
        // fboTextureId is assigned before cameraRenderer.onSurfaceCreated is called.
        cameraRenderer.onSurfaceCreated(gl, null)

    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        glViewport(0, 0, width, height)

        // 1. 创建FBO帧缓冲区，关联FBO离屏渲染纹理，用来响应相机原始数据
        mWidth = width
        mHeight = height
        // Runs on every size change and builds an FBO with the new width and height on
        // fboTextureId; the viewport set above therefore also covers the whole FBO.
        fboId = OpenGLUtils.createFboId(mWidth, mHeight, fboTextureId)

        // 2. 将View宽高暴露给外部View，外部View需要用到这个宽高
        rendererListener.onSurfaceChanged(width, height)
        // 3. 通知CameraRenderer SurfaceView变化了
        cameraRenderer.onSurfaceChanged(gl, width, height)

    }

    override fun onDrawFrame(gl: GL10?) {

        // 1. 相机原始数据帧可用，刷新到SurfaceTexture之后，通知OpenGL绘制一帧
        surfaceTexture?.updateTexImage()

        // 2. 清空屏幕
        glClear(GL_COLOR_BUFFER_BIT)
        glUseProgram(program)

        // 3. 传入更新的矩阵
        glUniformMatrix4fv(uMatrix, 1, false, matrix, 0)

        // 4. 传入美颜相关参数
        glUniform1i(gHWidth,mWidth)
        glUniform1i(gHHeight,mHeight)
        glUniform1f(gHaaCoef,aaCoef)
        glUniform1f(gHmixCoef,mixCoef)
        glUniform1i(gHiternum,iternum)

        // 5. 绑定FBO，使得响应相机帧原始数据
        glBindFramebuffer(GL_FRAMEBUFFER, fboId)
        // 6. 将相机原始数据，通过解析顶点、片元外部变量数据的位置，解析后载入到GPU中进行渲染,渲染之后
        //    自动通过FBO关联的纹理进行承载
        drawCameraTexture()
        // 7. 解绑FBO
        glBindFramebuffer(GL_FRAMEBUFFER, 0)

        // 8. 最后通知CameraRenderer利用FBO纹理进行渲染
        cameraRenderer.onDrawFrame(gl)
    }

    /**
     * 校正相机角度，经过一次离屏渲染，相机原始数据的纹理需要先还原矫正，这里只矫正相机的角度
     */
    private fun correctCameraRotation(isBackCamera: Boolean) {
        CameraRotationUtils.correctCameraRotation(context, matrix, isBackCamera)
    }

    /**
     * CameraManager.switchCamera reopens the other lens but does not start preview, so preview is
     * restarted on the same SurfaceTexture and the matrix is recomputed for the new facing.
     */
    fun switchCamera() {
        CameraManager.switchCamera()
        CameraManager.startPreview(surfaceTexture)
        correctCameraRotation(CameraManager.isBackCamera())
    }

    /**
     * Toggles on iternum: when it is 4, all three values drop to zero; any other value restores
     * 0.19, 0.69 and 4. They take effect at the next onDrawFrame upload.
     */
    fun switchBeauty() {
        if(iternum == 4) {
            aaCoef = 0.0f
            mixCoef = 0.0f
            iternum = 0
        } else {
            aaCoef = 0.19f
            mixCoef = 0.69f
            iternum = 4
        }
    }

    /**
     * Must run with the program in use and the FBO bound, as onDrawFrame arranges. It reads both
     * attributes from the VBO, samples the OES camera texture, and restores the buffer and texture
     * bindings to 0 afterwards.
     */
    private fun drawCameraTexture() {
        glBindBuffer(GL_ARRAY_BUFFER, vboId)

        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, surfaceTextureId)

        glEnableVertexAttribArray(avPosition)
        glEnableVertexAttribArray(afPosition)

        glVertexAttribPointer(avPosition, POS_COMPONENT_COUNT, GL_FLOAT, false, STRIDE, 0)
        // Offset textureSize is 32 bytes, equal to vertexSize here because both arrays have 8
        // floats, so it points at the start of the texture block.
        glVertexAttribPointer(afPosition, POS_COMPONENT_COUNT, GL_FLOAT, false, STRIDE, textureSize)

        // Four strip vertices in the order bottom-left, bottom-right, top-left, top-right form two
        // triangles that cover the whole viewport.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4)

        glDisableVertexAttribArray(avPosition)
        glDisableVertexAttribArray(afPosition)

        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        glBindBuffer(GL_ARRAY_BUFFER, 0)
    }

    companion object {
        private const val BYTES_PRE_FLOAT = 4
        /**
         * 2 components × 4 bytes per float, so each attribute is tightly packed within its own
         * block of the VBO.
         */
        private const val STRIDE = 8
        private const val POS_COMPONENT_COUNT = 2 // 一组顶点的分量数（每个坐标包含的数值个数）。对于相机，每组有2个数字。
        private const val TAG = "CameraFboRenderer"
    }
}
