/*
 * Shows one product's details. initData asks the presenter for the goods named by the "goodsId"
 * extra. onGetGoodsDetailData stores the reply in goodsDetailEntity and feeds it to five adapters,
 * or switches the loading layer to an empty, failure or error view. Child clicks from the store
 * row and the bottom bar go through onItemChildClick, which opens the store, shows a spec picker
 * for cart or checkout, or toggles the collected state. Sharing first asks for storage permission,
 * then downloadBitmap saves the first main image to the public pictures folder for the share
 * helper. Most actions read goodsDetailEntity, so they only work once a detail reply has arrived.
 */
package com.raltevex.support.ui.mall

import android.Manifest
import android.content.Intent
import android.util.Log
import android.view.View
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.bumptech.glide.Glide
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.BaseAdapter
import com.raltevex.support.adapter.GoodsDetailBannerAdapter
import com.raltevex.support.adapter.GoodsDetailBasicInfoAdapter
import com.raltevex.support.adapter.GoodsDetailBottomStickyAdapter
import com.raltevex.support.adapter.GoodsDetailImageContainerAdapter
import com.raltevex.support.adapter.GoodsDetailStoreAdapter
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MallContract
import com.raltevex.support.dialog.ShareDialog
import com.raltevex.support.dialog.SpecDialog
import com.raltevex.support.entity.CartGoodsEntity
import com.raltevex.support.entity.GoodsDetailEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.mall.GoodsDetailPresenter
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.SavedData
import com.raltevex.support.util.ShareFileUtils
import com.raltevex.support.util.VersionUtil
import com.scwang.smartrefresh.header.MaterialHeader
import io.reactivex.Observable
import java.io.File
import kotlinx.android.synthetic.main.activity_goods_detail.*

/**
 *Describe:商品详情
 */
