/*
 * Draws one texture, whose id callers set in fboTextureId, across the whole viewport as a
 * two-triangle strip over a grey clear. onSurfaceCreated compiles the program and finds its two
 * attributes, onSurfaceChanged sets the viewport and packs positions and texture coordinates into
 * one vertex buffer, and onDrawFrame clears, selects the program and draws from that buffer.
 * GLSurfaceView calls them in that order on its render thread, so both ids exist before the first
 * draw.
 */
package com.raltevex.live.library.camera

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.raltevex.live.library.R
import com.raltevex.live.library.util.OpenGLUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class CameraRenderer(private val context: Context) : GLSurfaceView.Renderer {

    companion object {
        private const val TAG = "CameraRenderer"
        private const val POS_COMPONENT_COUNT = 2
        private const val BYTES_PRE_FLOAT = 4
        /**
         * Byte distance from one vertex to the next: two floats of four bytes each, so 8.
         */
        private const val STRIDE = BYTES_PRE_FLOAT * POS_COMPONENT_COUNT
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
    /**
     * These staging copies are only used to upload into the vertex buffer; texture t runs opposite
     * to y, so texture row t = 0 is drawn at the top of the screen.
     */
    private var vertexBuffer: FloatBuffer? = null
    private var textureBuffer: FloatBuffer? = null
    /**
     * Each array holds eight floats, so each block is 32 bytes and the whole buffer 64, with
     * texture coordinates starting at byte 32.
     */
    private val vertexSize = vertexFloatArr.size * BYTES_PRE_FLOAT
    private val textureSize = textureFloatArr.size * BYTES_PRE_FLOAT
    private val vertexTextureSize = vertexSize + textureSize
    /*程序句柄*/
    private var program = 0
    /*vbo*/
    private var vboId = 0
    /*FBO渲染*/
    var fboTextureId = 0
    //着色器中顶点位置的标志
    private var avPosition = 0
    //着色器中纹理坐标的标志
    private var afPosition = 0
    /*图片水印纹理id*/
    private var waterMarkTextureId: Int = 0
    /*图片水印*/
    private var waterMarkBitmap: Bitmap? = null


    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0.664f, 0.664f, 0.664f, 1.0f)
        //开启混合，即半透明颜色值 透出下面的颜色
        GLES20.glEnable(GLES20.GL_BLEND)
        // Output = source × source alpha + destination × (1 − source alpha); a texel with alpha
        // 0.25 keeps 75% of the grey beneath it.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        val vertexShader: String = OpenGLUtils.loadFromRaw(context, R.raw.vertex_shader_screen)
        val fragmentShader: String =
            OpenGLUtils.loadFromRaw(context, R.raw.fragment_shader_screen)
        program = OpenGLUtils.createProgram(vertexShader, fragmentShader)
        avPosition = GLES20.glGetAttribLocation(program, "av_Position")
        afPosition = GLES20.glGetAttribLocation(program, "af_Position")
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        // GL reads these outside the Java heap, so they must be direct and native-ordered; put
        // leaves the position at the end, hence the rewinds to 0 before uploading.
        vertexBuffer = ByteBuffer.allocateDirect(vertexSize)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(vertexFloatArr)
        textureBuffer = ByteBuffer.allocateDirect(textureSize)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(textureFloatArr)
        vertexBuffer?.position(0)
        textureBuffer?.position(0)
        // Runs on every size change and replaces vboId with what createVboId returns; the null
        // glBufferData reserves all 64 bytes, then the two sub-uploads fill bytes 0–31 with
        // positions and 32–63 with texture coordinates.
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

        // Offsets are bytes into the bound buffer: positions from 0 and texture coordinates from
        // vertexSize (32), both with the 8-byte stride; the strip then forms triangles 0-1-2 and
        // 1-2-3, covering the quad.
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
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0)
    }

    /**
     * Same sequence as drawFboTexture with waterMarkTextureId bound, except positions are read
     * from byte vertexSize / 2 (16, the third vertex) instead of 0, while texture coordinates
     * still begin at byte 32.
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

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }
}
