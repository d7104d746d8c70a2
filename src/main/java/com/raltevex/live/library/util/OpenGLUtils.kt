/*
 * Wraps the GLES 2.0 calls for shaders, textures, vertex buffers and framebuffers; the GL
 * functions must run on a thread with a current GL context. Handles come back as ints, with 0 for
 * a failed program or a missing bitmap. The texture helpers leave nothing bound, so createTexture
 * followed by createFboId gives a texture that is both allocated and attached as a framebuffer's
 * colour target. createTextBitmap draws text into a bitmap that loadBitmapTexture can upload as a
 * watermark.
 */
package com.raltevex.live.library.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Log

/**
 * OpenGL ES 2.0 的着色器、纹理、VBO 和 FBO 工具
 */
object OpenGLUtils {
    private const val TAG = "OpenGLUtils"

    /**
     * 读取 raw 资源中的着色器源码
     */
    fun loadFromRaw(context: Context, rawId: Int): String =
        context.resources.openRawResource(rawId).bufferedReader().use { it.readText() }

    /**
     * Returns 0 on a compile failure after logging the info log and deleting the shader, so the
     * caller only tests for zero.
     */
    private fun loadShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "compile shader failed: " + GLES20.glGetShaderInfoLog(shader))
            GLES20.glDeleteShader(shader)
            return 0
        }
        return shader
    }

    /**
     * 编译并链接顶点、片元着色器，返回程序句柄，失败时为 0
     */
    fun createProgram(vertexSource: String, fragmentSource: String): Int {
        val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource)
        val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
        // GL ignores deleting name 0, so this frees whichever shader did compile without checking
        // which one failed.
        if (vertexShader == 0 || fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader)
            GLES20.glDeleteShader(fragmentShader)
            return 0
        }
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        // Deleting attached shaders only flags them; GL frees them when the program is deleted,
        // and the linked program keeps working.
        GLES20.glDeleteShader(vertexShader)
        GLES20.glDeleteShader(fragmentShader)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program))
            GLES20.glDeleteProgram(program)
            return 0
        }
        return program
    }

    /**
     * 创建 VBO：绑定后由 [fill] 写入数据，再解绑
     */
    fun createVboId(fill: () -> Unit): Int {
        val ids = IntArray(1)
        GLES20.glGenBuffers(1, ids, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[0])
        // fill runs while the new buffer is bound to GL_ARRAY_BUFFER, so its glBufferData calls
        // land in this buffer.
        fill()
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        return ids[0]
    }

    /**
     * Leaves the new texture bound to target; each caller unbinds it, and loadBitmapTexture
     * uploads into it first.
     */
    private fun genTexture(target: Int): Int {
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        GLES20.glBindTexture(target, ids[0])
        // Clamp-to-edge with non-mipmap linear filters is what external OES textures accept, and
        // it lets non-power-of-two 2D textures be complete in ES 2.0.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        return ids[0]
    }

    /**
     * 相机预览用的 OES 外部纹理
     */
    fun getExternalOESTextureID(): Int {
        val id = genTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        return id
    }

    /**
     * 2D 纹理(尚未分配存储，见 [createFboId])
     */
    fun createTexture(): Int {
        val id = genTexture(GLES20.GL_TEXTURE_2D)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        return id
    }

    /**
     * 创建 FBO，并给 [textureId] 分配 width x height 的 RGBA 存储作为其颜色附件
     */
    fun createFboId(width: Int, height: Int, textureId: Int): Int {
        val ids = IntArray(1)
        GLES20.glGenFramebuffers(1, ids, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0])
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0)
        // An incomplete framebuffer is only logged; its id is still returned.
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "framebuffer incomplete")
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        return ids[0]
    }

    /**
     * 把文字画成位图(水印)
     *
     * @param textSize 字号(px)
     * @param textColor 文字颜色，如 "#ffff0000"
     * @param bgColor 背景颜色
     * @param padding 四周留白(px)
     */
    fun createTextBitmap(text: String, textSize: Int, textColor: String, bgColor: String, padding: Int): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, here
            // and for bgColor.
            color = Color.parseColor(textColor)
            this.textSize = textSize.toFloat()
        }
        val metrics = paint.fontMetrics
        val width = paint.measureText(text).toInt() + padding * 2
        // E.g. text 100px wide with ascent -30, descent 8 and padding 10 gives a 120 x 58 bitmap,
        // and the baseline at 10 + 30 = 40 puts the glyph tops at the padding.
        val height = (metrics.descent - metrics.ascent).toInt() + padding * 2
        // createBitmap rejects a zero size, which empty text with no padding would give.
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.parseColor(bgColor))
        canvas.drawText(text, padding.toFloat(), padding - metrics.ascent, paint)
        return bitmap
    }

    /**
     * 把位图载入 2D 纹理，位图为空时返回 0
     */
    fun loadBitmapTexture(bitmap: Bitmap?): Int {
        // A recycled bitmap has no pixels to upload, so it is treated like null.
        if (bitmap == null || bitmap.isRecycled) return 0
        val id = genTexture(GLES20.GL_TEXTURE_2D)
        // Uploads into the texture that genTexture left bound, taking format and size from the
        // bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        return id
    }
}
