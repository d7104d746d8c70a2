/*
 * Shows one store's page and lets the user share its logo image to the WeChat friend or timeline
 * targets. initView wires three adapters into one RecyclerView, and a pull-to-refresh re-runs
 * initData. initData asks the presenter for the store by storeId, and the presenter answers
 * through onGetStoreData. onGetStoreData fills storeEntity, the adapters and the shared
 * categoryData list, or switches the loading layer to an error or empty state. Both share actions
 * ask for storage permission, run downloadBitmap on the io scheduler, map any failure to a
 * BaseResult code and message, and hand the saved files to ShareFileUtils on the main thread.
 */
package com.raltevex.support.ui.mall

import android.Manifest
import android.content.Intent
import android.net.ParseException
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.bumptech.glide.Glide
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.errorhandler.ErrorHandler
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.R
import com.raltevex.support.adapter.BaseAdapter
import com.raltevex.support.adapter.StoreGoodsAdapter
import com.raltevex.support.adapter.StoreGoodsTitleAdapter
import com.raltevex.support.adapter.StoreHeaderAdapter
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MallContract
import com.raltevex.support.dialog.ShareDialog
import com.raltevex.support.entity.CategoryEntity
import com.raltevex.support.entity.GoodsDetailEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.entity.StoreEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.mall.StorePresenter
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.ShareFileUtils
import com.raltevex.support.util.VersionUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/**
 * 店铺
 */
@ContentView(R.layout.activity_store)
class StoreActivity : MvpActivity<MallContract.IStorePresenter>(), MallContract.IStoreView {

    /**
     * Shared by the whole process and outlives this activity, so it holds the categories of
     * whichever store loaded successfully last.
     */
    companion object {
        //保存店铺的所有分类(所有tab)
        val categoryData = ArrayList<CategoryEntity>()
    }

    /**
     * Read from the launching Intent on first use; it is null when the extra is absent, and it is
     * sent as "uid" in initData.
     */
    private val storeId by lazy { intent.getStringExtra("storeId") }
    private val headerAdapter by lazy { StoreHeaderAdapter() }
    private val goodsTitleAdapter by lazy { StoreGoodsTitleAdapter(this) }
    private val goodsAdapter by lazy { StoreGoodsAdapter(this) }
    /**
     * Set only on a successful load, and read later when building share text; it stays null until
     * the first success.
     */
    var storeEntity: StoreEntity<PageWrapperEntity<List<GoodsDetailEntity>>>? = null


    /**
     * Hands this activity to StorePresenter as its view, so the presenter's results come back
     * through onGetStoreData.
     */
    override fun createPresenter(): MallContract.IStorePresenter {
        return StorePresenter(this)
    }

