/*
 * Draws the texture in fboTextureId across the viewport as a two-triangle strip over a red clear,
 * with alpha blending on. All setup happens in onSurfaceCreated, including a vertex buffer with 32
 * bytes of positions followed by 32 bytes of texture coordinates; onSurfaceChanged only sets the
 * viewport. initWaterMark turns today's date into a texture and writes corner positions into
 * vertexFloatArr, and drawWaterMarkTexture draws that texture from the shared buffer.
 */
package com.raltevex.live.library.collector

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.raltevex.live.library.R
import com.raltevex.live.library.util.OpenGLUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.text.SimpleDateFormat
import java.util.Date
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class PushRenderer(
    private var context: Context,
    var width: Int = 1080,
    var height: Int = 1920
) : GLSurfaceView.Renderer {

    companion object {
        private const val TAG = "PushRenderer"
        private const val POS_COMPONENT_COUNT = 2
        private const val BYTES_PRE_FLOAT = 4
        private const val STRIDE = BYTES_PRE_FLOAT * POS_COMPONENT_COUNT
    }

    init {
        // Holds the application context rather than the one passed in, so the renderer does not
        // keep a shorter-lived context such as an Activity.
        context = context.applicationContext
    }

    /*画面顶点坐标*/
    private val vertexFloatArr = floatArrayOf(
        -1.0f, -1.0f,    //bottom left
        1.0f, -1.0f,    //bottom right
        -1.0f, 1.0f,        //top left
        1.0f, 1.0f        //top right
    )

    /*顶点纹理坐标*/
    private val textureFloatArr = floatArrayOf(
        0.0f, 1.0f,        //bottom left
        1.0f, 1.0f,        //bottom right
        0.0f, 0.0f,        //top left
        1.0f, 0.0f        //top right
    )
    private var vertexBuffer: FloatBuffer? = null
    private var textureBuffer: FloatBuffer? = null
    private val vertexSize = vertexFloatArr.size * BYTES_PRE_FLOAT
    private val textureSize = textureFloatArr.size * BYTES_PRE_FLOAT
    private val vertexTextureSize = vertexSize + textureSize
    /*程序句柄*/
    private var program: Int = 0
    /*vbo*/
    private var vboId: Int = 0
    /*FBO渲染*/
    var fboTextureId: Int = 0

    //着色器中顶点位置的标志
    private var avPosition: Int = 0

    //着色器中纹理坐标的标志
    private var afPosition: Int = 0

    /*图片水印纹理id*/
    private var waterMarkTextureId: Int = 0
    /*图片水印*/
    private var waterMarkBitmap: Bitmap? = null


    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // GL needs direct, native-ordered buffers; position(0) rewinds each after put so the
        // uploads start at the first float.
        vertexBuffer = ByteBuffer.allocateDirect(vertexSize)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(vertexFloatArr)

        textureBuffer = ByteBuffer.allocateDirect(textureSize)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(textureFloatArr)
        vertexBuffer?.position(0)
        textureBuffer?.position(0)

        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        val vertexShader: String = OpenGLUtils.loadFromRaw(context, R.raw.vertex_shader_screen)
        val fragmentShader: String = OpenGLUtils.loadFromRaw(context, R.raw.fragment_shader_screen)
        program = OpenGLUtils.createProgram(vertexShader, fragmentShader)
        avPosition = GLES20.glGetAttribLocation(program, "av_Position")
        afPosition = GLES20.glGetAttribLocation(program, "af_Position")

        // Runs once per surface: the null glBufferData reserves 64 bytes and the sub-uploads fill
        // them, so later edits to vertexFloatArr do not reach this buffer.
        vboId = OpenGLUtils.createVboId {
            GLES20.glBufferData(
                GLES20.GL_ARRAY_BUFFER, vertexTextureSize, null,
                GLES20.GL_STATIC_DRAW
            )
            GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, vertexSize, vertexBuffer)
            GLES20.glBufferSubData(
                GLES20.GL_ARRAY_BUFFER, vertexSize,
                textureSize, textureBuffer
            )
        }
    }

    /**
     * The parameters shadow the properties, so width and height keep the constructor's values
     * (1080×1920 by default), which initWaterMark uses.
     */
    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glUseProgram(program)
        drawFboTexture()
    }

    private fun drawFboTexture() {
        //绑定VBO
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId)
        //绑定FBO纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fboTextureId)

        //使VBO生效，传入顶点
        GLES20.glEnableVertexAttribArray(avPosition)
        //使VBO生效，传入纹理
        GLES20.glEnableVertexAttribArray(afPosition)

        // Byte offsets into the bound buffer: positions from 0, texture coordinates from
        // vertexSize (32), both with an 8-byte stride; the strip draws triangles 0-1-2 and 1-2-3.
        GLES20.glVertexAttribPointer(
            avPosition,
            POS_COMPONENT_COUNT, GLES20.GL_FLOAT, false, STRIDE, 0
        )

        GLES20.glVertexAttribPointer(
            afPosition,
            POS_COMPONENT_COUNT, GLES20.GL_FLOAT, false, STRIDE,
            vertexSize
        )
        //进行绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        //取消
        GLES20.glDisableVertexAttribArray(avPosition)
        GLES20.glDisableVertexAttribArray(afPosition)

        //取消绑定
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }

    private fun initWaterMark() {
        val time = System.currentTimeMillis()
        val formatTime = SimpleDateFormat("yyyy.MM.dd").format(Date(time))
        waterMarkBitmap =
            OpenGLUtils.createTextBitmap(formatTime, 10, "#ffff0000", "#00000000", 0)

        // Clip space spans 2 units per axis, so dividing pixels by half the size gives the quad's
        // span: a 216-pixel bitmap at width 1080 spans 216 / 540 = 0.4; no bitmap gives 0.
        val scaleWidth = (waterMarkBitmap?.width ?: 0) / (width / 2.0f)
        val scaleHeight = (waterMarkBitmap?.height ?: 0) / (height / 2.0f)
        //添加水印顶点坐标
        //右下角
        vertexFloatArr[8] = 0.9f - scaleWidth
        vertexFloatArr[9] = -0.8f

        // Corners follow the strip order bottom-left, bottom-right, top-left, top-right, with the
        // right edge at x = 0.9 and the bottom at y = -0.8.
        vertexFloatArr[10] = 0.9f
        vertexFloatArr[11] = -0.8f

        vertexFloatArr[12] = 0.9f - scaleWidth
        vertexFloatArr[13] = -0.8f + scaleHeight

        vertexFloatArr[14] = 0.9f
        vertexFloatArr[15] = -0.8f + scaleHeight

        waterMarkTextureId = OpenGLUtils.loadBitmapTexture(waterMarkBitmap)

        // Once loadBitmapTexture returns, the bitmap is recycled and the field cleared, so drawing
        // relies on waterMarkTextureId alone.
        waterMarkBitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        waterMarkBitmap = null
    }

    /**
     * Like drawFboTexture with the watermark texture, but positions are read from byte vertexSize
     * / 2 (16) rather than 0.
     */
    private fun drawWaterMarkTexture() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, waterMarkTextureId)

        GLES20.glEnableVertexAttribArray(avPosition)
        GLES20.glEnableVertexAttribArray(afPosition)

        GLES20.glVertexAttribPointer(
            avPosition,
            POS_COMPONENT_COUNT, GLES20.GL_FLOAT, false, STRIDE,
            vertexSize / 2
        )
        GLES20.glVertexAttribPointer(
            afPosition,
            POS_COMPONENT_COUNT, GLES20.GL_FLOAT, false, STRIDE,
            vertexSize
        )

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        GLES20.glDisableVertexAttribArray(avPosition)
        GLES20.glDisableVertexAttribArray(afPosition)

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }
}
