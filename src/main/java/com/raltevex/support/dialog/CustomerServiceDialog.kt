/*
 * A centered popup loads the string passed in at construction into the QR image view through Glide
 * and wires up its buttons. The views are looked up inside a before-show callback registered in
 * onCreateContentView, so this binding runs against the content view that the library supplies
 * each time the popup is shown. A CompositeDisposable created in init collects background
 * subscriptions, and dismiss clears it before closing. saveImage renders the image view to a PNG
 * file on an IO thread and reports the result on the main thread. Showing and dismissing scale and
 * fade the content together over 300 ms.
 */
package com.raltevex.support.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.drawToBitmap
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PathUtils
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.noober.background.view.BLTextView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID
import razerdp.basepopup.BasePopupWindow

class CustomerServiceDialog(context: Activity, customerServiceEntity: String) :
    BasePopupWindow(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    /**
     * The value goes straight to Glide's load as its model.
     */
    private val customerServiceEntity = customerServiceEntity

    /**
     * The field is assigned in init, so it is non-null in practice. clear() disposes its members
     * but leaves the container reusable for later shows.
     */
    private var compositeDisposable: CompositeDisposable? = null


    init {
        popupGravity = Gravity.CENTER
        compositeDisposable = CompositeDisposable()
    }

    override fun onCreateContentView(): View? {
        // This callback runs before each show, so the image is reloaded and the click listeners
        // are reassigned on every show.
        setOnBeforeShowCallback { contentView, _, _ ->
            Glide.with(context).load(customerServiceEntity).into(contentView.findViewById<ImageView>(R.id.qrCodeImage))
            val closeBtn = contentView.findViewById<ImageView>(R.id.closeBtn)
            closeBtn.singleClick {
                dismiss()
            }

            val saveQrImageBtn = contentView.findViewById<BLTextView>(R.id.saveQrImageBtn)
            saveQrImageBtn.singleClick {
            }

            val copyWeChatNoBtn = contentView.findViewById<BLTextView>(R.id.copyWeChatNoBtn)
            copyWeChatNoBtn.singleClick {

            }
            true
        }
        val view = createPopupById(R.layout.dialog_customer_service)
        return view
    }

    override fun dismiss() {
        // Clearing first disposes any pending save subscription, so its result cannot toast or
        // dismiss after the popup has closed.
        compositeDisposable?.clear()
        super.dismiss()
    }

    /**
     * 保存图片
     */
    private fun saveImage(contentView: View) {
        // A random UUID name gives each save a new file in the external pictures directory instead
        // of overwriting an earlier one.
        val file = File(PathUtils.getExternalPicturesPath(), "${UUID.randomUUID()}.png")
        Observable.create<File> {
            val view = contentView.findViewById<ImageView>(R.id.qrCodeImage)
            val save: Boolean =
                ImageUtils.save(view.drawToBitmap(), file, Bitmap.CompressFormat.PNG, true)
            if (save) {
                it.onNext(file)
            } else {
                it.onNext(file)
            }
            it.onNext(file)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<File> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable?.add(d)
                }

                override fun onNext(value: File) {
                    // Whether the save worked is judged by the file existing on disk, which
                    // decides between the scan-plus-toast branch and the other toast.
                    if (value.exists()) {
                        FileUtils.notifySystemToScan(value)//刷新相册
                        toast("保存成功")
                    } else {
                        toast("未获取到二维码图片")
                    }
                    // This goes through the overridden dismiss, which also clears the disposables.
                    dismiss()
                }

                override fun onError(e: Throwable) {
                    // An error only shows a toast, and the popup stays open.
                    toast("操作失败")
                }

                override fun onComplete() {
                }
            })
    }

    override fun onCreateShowAnimator(): Animator? {
        val animators = AnimatorSet()
        // The set's duration applies to every child animator, so all three run for 300 ms.
        animators.duration = 300
        // Both axes scale from 0 to 1 while alpha fades in, so the popup grows from its center.
        animators.play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 0f, 1f))
            .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 0f, 1f))
            .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 0f, 1f))

        return animators
    }

    override fun onCreateDismissAnimator(): Animator? {
        val animators = AnimatorSet()
        animators.duration = 300
        // This reverses the show animation, shrinking and fading the popup out together.
        animators.play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 1f, 0f))
            .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 1f, 0f))
            .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 1f, 0f))

        return animators
    }

}
