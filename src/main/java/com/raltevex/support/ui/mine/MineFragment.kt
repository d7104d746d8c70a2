/*
 * Shows the signed-in user's profile page: avatar, name, phone, balance, and shortcut buttons to
 * settings, orders, collections, feedback, live streaming and so on. initView wires the
 * loading-state views, the click handlers and pull-to-refresh. Profile requests go through
 * MinePresenter, and the reply comes back in onGetMineInfoData, which picks the loading state from
 * the result code and fills the views. The shared flag SavedData.instance.needRefreshMine lets
 * other screens ask for a reload, which happens on the next onResume.
 */
package com.raltevex.support.ui.mine

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpFragment
import com.raltevex.support.contract.MineContract
import com.raltevex.support.dialog.MessageDialog
import com.raltevex.support.entity.UserInfoEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.mine.MinePresenter
import com.raltevex.support.ui.live.ApplyForLivingActivity
import com.raltevex.support.ui.live.LiveActivity
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.SavedData
import com.raltevex.support.widget.CircleImageView
import com.raltevex.support.widget.ResizeDrawableTextView
import com.noober.background.view.BLTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@ContentView(R.layout.fragment_mine)
class MineFragment : MvpFragment<MineContract.IMinePresenter>(), MineContract.IMineView {
    override fun createPresenter(): MineContract.IMinePresenter {
        // The presenter gets this fragment as its view, so its replies arrive in onGetMineInfoData
        // and onGetCustomerServiceData.
        return MinePresenter(this)
    }

    override fun initView() {
        // The loading states are attached to the container here, and the empty state gets its icon
        // and text now, so the later showCallback(EmptyCallback) call only has to switch to it.
        configLoading(requireView().findViewById<ConstraintLayout>(R.id.container))  {
            get(EmptyCallback::class.java)
                .setEmptyViewData(R.mipmap.ic_non_data, "暂无个人信息")
        }
        requireView().findViewById<ImageView>(R.id.setting).singleClick {
            jumpActivityWithAnimation(SettingActivity::class.java)
        }
        requireView().findViewById<ConstraintLayout>(R.id.personalInfoBtn).singleClick {
            jumpActivityWithAnimation(PersonalInfoActivity::class.java)
        }
        requireView().findViewById<BLTextView>(R.id.rechargeBtn).singleClick {
            jumpActivityWithAnimation(RechargeActivity::class.java)
        }
        requireView().findViewById<BLTextView>(R.id.rechargeBtn).singleClick {
            jumpActivityWithAnimation(RechargeActivity::class.java)
        }
        requireView().findViewById<TextView>(R.id.orderAll).singleClick {
            jumpActivityWithAnimation(OrderActivity::class.java)
        }

        // Order shortcuts open OrderActivity with an OrderFragment.OrderType value under the key
        // "type". The all-orders button sends no extra.
        requireView().findViewById<ResizeDrawableTextView>(R.id.orderWaitPay).singleClick {
            jumpActivityWithAnimation(Intent(attachAty, OrderActivity::class.java).apply {
                putExtra("type", OrderFragment.OrderType.WaitForPay.value)
            })
        }

        requireView().findViewById<ResizeDrawableTextView>(R.id.orderWaitReceive).singleClick {
            jumpActivityWithAnimation(Intent(attachAty, OrderActivity::class.java).apply {
                putExtra("type", OrderFragment.OrderType.WaitForReceive.value)
            })
        }

        requireView().findViewById<ResizeDrawableTextView>(R.id.orderInvoice).singleClick {
            // The invoice and refund shortcuts open their own activities with no extras.
            jumpActivityWithAnimation(Intent(attachAty, InvoiceOrderActivity::class.java))
        }

        requireView().findViewById<ResizeDrawableTextView>(R.id.orderDrawback).singleClick {
            jumpActivityWithAnimation(Intent(attachAty, DrawbackOrderActivity::class.java))
        }

        requireView().findViewById<ResizeDrawableTextView>(R.id.orderComplete).singleClick {

            jumpActivityWithAnimation(Intent(attachAty, OrderActivity::class.java).apply {
                putExtra("type", OrderFragment.OrderType.Complete.value)
            })
        }

        requireView().findViewById<ResizeDrawableTextView>(R.id.collect).singleClick {
            jumpActivityWithAnimation(CollectionActivity::class.java)
        }
        requireView().findViewById<ResizeDrawableTextView>(R.id.record).singleClick {
            jumpActivityWithAnimation(FootprintActivity::class.java)
        }
        requireView().findViewById<ResizeDrawableTextView>(R.id.question).singleClick {
            jumpActivityWithAnimation(QuestionActivity::class.java)
        }
        requireView().findViewById<ResizeDrawableTextView>(R.id.customerService).singleClick {
            // This button does not open a screen directly. It asks the presenter first, and the
            // reply is handled in onGetCustomerServiceData.
            mPresenter?.getCustomerServiceData()
        }
        requireView().findViewById<ResizeDrawableTextView>(R.id.suggestion).singleClick {
            jumpActivityWithAnimation(SuggestionActivity::class.java)
        }
        requireView().findViewById<ResizeDrawableTextView>(R.id.applyForLiving).singleClick {
            jumpActivityWithAnimation(ApplyForLivingActivity::class.java)
        }
        requireView().findViewById<ResizeDrawableTextView>(R.id.live).singleClick {
            //直播需要摄像头、麦克风权限
            CommonUtil.askRuntimePermissions(
                this,
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                ),
                true,
                "您已经拒绝了照相机、录音权限，且不再提示授权。请您到应用详情界面为应用授权!",
                "直播需要相机、录音权限，您确定授权？",
                "直播需要相机、录音权限，您确定授权？",
            ) {
                //摄像头权限、麦克风权限开启成功，跳转到直播界面
                jumpActivityWithAnimation(LiveActivity::class.java)
            }
        }