    override fun initView() {
        config {
            // Dark status-bar icons, because the status view behind them is made fully transparent
            // on the next step.
            it.setDarkFont(true)
        }.let {
            TitleBar.setStatusColorS(findViewById(R.id.statusView), 0x00000000)
        }

        // Attaches the loading layer to the list, and sets its empty state to the no-data image
        // and the off-shelf message.
        configLoading(findViewById(R.id.recyclerView)) {
            get(EmptyCallback::class.java).setEmptyViewData(R.mipmap.ic_non_data, "商品已下架")
        }

        // The share and back buttons live inside the header item, so they are routed as child
        // clicks, not item clicks.
        headerAdapter.addChildClickViewIds(R.id.iv_store_share, R.id.iv_back)
        headerAdapter.setOnItemChildClickListener(::onItemChildClick)
        goodsTitleAdapter.setOnItemClickListener(::onItemClick)
        goodsAdapter.setOnItemClickListener(::onItemClick)
        // Passes the three adapters in header, category title, goods order to one RecyclerView, so
        // all three scroll as a single list.
        CommonUtil.attachAdapterForRecyclerView(findViewById(R.id.recyclerView)) {
            listOf(headerAdapter, goodsTitleAdapter, goodsAdapter)
        }
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Glide.with rejects a destroyed activity, so late scroll callbacks after destroy
                // are ignored.
                if (isDestroyed) return
                // Image loads are paused during any drag or fling and resumed once the list is
                // idle, which keeps scrolling smooth.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(this@StoreActivity).pauseRequests()
                } else {
                    Glide.with(this@StoreActivity).resumeRequests()
                }
            }
        })
        findViewById<SmartRefreshLayout>(R.id.srl).apply {
            setRefreshHeader(MaterialHeader(this@StoreActivity))
            // Pulling down reloads the whole page; the refresh indicator is closed in
            // onGetStoreData using the result's success flag.
            setOnRefreshListener {
                initData()
            }
        }
    }

    private fun onItemChildClick(adapter: BaseAdapter<*>, v: View, position: Int) {
        when (v.id) {
            R.id.iv_store_share -> {
                // The dialog gets the two share methods as callbacks, one for friends and one for
                // the timeline.
                ShareDialog(this@StoreActivity, ::shareByWeChatFriend, ::shareByWeChatTimeLine).showPopupWindow()
            }
            R.id.iv_back -> {
                finishWithAnimation()
            }
        }
    }

    private fun onItemClick(adapter: BaseAdapter<*>, v: View, position: Int) {
        // One listener serves both adapters, so the adapter type decides where the tap goes.
        when (adapter) {
            is StoreGoodsTitleAdapter -> {
                // Opens CategoryActivity in store mode at the first tab, using the tapped header's
                // store id rather than the storeId extra.
                val intent = Intent(this, CategoryActivity::class.java).apply {
                    putExtra("selectedPosition", 0)
                    putExtra("type", "store")
                    putExtra("storeId", adapter.data[position].basicStoreInfo.id)
                }
                jumpActivityWithAnimation(intent)
            }
            is StoreGoodsAdapter -> {
                // Opens the detail screen for the tapped goods item, keyed by its goodsId.
                val intent = Intent(this, GoodsDetailActivity::class.java).apply {
                    putExtra("goodsId", adapter.data[position].goodsId)
                }
                jumpActivityWithAnimation(intent)
            }
        }
    }

    override fun initData() {
        super.initData()
        // The presenter is nullable, so when it is absent no request is made and the page stays in
        // its current state.
        mPresenter?.getStoreData(HttpRequest().apply {
            put("uid", storeId)
        })
    }

    override fun onGetStoreData(result: BaseResult<PageWrapperEntity<StoreEntity<PageWrapperEntity<List<GoodsDetailEntity>>>>>) {
        // With no loading service the whole result is ignored, and that includes closing the
        // refresh indicator.
        loadingService?.let { service ->
            findViewById<SmartRefreshLayout>(R.id.srl)?.apply {
                // finishRefresh gets result.isSuccess, so a failed reload shows as a failed
                // refresh. Refresh is then enabled again.
                finishRefresh(result.isSuccess)
                setEnableRefresh(true)
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    service.showSuccess()
                    // The payload sits two levels deep. If the outer data exists but its inner
                    // data is null, the success view shows with the old content left in place.
                    result.data?.data?.let {
                        storeEntity = it
                        // The shared category list is cleared before filling, so tabs from a
                        // previous store never mix with this one.
                        categoryData.clear()
                        categoryData.addAll(it.categoryList)
                        // An unparseable score falls back to 5. For example "4.5" gives 4.5F,
                        // while "" or "n/a" gives 5F.
                        headerAdapter.shopScore = it.shopScore.toFloatOrNull() ?: 5F
                        // The header and title adapters each show one row built from the same
                        // store object; the goods adapter gets the page's goods list.
                        headerAdapter.refresh(mutableListOf(it))
                        goodsTitleAdapter.refresh(mutableListOf(it))
                        goodsAdapter.refresh(it.goodsList.data)
                    }
                    // Only a missing outer data switches to the empty state ("off shelf"), and
                    // this happens after showSuccess.
                    if (result.data.isNull())
                        service.showCallback(EmptyCallback::class.java)
                }
                BaseResult.FAILURE_CODE -> {
                    service.get(FailureCallback::class.java).setFailureViewData(result.msg)
                    service.showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    service.get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                    service.showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    service.get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                    service.showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    service.get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                    service.showCallback(LocalErrorCallback::class.java)
                }
                // A login-required result leaves the loading layer as it was and starts the login
                // screen.
                BaseResult.NEED_LOGIN_CODE -> {
                    MyApp.startLoginActivity()
                }
                else -> {
                    service.get(FailureCallback::class.java).setFailureViewData(result.msg)
                    service.showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    /**
     * Runs on whatever thread subscribes, and it blocks there on downloads, so callers subscribe
     * on the io scheduler. It emits exactly one result and nothing more.
     */
    fun downloadBitmap() = Observable.create<BaseResult<List<File>>> {
        val urls = mutableListOf<String>()
        // The list gets at most one URL, the store logo, and only when basicStoreInfo passes the
        // isNull check. So with no store loaded the list stays empty.
        storeEntity?.basicStoreInfo?.let { basic ->
            if (!basic.isNull()) urls.add(basic.logo)
        }

        val targets = urls.map {
            // Keeps the slash, so "a/b/logo.png" gives "/logo.png", which File then resolves under
            // the pictures folder. A URL without any slash throws here, and the throw reaches the
            // error mapping as an unknown error.
            val fileName = it.substring(it.lastIndexOf("/"), it.length)
            // Each download is started before any is awaited, so with more URLs they would run at
            // the same time.
            fileName to Glide.with(this).downloadOnly().load(it).submit()
        }.map {
            // get() blocks until Glide has the file in its cache; a failed download throws and
            // ends the stream through onError.
            File(PathUtils.getExternalPicturesPath(), it.first) to it.second.get()
        }.map {
            try {
                // Overwrites any earlier copy with the same name, so sharing again replaces the
                // saved image rather than failing.
                it.second.copyTo(it.first, true)
            } catch (e: FileAlreadyExistsException) {
                Log.e("result", "good share image copy file failure")
            }
            // Asks the media scanner to index the copy so it shows in the gallery and can be
            // picked by the share target.
            FileUtils.notifySystemToScan(it.first)
            it.first
        }
        // An empty list is still emitted as data, and the subscriber then shows the missing-image
        // toast.
        it.onNext(BaseResult<List<File>>().apply { data = targets })
    }

    private fun shareByWeChatFriend() {
        // The storage-write permission is requested with a rationale message; the
        // download-and-share work is the trailing block.
        CommonUtil.run {
            askRuntimePermissions(
                    this@StoreActivity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    false,
                    "",
                    "",
                    "分享文件保存需要写入存储空间权限，您确定为应用授权吗？"
            ) {
                // Shown before subscribing and hidden in onNext, which is reached both on success
                // and on a mapped error.
                showProgressDialog("图片保存中,请稍候")
                (mPresenter as? StorePresenter)?.let {
                    val observable = downloadBitmap()
                    // The start time goes into the presenter's next, error and subscribe hooks.
                    val currentTimeMillis = System.currentTimeMillis()
                    observable
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .doOnNext(it.HandleDelayNext(currentTimeMillis))
                            .doOnError(it.HandleDelayError(currentTimeMillis))
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(it.HandleDelaySubscribe(it))
                            .onErrorReturn {
                                // Turns the error into a normal result, so onNext always runs and
                                // the stream never ends in an error.
                                ErrorHandler.run {
                                    it.printStackTrace()
                                    BaseResult<List<File>>().apply {
                                        // Connectivity is checked first, so any error while
                                        // offline becomes a network error whatever its type.
                                        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
                                            code = BaseResult.NETWORK_ERROR_CODE
                                            msg = "网络异常，请检查网络设置`"
                                        } else when (it) {
                                            is HttpException -> {
                                                when (it.code()) {
                                                    // HTTP 401, 403, 404, 408 and 500, as well as 502,
                                                    // 503 and 504, all map to the server-error code with
                                                    // the same message.
                                                    401, 408, 500, 403, 404 -> {
                                                        code = BaseResult.SERVER_ERROR_CODE
                                                        msg = "服务器开小差啦~"
                                                    }
                                                    502, 503, 504 -> {
                                                        code = BaseResult.SERVER_ERROR_CODE
                                                        msg = "服务器开小差啦~"
                                                    }
                                                }
                                            }
                                            is JsonParseException,
                                            is JSONException,
                                            is ParseException,
                                            is MalformedJsonException -> {     //解析错误
                                                code = BaseResult.LOCAL_ERROR_CODE
                                                msg = "数据解析失败~"
                                            }
                                            is SSLHandshakeException -> {  //证书验证失败
                                                code = BaseResult.SERVER_ERROR_CODE
                                                msg = "证书验证失败~"
                                            }
                                            is ConnectTimeoutException,                                    //连接超时
                                            is SocketTimeoutException -> {
                                                code = BaseResult.SERVER_ERROR_CODE
                                                msg = "连接超时~"
                                            }
                                            is ConnectException -> {                                                   //连接错误
                                                code = BaseResult.SERVER_ERROR_CODE
                                                msg = "连接失败~"
                                            }
                                            else -> {
                                                // Everything else, such as the
                                                // StringIndexOutOfBoundsException from a slash-less
                                                // URL, becomes the local unknown error.
                                                code = BaseResult.LOCAL_ERROR_CODE
                                                msg = "未知错误~"
                                            }
                                        }
                                    }
                                }
                            }
                            .subscribe(object : BaseObserver<BaseResult<List<File>>, List<File>>() {
                                override fun onNext(t: BaseResult<List<File>>) {
                                    super.onNext(t)
                                    hideProgressDialog()
                                    //分享图片
                                    if (t.data.isNullOrEmpty()) {
                                        this@StoreActivity.toast("分享图片不存在")
                                    } else {
                                        // The share text is the fixed prefix, the shop URL, and
                                        // "?id=" with the store's basic id. It reads storeEntity,
                                        // which downloadBitmap has already needed in order to
                                        // yield any file.
                                        ShareFileUtils.shareBitmapToWeiXinFriend(this@StoreActivity, "$sharePrefixTxt$shopUrl?id=${storeEntity!!.basicStoreInfo.id}", *t.data!!.toTypedArray())
                                    }
                                }
                            })
                }
            }
        }
    }

    /**
     * Fixed text placed before the store link in both share actions.
     */
    private val sharePrefixTxt = "我在四川扶贫上发现一家土特产店铺，你也去看看，加入以购代捐的队伍。"
    private val shopUrl = "https://www.shop.example/mall-shop"
    /**
     * Package name whose installed version code is checked before a timeline share.
     */
    private val PACKAGE_NAME_WEI_XIN = "com.tencent.mm"
    /**
     * Threshold that shareByWeChatTimeLine compares against the installed version code of
     * PACKAGE_NAME_WEI_XIN.
     */
    private val VERSION_CODE_FOR_WEI_XIN_VER7 = 1380

    /**
     * Same permission, download and error-mapping chain as shareByWeChatFriend. The only
     * difference is the version check and the timeline share call in onNext.
     */
    private fun shareByWeChatTimeLine() {
        CommonUtil.run {
            askRuntimePermissions(
                    this@StoreActivity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    false,
                    "",
                    "",
                    "分享文件保存需要写入存储空间权限，您确定为应用授权吗？"
            ) {
                // The progress dialog is hidden in onNext before any version check, so an early
                // return does not leave it showing.
                showProgressDialog("图片保存中,请稍候")
                (mPresenter as? StorePresenter)?.let {
                    val observable = downloadBitmap()
                    val currentTimeMillis = System.currentTimeMillis()
                    observable
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .doOnNext(it.HandleDelayNext(currentTimeMillis))
                            .doOnError(it.HandleDelayError(currentTimeMillis))
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(it.HandleDelaySubscribe(it))
                            .onErrorReturn {
                                ErrorHandler.run {
                                    // Error mapping identical to the friend share: offline first,
                                    // then by exception type.
                                    it.printStackTrace()
                                    BaseResult<List<File>>().apply {
                                        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
                                            code = BaseResult.NETWORK_ERROR_CODE
                                            msg = "网络异常，请检查网络设置`"
                                        } else when (it) {
                                            is HttpException -> {
                                                when (it.code()) {
                                                    401, 408, 500, 403, 404 -> {
                                                        code = BaseResult.SERVER_ERROR_CODE
                                                        msg = "服务器开小差啦~"
                                                    }
                                                    // Gateway and unavailable statuses get the same
                                                    // server-error result as the 4xx/500 group above.
                                                    502, 503, 504 -> {
                                                        code = BaseResult.SERVER_ERROR_CODE
                                                        msg = "服务器开小差啦~"
                                                    }
                                                }
                                            }
                                            is JsonParseException,
                                            is JSONException,
                                            is ParseException,
                                            is MalformedJsonException -> {     //解析错误
                                                code = BaseResult.LOCAL_ERROR_CODE
                                                msg = "数据解析失败~"
                                            }
                                            is SSLHandshakeException -> {  //证书验证失败
                                                code = BaseResult.SERVER_ERROR_CODE
                                                msg = "证书验证失败~"
                                            }
                                            is ConnectTimeoutException,                                    //连接超时
                                            is SocketTimeoutException -> {
                                                code = BaseResult.SERVER_ERROR_CODE
                                                msg = "连接超时~"
                                            }
                                            is ConnectException -> {                                                   //连接错误
                                                code = BaseResult.SERVER_ERROR_CODE
                                                msg = "连接失败~"
                                            }
                                            else -> {
                                                // Unmatched errors, including failures inside
                                                // downloadBitmap itself, end up here as local
                                                // unknown errors.
                                                code = BaseResult.LOCAL_ERROR_CODE
                                                msg = "未知错误~"
                                            }
                                        }
                                    }
                                }
                            }
                            .subscribe(object : BaseObserver<BaseResult<List<File>>, List<File>>() {
                                override fun onNext(t: BaseResult<List<File>>) {
                                    super.onNext(t)
                                    hideProgressDialog()
                                    //分享图片
                                    if (t.data.isNullOrEmpty()) {
                                        this@StoreActivity.toast("分享图片不存在")
                                    } else {
                                        // 新版微信朋友圈只接受单张图片
                                        if (VersionUtil.getVersionCode(this@StoreActivity, PACKAGE_NAME_WEI_XIN) >= VERSION_CODE_FOR_WEI_XIN_VER7) {
                                            // With only the logo downloaded there is a single
                                            // file, and it passes this check.
                                            if (t.data!!.size > 1) {
                                                this@StoreActivity.toast("微信7.0及以上朋友圈仅支持单张图片分享")
                                                // Returns from onNext only, so nothing is shared and
                                                // the saved files stay in the pictures folder.
                                                return
                                            }
                                        }
                                        // Uses the same share text as the friend share; all
                                        // downloaded files are passed as varargs.
                                        ShareFileUtils.shareBitmapToWeiXinTimeLine(this@StoreActivity, "$sharePrefixTxt$shopUrl?id=${storeEntity!!.basicStoreInfo.id}", *t.data!!.toTypedArray())
                                    }
                                }
                            })
                }
            }
        }
    }
}
