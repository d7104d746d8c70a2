/*
 * Collects a transfer proof for an order: the user fills six text fields and picks or shoots one
 * image. The image is uploaded on its own first, and the URL the server returns is kept for the
 * final submit. Work goes through the presenter, and results come back through onUploadProofImage
 * and onUploadAllInfoAndImage, each of which closes the progress dialog opened before its request.
 * Submit is blocked until an image upload has succeeded, and a successful submit finishes the
 * screen with RESULT_OK.
 */
package com.raltevex.support.ui.mine

import android.Manifest
import android.app.Activity
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.dialog.ChooseImageDialog
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.presenter.mine.UploadProofPresenter
import com.raltevex.support.presenter.mine.WeChatPresenter
import com.raltevex.support.util.CommonUtil
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.MimeType
import kotlinx.android.synthetic.main.activity_upload_proof.*

@ContentView(R.layout.activity_upload_proof)
class UploadProofActivity : MvpActivity<MineContract.IUploadProofPresenter>(), MineContract.IUploadProofView {
    // Read lazily from the launching intent. Nothing here checks it for null before it goes into
    // the request.
    private val orderId: String? by lazy {
        intent.getStringExtra("orderId")
    }

    private val totalAmount: String? by lazy {
        intent.getStringExtra("totalAmount")
    }

    // Stays empty until a successful image upload fills it; the submit check treats empty as "no
    // image". A later upload replaces it, while a failed one keeps the previous URL.
    private var uploadImageUrl: String = ""

    override fun createPresenter(): MineContract.IUploadProofPresenter {
        return UploadProofPresenter(this)
    }

    override fun initView() {
        config {
            it.darkFont = true
        }

        TitleBar.getTitleBar(this, "上传凭证").setStatusColor()
        leftImage.singleClick {
            finishWithAnimation()
        }

        upload.singleClick {
            ChooseImageDialog(this@UploadProofActivity) {
                // 1: pick from album, 2: take a photo
                when (it) {
                    1 -> {
                        selectAvatarFromAlbum()
                    }
                    2 -> {
                        selectAvatarFromCamera()
                    }
                }
            }.showPopupWindow()
        }

        confirmBtn.singleClick {
            // Each local shadows the view of the same name, so later lines in this block see the
            // trimmed strings, not the widgets.
            val proofNo = proofNo.text.toString().trim()
            val name = name.text.toString().trim()
            val accountNo = accountNo.text.toString().trim()
            val serialNo = serialNo.text.toString().trim()
            val amount = amount.text.toString().trim()
            val bank = bank.text.toString().trim()

            // Checks run in field order and stop at the first blank one, so each tap shows at most
            // one toast. Because every value is trimmed, the isNullOrEmpty check on bank behaves
            // like the blank checks.
            if (proofNo.isNullOrBlank()) {
                toast(this@UploadProofActivity, "请输入转账凭证号")
                return@singleClick
            }

            if (name.isNullOrBlank()) {
                toast(this@UploadProofActivity, "请输入转账人姓名")
                return@singleClick
            }

            if (accountNo.isNullOrBlank()) {
                toast(this@UploadProofActivity, "请输入转账账户号")
                return@singleClick
            }

            if (serialNo.isNullOrBlank()) {
                toast(this@UploadProofActivity, "请输入流水号")
                return@singleClick
            }

            if (amount.isNullOrBlank()) {
                toast(this@UploadProofActivity, "请输入转账金额")
                return@singleClick
            }

            if (bank.isNullOrEmpty()) {
                toast(this@UploadProofActivity, "请输入转账银行")
                return@singleClick
            }

            if (uploadImageUrl.isNullOrBlank()) {
                toast(this@UploadProofActivity, "请上传图片")
                return@singleClick
            }

            // Inside apply, this is the request itself, and that is what goes to the presenter;
            // the reply arrives in onUploadAllInfoAndImage.
            HttpRequest().apply {
                put("parent_order", orderId)
                put("img", uploadImageUrl)
                put("bank", bank)
                put("prove_code", proofNo)
                put("payment_id", serialNo)
                put("price", amount)
                put("pay_name", name)
                put("pay_account", accountNo)
                showProgressDialog("提交中")
                mPresenter?.uploadAllInfoAndImage(this)
            }

        }
    }

    fun selectAvatarFromCamera() {
        CommonUtil.askRuntimePermissions(
            this,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), false, "", "", "上传图片需要相机、读写内部存储空间权限，您确定授权？"
        ) {
            // The camera path and the album path both hand their results to onCropResult.
            ImagePicker.takePhoto(this, this::onCropResult)
        }
    }

    fun selectAvatarFromAlbum() {
        CommonUtil.askRuntimePermissions(
            this,
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), false, "", "", "选择图片需要读写内部存储权限，您确定授权？"
        ) {
            // Album picking is limited to images, ends as soon as one image is chosen, and
            // requests the original file.
            ImagePicker.withMulti(WeChatPresenter())
                .mimeTypes(MimeType.ofImage())
                .setSinglePickWithAutoComplete(true)
                .setOriginal(true)
                .pick(this, this::onCropResult)
        }
    }

    fun onCropResult(result: ArrayList<ImageItem>) {
        // Only the first picked item is uploaded. An empty list does nothing, so no progress
        // dialog is opened.
        result.firstOrNull()?.let {
            showProgressDialog("图片加载")
            mPresenter?.uploadProofImage(it.path)
        }
    }

    override fun onUploadProofImage(result: BaseResult<String>) {
        hideProgressDialog()
        if (result.isSuccess()) {
            // Null data is stored as an empty string, which the submit check still rejects as
            // missing.
            uploadImageUrl = result.data ?: ""
        } else {
            toast(this@UploadProofActivity, result.msg)
        }
    }

    override fun onUploadAllInfoAndImage(result: BaseResult<Any>) {
        hideProgressDialog()
        if (result.isSuccess()) {
            // The result is set before finishing so the calling screen receives RESULT_OK.
            setResult(Activity.RESULT_OK)
            finishWithAnimation()
        } else {
            toast(this@UploadProofActivity, result.msg)
        }
    }
}
