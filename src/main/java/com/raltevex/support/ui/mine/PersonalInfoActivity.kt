/*
 * Shows the user's profile and lets them change the avatar or open screens that edit the name,
 * phone number, passwords and addresses. Profile data comes back from the presenter through
 * onGetMineInfoData, which either fills the views or switches the loading service to an empty or
 * error page based on the result code. An avatar change goes through a dialog, a permission
 * request, the image picker with a square crop, onCropResult, compressAvatar on an io thread and
 * then the presenter's modifyAvatar, whose reply arrives in onModifyAvatar. The SavedData
 * needRefreshMine flag ties these together: initData clears it, a successful upload sets it, and
 * onResume fetches again while it is set.
 */
package com.raltevex.support.ui.mine

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.PathUtils
import com.bumptech.glide.Glide
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenterHandle1
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.dialog.ChooseImageDialog
import com.raltevex.support.entity.UserInfoEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.mine.PersonalInfoPresenter
import com.raltevex.support.presenter.mine.WeChatPresenter
import com.raltevex.support.ui.mall.AddressListActivity
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.SavedData
import com.raltevex.support.widget.CircleImageView
import com.raltevex.support.widget.ResizeDrawableTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.MimeType
import com.ypx.imagepicker.bean.selectconfig.CropConfig
import com.ypx.imagepicker.data.OnImagePickCompleteListener
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import me.shouheng.compress.Compress
import me.shouheng.compress.strategy.Strategies

@ContentView(R.layout.activity_personal_info)
class PersonalInfoActivity : MvpActivity<MineContract.IPersonalInfoPresenter>(), MineContract.IPersonalInfoView {

    private val TAG = "PersonalInfoActivity"

    /**
     * compressAvatar casts mPresenter to PersonalInfoPresenter and only compresses when that cast
     * succeeds, so this must keep returning that type.
     */
    override fun createPresenter(): MineContract.IPersonalInfoPresenter {
        return PersonalInfoPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e(TAG, "onCreate: ")
    }

