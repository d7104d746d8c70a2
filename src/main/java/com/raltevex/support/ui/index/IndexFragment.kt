/*
 * Runs a home screen that loads index data through IndexPresenter, shows it in one RecyclerView
 * fed by five adapters, and switches loading-state views based on the result code. initView wires
 * item clicks, the adapter list, Glide pausing on scroll and pull-to-refresh. initData then
 * requests the data and, if the agreement has not been shown, posts an agreement dialog.
 * onGetIndexData fills the adapters and may store a pending AppVersionEntity. showUpdateDialog
 * shows that update only after the agreement flag is saved, and the agreement dialog's confirm
 * action calls it again, so an update that arrives first is shown once the agreement is accepted.
 */
package com.raltevex.support.ui.index

import android.Manifest
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.BaseAdapter
import com.raltevex.support.adapter.IndexBannerAdapter
import com.raltevex.support.adapter.IndexFlashReportAdapter
import com.raltevex.support.adapter.IndexGoodsAdapter
import com.raltevex.support.adapter.IndexLoveListAdapter
import com.raltevex.support.adapter.IndexTextAdapter
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpFragment
import com.raltevex.support.contract.IndexContract
import com.raltevex.support.entity.AppVersionEntity
import com.raltevex.support.entity.IndexData
import com.raltevex.support.ext.isNull
import com.raltevex.support.dialog.AgreementDialog
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.index.IndexPresenter
import com.raltevex.support.ui.mall.GoodsDetailActivity
import com.raltevex.support.ui.news.OnRoadDetailActivity
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.SavedData
import com.raltevex.support.util.UpdateUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

@ContentView(R.layout.fragment_index)
class IndexFragment : MvpFragment<IndexContract.IIndexPresenter>(), IndexContract.IIndexView {
    override fun createPresenter(): IndexContract.IIndexPresenter {
        return IndexPresenter(this)
    }

    private val textAdapter by lazy { IndexTextAdapter() }

    private val bannerAdapter by lazy {
        // Lazy and force-unwrapped, so its first access must happen while attachAty is set;
        // initView touches all four activity-backed adapters, which creates them there.
        IndexBannerAdapter(attachAty!!)
    }

    private val flashReportAdapter by lazy {
        IndexFlashReportAdapter(attachAty!!)
    }

    private val loveAdapter by lazy {
        IndexLoveListAdapter(attachAty!!)
    }

    private val goodsAdapter by lazy {
        IndexGoodsAdapter(attachAty!!)
    }