@ContentView(R.layout.activity_goods_detail)
class GoodsDetailActivity : MvpActivity<MallContract.IGoodsDetailPresenter>(),
    MallContract.IGoodsDetailView {

    // Read once, on first use; falls back to "1" when the launching intent has no goodsId extra.
    private val goodsId: String by lazy { intent.getStringExtra("goodsId") ?: "1" }
    private val bannerAdapter by lazy { GoodsDetailBannerAdapter() }
    private val basicInfoAdapter by lazy { GoodsDetailBasicInfoAdapter() }
    private val storeInfoAdapter by lazy { GoodsDetailStoreAdapter(this) }
    private val imageContainerAdapter by lazy { GoodsDetailImageContainerAdapter() }
    private val bottomStickyAdapter by lazy { GoodsDetailBottomStickyAdapter() }

    // Null until onGetGoodsDetailData runs. It is overwritten by every reply, so a reply without
    // data sets it back to null.
    var goodsDetailEntity: GoodsDetailEntity? = null

    // Both share functions build their text as sharePrefixTxt + goodsName + shopUrl + "?id=" +
    // goodsId.
    val sharePrefixTxt = "我在示例商城上淘到了"
    val shopUrl = "，你也去看看，加入以购代捐的队伍。https://shop.example/mall-detail"
    val PACKAGE_NAME_WEI_XIN = "com.tencent.mm"
    // Compared with the installed WeChat version code in shareByWeChatTimeLine to decide whether a
    // share with several images is refused.
    val VERSION_CODE_FOR_WEI_XIN_VER7 = 1380

    override fun createPresenter(): MallContract.IGoodsDetailPresenter = GoodsDetailPresenter(this)

    override fun initView() {
        config { it.darkFont = true }
        backBtn.singleClick { finishWithAnimation() }
        shareBtn.singleClick {
            if (goodsDetailEntity.isNull()) {
                toast("暂无商品信息")
                return@singleClick
            }
            // The two share functions are passed as references, and the dialog calls whichever
            // target the user picks.
            ShareDialog(this, ::shareByWeChatFriend, ::shareByWeChatTimeLine).showPopupWindow()
        }
        cartBtn.singleClick {
            jumpActivityWithAnimation(CartActivity::class.java)
        }
        // The loading layer wraps recyclerView, and the empty-state image and message set here
        // appear when a successful reply has no data.
        configLoading(recyclerView) {
            get(EmptyCallback::class.java).setEmptyViewData(R.mipmap.ic_non_data, "商品已下架")
        }
        // Only the store and bottom bar adapters report child clicks, so every view id handled in
        // onItemChildClick comes from those rows.
        storeInfoAdapter.setOnItemChildClickListener(::onItemChildClick)
        bottomStickyAdapter.setOnItemChildClickListener(::onItemChildClick)
        CommonUtil.attachAdapterForRecyclerView(recyclerView) {
            listOf<BaseAdapter<out Any>>(
                bannerAdapter,
                basicInfoAdapter,
                storeInfoAdapter,
                imageContainerAdapter,
                bottomStickyAdapter
            )
        }
        srl.setRefreshHeader(MaterialHeader(this))
        // Pull-to-refresh sends the request again; onGetGoodsDetailData ends the refresh
        // animation.
        srl.setOnRefreshListener {
            initData()
        }
    }

    // Routes child clicks by view id. Adding to cart and buying both open SpecDialog, whose
    // callback returns the chosen spec index and quantity.
    private fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        when (view.id) {
            R.id.enterStore -> {
                val intent = Intent(this, StoreActivity::class.java)
                // Reads ownerId from the loaded entity as the store id that StoreActivity
                // receives.
                intent.putExtra("storeId", goodsDetailEntity!!.ownerId)
                jumpActivityWithAnimation(intent)
            }
            R.id.addToCartBtn -> {
                // The spec index picks matching entries from the parallel lists currentPrice and
                // specs. For example, index 1 sends currentPrice[1] and specs[1] with the chosen
                // number.
                goodsDetailEntity?.also { entity ->
                    SpecDialog(this, R.id.addToCartBtn, entity) { specsIndex, quantity ->
                        val request = HttpRequest()
                        request.put("gid", entity.goodsId)
                        request.put("price", entity.currentPrice[specsIndex])
                        request.put("spec", entity.specs[specsIndex])
                        request.put("number", quantity)
                        // This dialog stays open until onAddGoodsToCart hides it.
                        showProgressDialog("添加中")
                        mPresenter?.addGoodsToCart(request)
                    }.showPopupWindow()
                } ?: toast("暂无商品信息")
            }
            R.id.buyNowBtn -> {
                goodsDetailEntity?.let {
                    // Buy-now skips the cart: a one-item list built from the chosen spec and
                    // quantity goes straight to ConfirmOrderActivity.
                    SpecDialog(this, R.id.buyNowBtn, it) { specsIndex, quantity ->
                        val goodsList = ArrayList<CartGoodsEntity>()
                        goodsList.add(CartGoodsEntity().apply {
                            this.goodsName = it.goodsName
                            // Uses an empty string as the image when the goods has no main images.
                            this.goodsImage = it.mainImages.firstOrNull() ?: ""
                            this.postFee = it.postFee
                            this.quantityOfOrder = quantity
                            this.goodsId = it.goodsId
                            this.currentPrice = it.currentPrice[specsIndex]
                            this.specs = it.specs[specsIndex]
                            this.storeId = it.ownerId
                            this.storeName = it.storeName
                        })
                        val intent = Intent(this, ConfirmOrderActivity::class.java)
                        intent.putExtra("goodsList", goodsList)
                        jumpActivityWithAnimation(intent)
                    }.showPopupWindow()
                } ?: toast("暂无商品信息")
            }
            R.id.toIndexBtn -> {
                finishWithAnimation()
            }
            R.id.toCartBtn -> jumpActivityWithAnimation(CartActivity::class.java)
            R.id.collectBtn -> {
                if (goodsDetailEntity == null) {
                    return
                }
                val goodsId = goodsDetailEntity!!.goodsId
                // The button's selected state decides the request: selected removes the goods from
                // the collection, unselected adds it. The result callbacks then redraw the button.
                if (view.isSelected) {
                    mPresenter?.removeGoodsFromCollectionList(goodsId)
                } else {
                    mPresenter?.addGoodsToCollectionList(goodsId)
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        // The reply arrives in onGetGoodsDetailData.
        mPresenter?.getGoodsDetailData(goodsId)
    }

    override fun onGetGoodsDetailData(result: BaseResult<GoodsDetailEntity>) {
        // Stored before the code is checked, so the entity holds whatever data came back, whatever
        // the result code.
        goodsDetailEntity = result.data
        // When loadingService is null, nothing in this block runs, and that includes stopping the
        // refresh.
        loadingService?.run {
            srl?.run {
                // Passes the success flag to finishRefresh.
                finishRefresh(result.isSuccess)
                setEnableRefresh(true)
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    result.data?.run {
                        bannerAdapter.refresh(mainImages)
                        // The basic info, store and bottom bar adapters each get a one-item list
                        // holding the whole entity. The banner gets the image URLs, and the image
                        // container gets one item that is the whole detailImages list.
                        basicInfoAdapter.refresh(mutableListOf(this))
                        storeInfoAdapter.refresh(mutableListOf(this))
                        /**将商品详情和图片都放到详情中*/
                        imageContainerAdapter.refresh(listOf(this.detailImages))
                        bottomStickyAdapter.refresh(listOf(this))
                    }
                    // A success code with null data counts as empty, so the empty view is shown.
                    if (result.data.isNull()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    get(FailureCallback::class.java).setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                    showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                    showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                    showCallback(LocalErrorCallback::class.java)
                }
                BaseResult.NEED_LOGIN_CODE -> {
                    // Opens login and leaves the loading layer in whatever state it was.
                    MyApp.startLoginActivity()
                }
                else -> {
                    get(FailureCallback::class.java).setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    override fun onAddGoodsToCollectionList(result: BaseResult<Any>) {
        toast(result.msg)
        if (result.isSuccess) {
            // The refresh flag is true only if the goods was not collected before, that is, only
            // when this call changed the state.
            SavedData.getInstance().needRefreshCollection = !goodsDetailEntity!!.isCollected
            goodsDetailEntity?.isCollected = true
            // The bottom bar holds a single item. It is replaced with the updated entity and
            // position 0 is redrawn with the payload false.
            bottomStickyAdapter.data.clear()
            bottomStickyAdapter.data.add(goodsDetailEntity!!)
            bottomStickyAdapter.notifyItemChanged(0, false)
        }
    }

    override fun onRemoveGoodsCollectionList(result: BaseResult<Any>) {
        toast(result.msg)
        if (result.isSuccess) {
            // Mirrors the add case: the flag is true only if the goods was collected before this
            // removal.
            SavedData.getInstance().needRefreshCollection = goodsDetailEntity!!.isCollected
            goodsDetailEntity?.isCollected = false
            bottomStickyAdapter.data.clear()
            bottomStickyAdapter.data.add(goodsDetailEntity!!)
            bottomStickyAdapter.notifyItemChanged(0, false)
        }
    }

    override fun onAddGoodsToCart(result: BaseResult<Any>) {
        // Closes the dialog opened before addGoodsToCart.
        hideProgressDialog()
        toast(result.msg)
    }

    /*********************************  微信分享  *******************************/
    fun downloadBitmap() = Observable.create<BaseResult<List<File>>> { subscriber ->
        val urlList = ArrayList<String>()
        // Only the first main image is taken, so the list holds zero or one URL.
        goodsDetailEntity?.run {
            if (mainImages.isNotEmpty()) {
                urlList.add(mainImages[0])
            }
        }
        urlList.map {
            val index = it.lastIndexOf("/")
            // The name keeps its leading slash. For example, ".../img/a.jpg" gives "/a.jpg", which
            // File(parent, child) still places inside the pictures folder.
            val fileName = it.substring(index, it.length)
            fileName to Glide.with(this@GoodsDetailActivity).downloadOnly().load(it).submit()
        }.map {
            // get() on the Glide future blocks the calling thread until that download finishes.
            File(PathUtils.getExternalPicturesPath(), it.first) to it.second.get()
        }.map {
            try {
                // With overwrite set to true, an existing file of the same name is replaced. The
                // catch only logs, and the file is still scanned and returned.
                it.second.copyTo(it.first, true)
            } catch (exception: kotlin.io.FileAlreadyExistsException) {
                Log.e("result","good share image copy file failure")
            }
            // Asks the media scanner to index the copied file.
            FileUtils.notifySystemToScan(it.first)
            it.first
        }.run {
            // Wraps the file list in a BaseResult and emits it through a single onNext.
            BaseResult<List<File>>().apply {
                data = this@run
            }
        }.apply(subscriber::onNext)
    }

    // Shares the first main image with a WeChat friend. The block passed to askRuntimePermissions
    // is the code that runs for the write-storage permission.
    fun shareByWeChatFriend() {
        CommonUtil.askRuntimePermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            false,
            "",
            "",
            "分享文件保存需要写入存储空间权限，您确定为应用授权吗？"
        ) {
            showProgressDialog("图片保存中,请稍候")
            (mPresenter as? GoodsDetailPresenter)?.run {
                handleDelay(downloadBitmap()) { t ->
                    this@GoodsDetailActivity.hideProgressDialog()
                    when {
                        // An empty list means the goods had no main image, so a toast is shown
                        // instead of sharing.
                        null == t.data || t.data!!.isEmpty() -> {
                            this@GoodsDetailActivity.toast("分享图片不存在")
                        }
                        else -> {
                            // Passes the share text and every downloaded file to the friend-share
                            // helper.
                            ShareFileUtils.shareBitmapToWeiXinFriend(this@GoodsDetailActivity, "$sharePrefixTxt${goodsDetailEntity!!.goodsName}$shopUrl?id=${goodsDetailEntity!!.goodsId}", *t.data!!.toTypedArray())
                        }
                    }
                }
            }
        }
    }

    // Same flow as shareByWeChatFriend, but posts to the WeChat timeline and adds a version check.
    fun shareByWeChatTimeLine() {
        CommonUtil.askRuntimePermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            false,
            "",
            "",
            "分享文件保存需要写入存储空间权限，您确定为应用授权吗？"
        ) {
            showProgressDialog("图片保存中,请稍候")
            (mPresenter as? GoodsDetailPresenter)?.run {
                handleDelay(downloadBitmap()) { t ->
                    this@GoodsDetailActivity.hideProgressDialog()
                    if (t.data.isNullOrEmpty()) {
                        this@GoodsDetailActivity.toast("分享图片不存在")
                        return@handleDelay
                    }
                    // 微信7.0及以上朋友圈只能分享单张图片
                    if (VersionUtil.getVersionCode(this@GoodsDetailActivity, PACKAGE_NAME_WEI_XIN) >= VERSION_CODE_FOR_WEI_XIN_VER7 && t.data!!.size > 1) {
                        // Refuses more than one file when the installed WeChat version code is at
                        // or above the threshold. downloadBitmap yields at most one file, so this
                        // check never stops a share from here.
                        this@GoodsDetailActivity.toast("微信7.0及以上朋友圈仅支持单张图片分享")
                        return@handleDelay
                    }
                    // Passes the same text as the friend share, plus the files, to the timeline
                    // helper.
                    ShareFileUtils.shareBitmapToWeiXinTimeLine(this@GoodsDetailActivity, "$sharePrefixTxt${goodsDetailEntity!!.goodsName}$shopUrl?id=${goodsDetailEntity!!.goodsId}", *t.data!!.toTypedArray())
                }
            }
        }
    }

}