        // Pull-to-refresh reruns initData, which also clears needRefreshMine, so a refresh never
        // leaves a pending reload behind.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl)
            .setOnRefreshListener {
                initData()
            }
    }

    override fun initData() {
        super.initData()
        // The flag is cleared before the request. Example: a screen sets needRefreshMine to true
        // and the user comes back. onResume sees true, clears it and loads once. A later initData
        // call does not reload twice for the same request.
        SavedData.instance.needRefreshMine = false
        mPresenter?.getMineInfoData()
    }

    override fun onResume() {
        super.onResume()
        // The reload only happens when another part of the app has set the flag, so switching back
        // to this page normally sends no request.
        if (SavedData.instance.needRefreshMine) {
            SavedData.instance.needRefreshMine = false
            mPresenter?.getMineInfoData()
        }
    }

    override fun onGetMineInfoData(result: BaseResult<UserInfoEntity>) {
        // All of this work runs only when getLoadingService() returns non-null. If it returns
        // null, the result is dropped.
        getLoadingService()?.apply {
            val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.srl)
            // The refresh animation ends with a success or failure look that matches the result.
            // Pull-to-refresh is then enabled again, whatever the code was.
            refreshLayout?.finishRefresh(result.isSuccess)
            refreshLayout?.setEnableRefresh(true)
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    // The user info is cached in SavedData before the views are filled. If the
                    // avatar fails to load, Glide shows the default avatar image. A null or blank
                    // name is shown as the "not set" text.
                    result.data?.let {
                        SavedData.instance.saveUserInfo(it)
                        Glide.with(requireView().findViewById<CircleImageView>(R.id.userIcon))
                            .load(it.avatar)
                            .error(R.mipmap.ic_mine_default_avatar)
                            .into(requireView().findViewById(R.id.userIcon))
                        requireView().findViewById<TextView>(R.id.name).text =
                            if (it.name.isNullOrBlank()) "暂未设置" else it.name
                        requireView().findViewById<TextView>(R.id.tel).text = it.tel
                        requireView().findViewById<TextView>(R.id.balance).text = it.balance
                    }

                    // A success code with null data replaces the success view with the empty state
                    // set up in initView.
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
                    // This code shows no loading state. The refresh has already finished, and
                    // control passes to MyApp.startLoginActivity.
                    MyApp.startLoginActivity()
                }

                else -> {
                    get(FailureCallback::class.java).setFailureViewData(result.msg)
                    // Any unlisted code is handled the same way as FAILURE_CODE.
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    override fun onGetCustomerServiceData(result: BaseResult<String>) {
        // On success, the user only sees a notice that contact is not supported in the app and
        // must go through a browser. No contact data from result is shown. attachAty!! throws if
        // the fragment is no longer attached to an activity.
        if (result.isSuccess) {
            MessageDialog(attachAty!!).apply {
                setTitle("温馨提示")
                setMessage("App暂不支持联系客服，请使用浏览器打开四川消费扶贫网进行客服咨询！")
                setConfirmButton("确定")
                // The cancel button is hidden, so the confirm button is the only way to close the
                // dialog.
                contentView.findViewById<BLTextView>(R.id.cancel).visibility = View.GONE
            }.showPopupWindow()
        } else {
            // On failure, the server message is shown as a toast and no dialog opens.
            toast(result.msg)
        }
    }
}
