/*
 * Shows one invoice as a zoomable image. initView sets up the status bar, title bar, back button,
 * a loading service around the image view, and pull-to-refresh. initData asks the presenter for
 * the image URL of the invoiceId extra, and onGetInvoiceImage maps the answer's code to a loading
 * screen. On success it passes the URL to downloadImage, where Glide saves the image to a file and
 * its target scales the view to the file's width and loads it. The refresh layout, loading service
 * and image view are shared by every step and looked up by id each time.
 */
package com.raltevex.support.ui.mine

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.FrameLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.mine.SeeInvoicePresenter
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.io.File

/**
 * The layout comes from the ContentView annotation, and this Activity is both the view of the
 * see-invoice contract and the owner of the presenter built in createPresenter.
 */
@ContentView(R.layout.activity_see_invoice)
class SeeInvoiceActivity : MvpActivity<MineContract.ISeeInvoicePresenter>(),
    MineContract.ISeeInvoiceView {

    /**
     * 取得intent中的invoiceId
     */
    private val invoiceId by lazy { intent.getStringExtra("invoiceId") }

    /**
     * 图片地址
     */
    private var imageUrl: String? = null

    /**
     * The Activity is handed to the presenter as its view, so the presenter can call back into
     * onGetInvoiceImage.
     */
    override fun createPresenter(): MineContract.ISeeInvoicePresenter = SeeInvoicePresenter(this)

    override fun initView() {

        config {
            // 状态栏使用深色字体
            it.darkFont = true
        }
        TitleBar.getTitleBar(this,"查看发票")
            .setStatusColor(Color.TRANSPARENT)

        // 设置点击事件
        findViewById<FrameLayout>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }


        // The loading service wraps the image view, so empty, failure and error screens take its
        // place. The empty screen gets its icon and text once here, before any result arrives.
        configLoading(
            findViewById<SubsamplingScaleImageView>(R.id.image)
        ) {
            get(EmptyCallback::class.java)
                .setEmptyViewData(
                    R.mipmap.ic_non_data,
                    "未获取到发票信息"
                )
        }

        // Pulling reruns initData and so requests the invoice again. The result handlers below
        // stop the spinner and re-enable refresh.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            initData()
        }
    }

    /**
     * A missing invoiceId extra is sent as an empty string instead of null.
     */
    override fun initData() {
        super.initData()

        // 请求发票
        mPresenter?.getInvoiceImage(invoiceId ?: "")
    }

    /**
     * Everything runs inside loadingService?.run, so with no loading service the refresh spinner
     * is not stopped either. Each code picks one callback screen carrying the result's msg.
     */
    override fun onGetInvoiceImage(result: BaseResult<String>) {
        loadingService?.run {
            result.run {
                // The spinner stops with the result's isSuccess flag. Refresh is re-enabled for
                // every code, failures included, so the user can always pull again.
                findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh(isSuccess)
                findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(true)
                when (code) {
                    BaseResult.SUCCESS_CODE -> {
                        // showSuccess runs before the download starts, so the image view is
                        // visible while Glide works. The download callbacks later either load the
                        // image or switch to a failure screen.
                        showSuccess()
                        // 请求成功,刷新界面
                        downloadImage(result.data)
                        // downloadImage returns at once on a null or blank URL, so here the empty
                        // screen is the final state. For example, data "" gives showSuccess, then
                        // no download, then EmptyCallback.
                        if (result.data.isNullOrBlank())
                            showCallback(EmptyCallback::class.java)
                    }
                    BaseResult.FAILURE_CODE -> {
                        // 请求失败，显示错误文本
                        get(FailureCallback::class.java).setFailureViewData(msg)
                        showCallback(FailureCallback::class.java)
                    }
                    BaseResult.NETWORK_ERROR_CODE -> {
                        get(NetworkErrorCallback::class.java).setNetworkErrorViewData(msg)
                        showCallback(NetworkErrorCallback::class.java)
                    }
                    BaseResult.SERVER_ERROR_CODE -> {
                        get(ServerErrorCallback::class.java).setServeErrorViewData(msg)
                        showCallback(ServerErrorCallback::class.java)
                    }
                    BaseResult.LOCAL_ERROR_CODE -> {
                        get(LocalErrorCallback::class.java).setLocalErrorViewData(msg)
                        showCallback(LocalErrorCallback::class.java)
                    }
                    BaseResult.NEED_LOGIN_CODE -> {
                        // Only navigation happens for this code. No callback is shown, and the
                        // loading state stays as it was.
                        MyApp.startLoginActivity()
                    }
                    else -> {
                        get(FailureCallback::class.java).setFailureViewData(msg)
                        // Codes not listed above fall back to the failure screen with the same
                        // msg.
                        showCallback(FailureCallback::class.java)
                    }
                }
            }
        }
    }

    /**
     * 下载图片,使用Activity的context
     */
    private fun downloadImage(imageUrl: String?) {
        // 地址空，停止下载
        imageUrl ?: return
        // 地址空，停止下载
        if (imageUrl.isBlank()) return

        // The local BaseResult exists only to carry a code into the same when block used by
        // onGetInvoiceImage. Each Glide callback sets that code just before reading it.
        val baseResult = BaseResult<Any>()
        // Glide.with(this) ties the request to this Activity's lifecycle. downloadOnly keeps the
        // image as a file instead of decoding a bitmap, so the large-image view can read it by
        // URI.
        Glide.with(this)
            .load(imageUrl)
            .downloadOnly(object : CustomTarget<File>() {
                // Glide calls this when the target is cleared. The code is set to FAILURE first,
                // so this path shows the failure screen, with msg taken from the freshly made
                // BaseResult.
                override fun onLoadCleared(placeholder: Drawable?) {
                    baseResult.code = BaseResult.FAILURE_CODE
                    // 更新UI，或者显示callback
                    loadingService?.run {
                        baseResult.run {
                            findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh(isSuccess)
                            findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(true)
                            when (code) {
                                BaseResult.SUCCESS_CODE -> {
                                    showSuccess()
                                    // 请求成功,刷新界面
                                    showCallback(EmptyCallback::class.java)
                                }
                                BaseResult.FAILURE_CODE -> {
                                    // 请求失败，显示错误文本
                                    get(FailureCallback::class.java).setFailureViewData(msg)
                                    showCallback(FailureCallback::class.java)
                                }
                                BaseResult.NETWORK_ERROR_CODE -> {
                                    get(NetworkErrorCallback::class.java).setNetworkErrorViewData(
                                        msg
                                    )
                                    showCallback(NetworkErrorCallback::class.java)
                                }
                                BaseResult.SERVER_ERROR_CODE -> {
                                    get(ServerErrorCallback::class.java).setServeErrorViewData(msg)
                                    showCallback(ServerErrorCallback::class.java)
                                }
                                BaseResult.LOCAL_ERROR_CODE -> {
                                    get(LocalErrorCallback::class.java).setLocalErrorViewData(msg)
                                    showCallback(LocalErrorCallback::class.java)
                                }
                                BaseResult.NEED_LOGIN_CODE -> {
                                    MyApp.startLoginActivity()
                                }
                                else -> {
                                    get(FailureCallback::class.java).setFailureViewData(msg)
                                    showCallback(FailureCallback::class.java)
                                }
                            }
                        }
                    }
                }

                override fun onResourceReady(
                    resource: File,
                    transition: Transition<in File>?
                ) {
                    // Setting SUCCESS here steers the when below into the branch that sizes and
                    // loads the image.
                    baseResult.code = BaseResult.SUCCESS_CODE
                    // 更新UI，或者显示callback
                    loadingService?.run {
                        baseResult.run {
                            findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh(isSuccess)
                            findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(true)
                            when (code) {
                                BaseResult.SUCCESS_CODE -> {
                                    // showSuccess removes any callback screen. The width is then
                                    // read from the file's header only, because inJustDecodeBounds
                                    // makes decodeFile fill outWidth without building a bitmap. If
                                    // the file cannot be decoded, outWidth is -1, which the check
                                    // below catches.
                                    showSuccess()

                                    // 请求成功,刷新界面
                                    val srcWidth = BitmapFactory.Options()
                                        .apply { inJustDecodeBounds = true }
                                        .also { BitmapFactory.decodeFile(resource.absolutePath, it) }
                                        .outWidth
                                    // measuredWidth is the view's width in pixels from its last
                                    // measure pass.
                                    val imageWidth =
                                        findViewById<SubsamplingScaleImageView>(R.id.image).measuredWidth

                                    // When the widths already match or the source width is unknown,
                                    // both scales are pinned at 1, so the image is shown unscaled
                                    // and cannot be zoomed.
                                    if (srcWidth > 0 && imageWidth != srcWidth) {
                                        // The scale maps source pixels to view pixels so the image
                                        // fills the view's width. For example, a 2160-pixel-wide
                                        // invoice in a 1080-pixel view gives 1080 / 2160 = 0.5.
                                        // Setting both min and max to that value fixes zoom at
                                        // this fit.
                                        val scale = imageWidth * 1f / srcWidth
                                        findViewById<SubsamplingScaleImageView>(R.id.image).minScale =
                                            scale
                                        findViewById<SubsamplingScaleImageView>(R.id.image).maxScale =
                                            scale
                                    } else {
                                        findViewById<SubsamplingScaleImageView>(R.id.image).minScale =
                                            1f
                                        findViewById<SubsamplingScaleImageView>(R.id.image).maxScale =
                                            1f
                                    }

                                    // Loading by file URI lets the view decode tiles on demand
                                    // instead of holding the full image as one bitmap.
                                    findViewById<SubsamplingScaleImageView>(R.id.image).setImage(
                                        ImageSource.uri(
                                            Uri.fromFile(resource)
                                        )
                                    )

                                }
                                BaseResult.FAILURE_CODE -> {
                                    // 请求失败，显示错误文本
                                    get(FailureCallback::class.java).setFailureViewData(msg)
                                    showCallback(FailureCallback::class.java)
                                }
                                BaseResult.NETWORK_ERROR_CODE -> {
                                    get(NetworkErrorCallback::class.java).setNetworkErrorViewData(
                                        msg
                                    )
                                    showCallback(NetworkErrorCallback::class.java)
                                }
                                BaseResult.SERVER_ERROR_CODE -> {
                                    get(ServerErrorCallback::class.java).setServeErrorViewData(msg)
                                    showCallback(ServerErrorCallback::class.java)
                                }
                                BaseResult.LOCAL_ERROR_CODE -> {
                                    get(LocalErrorCallback::class.java).setLocalErrorViewData(msg)
                                    showCallback(LocalErrorCallback::class.java)
                                }
                                BaseResult.NEED_LOGIN_CODE -> {
                                    MyApp.startLoginActivity()
                                }
                                else -> {
                                    get(FailureCallback::class.java).setFailureViewData(msg)
                                    showCallback(FailureCallback::class.java)
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * Clears the Bitmap target through the application-level Glide manager before the Activity is
     * torn down. Reading the lazy customTarget here builds it if it was not built yet.
     */
    override fun onDestroy() {
        // 清除自定义Target
        Glide.with(applicationContext).clear(customTarget)

        super.onDestroy()

    }

    /**
     * 自定义Target
     */
    private val customTarget by lazy {
        // A Bitmap target that shows a decoded bitmap at scale 1, centred on source point (0, 0)
        // with orientation 0, and then ends the refresh.
        object : CustomTarget<Bitmap>() {
            /**
             * Left empty, so the view keeps whatever image it last received.
             */
            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                // cachedBitmap tells the view the bitmap is owned elsewhere, so the view does not
                // recycle it when it is reset.
                findViewById<SubsamplingScaleImageView>(R.id.image).setImage(
                    ImageSource.cachedBitmap(
                        resource
                    ),
                    ImageViewState(
                        1f,
                        PointF(0f, 0f),
                        0
                    )
                )

                // 刷新完毕
                findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh()
            }
        }
    }
}