    override fun initView() {
        TitleBar.setStatusColorS(requireView().findViewById(R.id.statusView));
        // The trailing block runs against the loading service and gives the empty-state view its
        // placeholder text.
        configLoading(requireView().findViewById(R.id.recyclerView)) {
            get(EmptyCallback::class.java).setEmptyViewData("暂无数据~")
        }
        flashReportAdapter.setOnItemClickListener { adapter, view, position ->
            onItemClickListener(adapter, view, position)
        }
        loveAdapter.setOnItemClickListener { adapter, view, position ->
            onItemClickListener(adapter, view, position)
        }
        goodsAdapter.setOnItemClickListener { adapter, view, position ->
            onItemClickListener(adapter, view, position)
        }
        CommonUtil.attachAdapterForRecyclerView(requireView().findViewById(R.id.recyclerView)) {
            // The adapters are handed over in this order, which is the order of the sections
            // passed to the shared RecyclerView helper.
            listOf(textAdapter, bannerAdapter, flashReportAdapter, loveAdapter, goodsAdapter)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Glide.with on a destroyed activity throws, so scroll events that arrive late
                    // are ignored rather than crashing.
                    if (null != attachAty && !attachAty!!.isDestroyed) {
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                            // Image requests stay paused while the list is dragged or settling,
                            // and resume only when it reaches SCROLL_STATE_IDLE.
                            Glide.with(attachAty!!).pauseRequests()
                        } else {
                            Glide.with(attachAty!!).resumeRequests()
                        }
                    }
                }
            })
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // A refresh only re-requests the data; the spinner is stopped later in
                // onGetIndexData.
                mPresenter?.getIndexData()
            }
        })
    }

    /**
     * Every clickable section uses this handler, so the login check gates all item navigation;
     * position indexes adapter.data directly.
     */
    private fun onItemClickListener(adapter: BaseAdapter<*>, view: View, position: Int) {
        if (!SavedData.getInstance().hasLoginIn()) {
            MyApp.startLoginActivity(true)
            return
        }
        if (adapter is IndexFlashReportAdapter) {
            val intent = Intent(context, OnRoadDetailActivity::class.java)
            intent.putExtra("articleId", adapter.data[position].id)
            jumpActivityWithAnimation(intent)
        } else if (adapter is IndexLoveListAdapter) {
            // The love section opens the same rank screen whatever row was tapped.
            jumpActivityWithAnimation(LovingCareHonorRankActivity::class.java)
        } else if (adapter is IndexGoodsAdapter) {
            val entity=adapter.data[position];
            val intent = Intent(context, GoodsDetailActivity::class.java)
            intent.putExtra("goodsId", entity.goodsId)
            intent.putExtra("storeId", entity.ownerId)
            jumpActivityWithAnimation(intent)
        }
    }

    /**
     * Holds update info from the last load until it can be shown; cleared after showing unless the
     * update is forced.
     */
    private var appVersionEntity: AppVersionEntity? = null

    override fun initData() {
        super.initData()
        mPresenter?.getIndexData()
        // agreementShowing is never reset here, so one fragment instance posts at most one
        // agreement dialog even if initData runs again.
        if (!SavedData.getInstance().hasShowAgreement && !agreementShowing) {
            agreementShowing = true
            // Declining exits the app, while accepting goes to showUpdateDialog, which picks up
            // any update stored during the 500 ms wait.
            handler.postDelayed({
                AgreementDialog(
                    attachAty!!,
                    { MyApp.exit() },
                    { showUpdateDialog() }).showPopupWindow()
            }, 500)
        }
    }

    private var agreementShowing = false
    private var handler: Handler = Handler(Looper.getMainLooper())
    override fun onDestroy() {
        // The null token removes every pending post, so the delayed agreement dialog cannot fire
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }


    override fun onGetIndexData(result: BaseResult<IndexData>) {
        // If loadingService is null, the whole result is dropped, including stopping the refresh
        // spinner.
        loadingService?.run {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl)?.run {
                // Refresh is re-enabled even on failure, so the user can pull again.
                this.finishRefresh(result.isSuccess)
                this.setEnableRefresh(true)
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    result.data?.run {
                        indexEntity?.run {
                            // The text and love sections get a one-item placeholder list, so each
                            // shows a single row whatever the server returns.
                            textAdapter.refresh(mutableListOf("text"))
                            bannerAdapter.refresh(this.bannerList)
                            flashReportAdapter.refresh(this.flashReportList)
                            loveAdapter.refresh(mutableListOf("loveAdapter"))
                            goodsAdapter.refresh(this.goodsList)
                        }
                    }
                    result.data?.run {
                        appVersionEntity?.run {
                            if (!this.downUrl.isNullOrEmpty()) {
                                // For example, a downUrl of "" is ignored, while a non-empty one
                                // is stored. If the agreement is still unsaved, showUpdateDialog
                                // returns early and the stored entity waits for the agreement's
                                // confirm action.
                                this@IndexFragment.appVersionEntity = this
                                showUpdateDialog()
                            }
                        }
                    }
                    // This runs after showSuccess, so a null indexEntity replaces the content with
                    // the empty view, while the update check above still happens.
                    if (result.data?.indexEntity.isNull()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    this[FailureCallback::class.java].setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    this[NetworkErrorCallback::class.java].setNetworkErrorViewData(result.msg)
                    showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    this[ServerErrorCallback::class.java].setServeErrorViewData(result.msg)
                    showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    this[LocalErrorCallback::class.java].setLocalErrorViewData(result.msg)
                    showCallback(LocalErrorCallback::class.java)
                }
                BaseResult.NEED_LOGIN_CODE -> {
                    // No callback is shown here, so the loading view keeps whatever state it had
                    // before.
                    MyApp.startLoginActivity()
                }
                else -> {
                    // Any unlisted code is shown the same way as FAILURE_CODE.
                    this[FailureCallback::class.java].setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    fun showUpdateDialog() {
        // Without a saved agreement, nothing is shown and appVersionEntity is kept for a later
        // call.
        if (!SavedData.getInstance().hasShowAgreement) {
            return
        }
        appVersionEntity?.run {
            // The trailing block is the callback given to askRuntimePermissions; the three
            // messages are passed along for its different permission outcomes.
            CommonUtil.askRuntimePermissions(
                this@IndexFragment,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), this.forceUpdate,
                "您已经拒绝了写入存储权限，且不再提示授权，导致应用无法更新。为保证您使用到我们最新的服务，请您到应用详情界面为应用授权!",
                "应用更新需要写入存储权限，若您不为应用授权，可能导致您无法使用应用，请您为应用授权!",
                "应用更新需要写入存储权限，请您为应用授权。您可以选择拒绝授权且不再询问，应用将不再提示您为应用授权。"
            ) {
                UpdateUtil.showUpdateDialog(this)
                // a forced update keeps the entity so the dialog can be shown again
                if (!forceUpdate) {
                    // Clearing it stops repeat calls from showing the same optional update again,
                    // until a later load stores a new entity.
                    this@IndexFragment.appVersionEntity = null
                }
            }
        }
    }
}
