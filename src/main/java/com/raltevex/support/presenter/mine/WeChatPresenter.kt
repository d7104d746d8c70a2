/*
 * Supplies the image picker with loading, dialogs, tips and a dark, WeChat-style look. Images load
 * through Glide, with a resize for thumbnails and full-color decoding otherwise. The UI config
 * sets black backgrounds, a white status bar and custom item and folder views. Tips become short
 * toasts. Every intercept hook returns false, and the over-limit tip does nothing.
 */
package com.raltevex.support.presenter.mine

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.raltevex.support.R
import com.ypx.imagepicker.adapter.PickerItemAdapter
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.PickConstants
import com.ypx.imagepicker.bean.selectconfig.BaseSelectConfig
import com.ypx.imagepicker.data.ICameraExecutor
import com.ypx.imagepicker.data.IReloadExecutor
import com.ypx.imagepicker.data.ProgressSceneEnum
import com.ypx.imagepicker.presenter.IPickerPresenter
import com.ypx.imagepicker.views.PickerUiConfig
import com.ypx.imagepicker.views.PickerUiProvider
import com.ypx.imagepicker.views.base.PickerFolderItemView
import com.ypx.imagepicker.views.base.PickerItemView
import com.ypx.imagepicker.views.wx.WXFolderItemView

import java.util.ArrayList

/**
 * 微信选择图片UI
 */
class WeChatPresenter : IPickerPresenter {
    /**
     * Empty body: going past the maximum count shows no message.
     */
    override fun overMaxCountTip(context: Context?, maxCount: Int) {}
    /**
     * The scene argument is ignored, so every progress scene shows the same plain dialog. It is
     * returned so the caller can dismiss it.
     */
    override fun showProgressDialog(activity: Activity?, progressSceneEnum: ProgressSceneEnum?): DialogInterface {
        val dialog = ProgressDialog(activity)
        dialog.show()
        return dialog
    }
    /**
     * The view must be an ImageView, or the cast in into fails with ClassCastException.
     */
    override fun displayImage(view: View, item: ImageItem, size: Int, isThumbnail: Boolean) {
        val builder = Glide.with(view.context).load(item.path)
        if (isThumbnail) {
            // Thumbnails are resized to a square of size pixels. Full images keep their size but
            // decode as ARGB_8888.
            builder.override(size)
        } else {
            builder.apply(RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
        }
        builder.into(view as ImageView)
    }
    /**
     * A new config object is built on each call; nothing is cached between calls.
     */
    override fun getUiConfig(context: Context?): PickerUiConfig {
        val uiConfig = PickerUiConfig()
        uiConfig.showStatusBar = true
        uiConfig.statusBarColor = ColorUtils.getColor(android.R.color.white)
        uiConfig.pickerBackgroundColor = Color.BLACK
        uiConfig.singleCropBackgroundColor = Color.BLACK
        uiConfig.previewBackgroundColor = Color.BLACK
        uiConfig.folderListOpenDirection = 2
        // 100pt is converted to pixels for the current screen adaptation.
        uiConfig.folderListOpenMaxMargin = AdaptScreenUtils.pt2Px(100f)
        uiConfig.cropViewBackgroundColor = Color.BLACK
        // The provider overrides only the grid item view and the folder item view. Other views
        // come from the PickerUiProvider defaults.
        uiConfig.pickerUiProvider = object : PickerUiProvider() {
            override fun getItemView(context: Context?): PickerItemView? {
                val itemView = super.getItemView(context)
                // The !! throws if the base provider returns null. Otherwise the default item view
                // gets a dark gray background.
                itemView!!.setBackgroundColor(Color.parseColor("#303030"))
                return itemView
            }

            override fun getFolderItemView(context: Context?): PickerFolderItemView? {
                // Folder rows use WXFolderItemView with its indicator tinted by the wx color
                // resource.
                val itemView = WXFolderItemView(context)
                itemView.setIndicatorColor(ColorUtils.getColor(R.color.wx))
                return itemView
            }
        }
        return uiConfig
    }
    override fun tip(context: Context?, msg: String?) {
        // The context argument is unused. The toast is shown with whatever message text the picker
        // passes.
        ToastUtils.showShort(msg)
    }
    override fun getPickConstants(context: Context?): PickConstants? {
        // A new PickConstants is built from the given context on each call.
        return PickConstants(context)
    }
    override fun interceptCameraClick(activity: Activity?, takePhoto: ICameraExecutor?): Boolean {
        // Returning false leaves camera clicks to the picker. The same holds for item clicks,
        // cancel and completion below.
        return false
    }
    override fun interceptItemClick(
        activity: Activity?,
        imageItem: ImageItem?,
        selectImageList: ArrayList<ImageItem>?,
        allSetImageList: ArrayList<ImageItem>?,
        selectConfig: BaseSelectConfig?,
        adapter: PickerItemAdapter?,
        reloadExecutor: IReloadExecutor?
    ): Boolean {
        return false
    }
    override fun interceptPickerCancel(activity: Activity?, selectedList: ArrayList<ImageItem>?): Boolean {
        return false
    }
    override fun interceptPickerCompleteClick(
        activity: Activity?,
        selectedList: ArrayList<ImageItem>?,
        selectConfig: BaseSelectConfig?
    ): Boolean {
        return false
    }
}