    override fun initView() {
        config { it.darkFont = true }
        TitleBar.getTitleBar(this, "个人信息").setStatusColor(Color.TRANSPARENT)
        findViewById<FrameLayout>(R.id.leftImage).singleClick { finishWithAnimation() }
        val contentView = findViewById<ConstraintLayout>(R.id.contentView)
        // The empty page set up here is shown by onGetMineInfoData when a successful result
        // carries no data.
        configLoading(contentView) {
            get(EmptyCallback::class.java).setEmptyViewData(R.mipmap.ic_non_data, "未获取到个人信息~")
        }
        findViewById<TextView>(R.id.modifyAvatar).singleClick {// 修改头像
            // The dialog reports the chosen option as a number: 2 opens the camera, and any other
            // value opens the album.
            val dialog = ChooseImageDialog(this) { p ->
                if (p == 2) {
                    selectAvatarFromCamera()
                } else {
                    selectAvatarFromAlbum()
                }
            }
            dialog.showPopupWindow()
        }
        findViewById<ResizeDrawableTextView>(R.id.addressListBtn).singleClick { // 我的收货地址列表
            jumpActivityWithAnimation(AddressListActivity::class.java)
        }
        findViewById<TextView>(R.id.tvName).singleClick {// 修改昵称
            jumpActivityWithAnimation(ModifyNameActivity::class.java)
        }
        findViewById<TextView>(R.id.tvTel).singleClick { // 修改手机号
            jumpActivityWithAnimation(ModifyTelActivity::class.java)
        }
        // Both password entries open AuthenticationActivity, and only the "type" extra decides
        // which password is being set.
        findViewById<TextView>(R.id.password).singleClick { // 修改密码
            val intent = Intent(this, AuthenticationActivity::class.java)
            intent.putExtra("type", AuthenticationActivity.Type.SetPassword)
            jumpActivityWithAnimation(intent)
        }
        findViewById<ResizeDrawableTextView>(R.id.pwdOfPay).singleClick { // 修改支付密码
            val intent = Intent(this, AuthenticationActivity::class.java)
            intent.putExtra("type", AuthenticationActivity.Type.SetPwdOfPayment)
            jumpActivityWithAnimation(intent)
        }
        // Pull-to-refresh reruns initData. The spinner stops only when onGetMineInfoData calls
        // finishRefresh.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                initData()
            }

        })
    }

    override fun initData() {
        super.initData()
        // The flag is cleared before the request, so a later onResume does not fetch a second time
        // unless something sets the flag again.
        SavedData.getInstance().needRefreshMine = false
        mPresenter?.getMineInfoData()
    }

    override fun onResume() {
        super.onResume()
        // This flag is set by a successful onModifyAvatar, so returning to this screen after an
        // upload reloads the profile.
        if (SavedData.getInstance().needRefreshMine) {
            mPresenter?.getMineInfoData()
        }
    }

    /**
     * 从相机选择头像
     */
    fun selectAvatarFromCamera() {
        val list = arrayOf<String>(
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        )

        // The picker is opened only inside this block, which runs from the permission helper.
        // Taking a photo needs both the camera and storage permissions.
        CommonUtil.askRuntimePermissions(this, list, true, "", "", "修改头像需要相机、读写内部存储空间权限，您确定授权？") {
            val cropConfig = CropConfig()
            cropConfig.setCropRatio(1, 1)
            cropConfig.setCropStyle(1)
            // The photo is cropped to a 1:1 square, and the cropped images are passed to
            // onCropResult just as album picks are.
            ImagePicker.takePhotoAndCrop(this@PersonalInfoActivity, WeChatPresenter(), cropConfig, OnImagePickCompleteListener {
                onCropResult(it)
            })
        }
    }

    /**
     * 从相册选择头像
     */
    fun selectAvatarFromAlbum() {
        val list = arrayOf<String>(
                "android.permission.WRITE_EXTERNAL_STORAGE"
        )

        CommonUtil.askRuntimePermissions(this, list, false, "", "", "修改头像需要读写内部存储权限，您确定授权？") {
            // Single pick with auto-complete and a 1:1 crop means the listener gets one cropped
            // image, and cropSaveInDCIM(false) keeps the crop out of the DCIM folder.
            val builder = ImagePicker.withMulti(WeChatPresenter())
                    //设置选择类型
                    .mimeTypes(MimeType.ofImage())
                    .cropSaveInDCIM(false)
                    //设置裁切比例
                    .setCropRatio(1, 1)
                    //设置裁切方式
                    .cropStyle(1)
                    //设置是否只单选
                    .setSinglePickWithAutoComplete(true)
            builder.crop(this@PersonalInfoActivity, OnImagePickCompleteListener {
                onCropResult(it)
            })
        }
    }

    fun onCropResult(list: ArrayList<ImageItem>) {
        // Only the first picked image is used, and an empty list does nothing.
        list.firstOrNull()?.let { item ->
            compressAvatar(item.path)
        }
    }

    /**
     * 压缩头像
     */
    private fun compressAvatar(originPath: String) {
        // All the work runs inside subscribe, on the io scheduler. An exception thrown by the
        // compressor goes to onError, where CompressAvatarErrorMapper turns it into a result with
        // null data. On success exactly one result is emitted, carrying the compressed file.
        val mApiDemoService = Observable.create(ObservableOnSubscribe<BaseResult<File>> { emitter ->
            val originFile = File(originPath)
            val file = Compress.with(this, originFile)
            // Compressed output goes into a "compress" folder under the app's external cache, and
            // mkdirs also creates any missing parent folders.
            val compressDir = File(PathUtils.getExternalAppCachePath(), "compress")
            if (!compressDir.exists()) {
                compressDir.mkdirs()
            }
            // Output settings: JPEG at quality 80, decoded as RGB_565, with the width capped at
            // 1024 pixels before the upload.
            val resultFile = file
                    .setTargetDir(compressDir.absolutePath)
                    .setQuality(80)
                    .setFormat(Bitmap.CompressFormat.JPEG)
                    .strategy(Strategies.compressor())
                    .setConfig(Bitmap.Config.RGB_565)
                    .setMaxWidth(1024f)
                    .get()

            val result = BaseResult<File>()
            result.data = resultFile
            emitter.onNext(result)
        })
        (mPresenter as? PersonalInfoPresenter)?.let { p ->
            mApiDemoService.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(BasePresenterHandle1(p))
                    .onErrorReturn(CompressAvatarErrorMapper)
                    .subscribe(object : BaseObserver<BaseResult<File>, File>() {
                        // Data is null when the error mapper produced the result. A file that is
                        // missing on disk is also treated as a failed crop, and only an existing
                        // file is uploaded.
                        override fun onNext(t: BaseResult<File>) {
                            super.onNext(t)
                            val data = t.data
                            if (data != null) {
                                if (data.exists()) {
                                    // The progress dialog opened here is closed in onModifyAvatar
                                    // once the presenter answers.
                                    showProgressDialog("修改头像")
                                    mPresenter?.modifyAvatar(data.absolutePath)
                                } else {
                                    data.toast("上传头像图片裁剪失败")
                                }
                            } else {
                                this@PersonalInfoActivity.toast("上传头像图片裁剪失败")
                            }
                        }
                    })

        }
    }

    /**
     * Nothing is shown if the loading service was never set up. Otherwise the refresh spinner
     * stops, marked as success or failure by the result, and pull-to-refresh stays enabled.
     */
    override fun onGetMineInfoData(result: BaseResult<UserInfoEntity>) {
        loadingService?.let { service ->
            findViewById<SmartRefreshLayout>(R.id.srl)?.apply {
                finishRefresh(result.isSuccess())
            }?.setEnableRefresh(true)

            when {
                result.code == BaseResult.SUCCESS_CODE -> {
                    // The content is shown first, and the empty page replaces it below if a
                    // successful result carries no data.
                    service.showSuccess()
                    result.data?.let {
                        Glide.with(findViewById<CircleImageView>(R.id.image))
                                .load(it.avatar)
                                .error(R.mipmap.ic_mine_default_avatar)
                                .into(findViewById<CircleImageView>(R.id.image))
                        // A null or empty name is shown as "暂无设置", and the nickname row copies
                        // whatever text the name view ends up with.
                        findViewById<TextView>(R.id.name).text = it.name.takeUnless { it.isNullOrEmpty() } ?: "暂无设置"
                        findViewById<TextView>(R.id.tvName).text = findViewById<TextView>(R.id.name).text
                        findViewById<TextView>(R.id.tel).text = it.tel
                        findViewById<TextView>(R.id.tvTel).text = it.tel
                        // hasPwdOfLogin is nullable, and only true counts as having a password. A
                        // fixed text is then masked so the row shows dots, since the real password
                        // is never loaded here.
                        if (it.hasPwdOfLogin == true) {
                            findViewById<TextView>(R.id.password).text = "1234567890"
                            findViewById<TextView>(R.id.password).transformationMethod = PasswordTransformationMethod.getInstance();
                        } else {
                            findViewById<TextView>(R.id.password).text = "暂无设置"
                            findViewById<TextView>(R.id.password).transformationMethod = HideReturnsTransformationMethod.getInstance();
                        }
                    }
                    if (result.data.isNull()) {
                        service.showCallback(EmptyCallback::class.java)
                    }
                }
                // Each error code fills its own loading page with the server's msg and then shows
                // that page.
                result.code == BaseResult.FAILURE_CODE -> {
                    service.get(FailureCallback::class.java).setFailureViewData(result.msg)
                    service.showCallback(FailureCallback::class.java)
                }
                result.code == BaseResult.NETWORK_ERROR_CODE -> {
                    service.get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                    service.showCallback(NetworkErrorCallback::class.java)
                }
                result.code == BaseResult.SERVER_ERROR_CODE -> {
                    service.get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                    service.showCallback(ServerErrorCallback::class.java)
                }
                result.code == BaseResult.LOCAL_ERROR_CODE -> {
                    service.get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                    service.showCallback(LocalErrorCallback::class.java)
                }
                // A login-required result opens the login screen and leaves the loading state as
                // it was.
                result.code == BaseResult.NEED_LOGIN_CODE -> {
                    MyApp.startLoginActivity()
                }
                else -> {
                    // An unknown code falls back to the failure page.
                    service.get(FailureCallback::class.java).setFailureViewData(result.msg)
                    service.showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    override fun onModifyAvatar(result: BaseResult<String>) {
        hideProgressDialog()
        // After a successful upload the flag makes the next onResume reload the profile. Meanwhile
        // the returned image address is loaded straight into the avatar view.
        if (result.isSuccess()) {
            SavedData.getInstance().needRefreshMine = true
            Glide.with(this)
                    .load(result.data)
                    .into(findViewById<CircleImageView>(R.id.image))
        } else {
            this.toast(result.msg)
        }
    }
}
