/*
 * Shows a popup listing five payment methods and hands the chosen entry to block. The content view
 * builds the entries from parallel lists and gives them to ModeOfPaymentAdapter. The adapter calls
 * back into callBackBlock, which drops null entries and refuses WeChat or AliPay choices whose app
 * is not installed before dismissing and forwarding.
 */
package com.raltevex.support.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.raltevex.support.R
import com.raltevex.support.adapter.ModeOfPaymentAdapter
import com.raltevex.support.entity.ModeOfPaymentEntity
import com.raltevex.support.ext.drawableClick
import com.raltevex.support.ext.isNull
import com.raltevex.support.ext.toast
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.widget.ResizeDrawableTextView
import razerdp.basepopup.BasePopupWindow

class WayOfPayDialog(context: Context, private val block: (ModeOfPaymentEntity) -> Unit) :
    BasePopupWindow(context, MATCH_PARENT, WRAP_CONTENT) {


    /**
     * Each object pairs a display label with a string code, and the constructor defaults equal the
     * WeChat values.
     */
    sealed class WayOfType(val name: String = "微信", val value: String = "2") {

        object WeChat : WayOfType("微信", "2")
        object AliPay : WayOfType("支付宝", "1")
        object Balance : WayOfType("抵扣金", "3")
        object Union : WayOfType("云闪付", "5")
        object Transfer : WayOfType("单位转账", "4")
    }


    override fun onCreateContentView(): View {
        val contentView = createPopupById(R.layout.dialog_way_of_pay)
        val title = contentView.findViewById<ResizeDrawableTextView>(R.id.title)
        // Tapping the title's drawable closes the popup, and returning true marks the touch as
        // handled.
        title.drawableClick {
            dismiss()
            true
        }

        val adapter = ModeOfPaymentAdapter(::callBackBlock)

        contentView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The three lists are matched by index, so index 2 gets the union icon, the third name and
        // WayOfType.Union; reordering one list alone mismatches icon, label and type.
        val way = listOf(R.mipmap.ic_way_of_pay_wechat, R.mipmap.ic_way_of_pay_ali, R.mipmap.ic_way_of_pay_union, R.mipmap.ic_way_of_pay_transfer, R.mipmap.ic_way_of_pay_balance)
        val names = listOf("微信", "支付宝", "云闪付", "单位转账", "抵扣金")
        val types = listOf(WayOfType.WeChat, WayOfType.AliPay, WayOfType.Union, WayOfType.Transfer, WayOfType.Balance)
        val wayOfPayEntityList = way.mapIndexed { index, i ->
            ModeOfPaymentEntity(i, names[index], types[index])
        }
        contentView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.refresh(wayOfPayEntityList)
        return contentView

    }

    /**
     * When an install check fails, a toast is shown and the popup stays open so another method can
     * be picked; block runs only after dismiss.
     */
    private fun callBackBlock(entity: ModeOfPaymentEntity?) {
        if (entity.isNull()) return
        // Payment apps must be installed before the choice is accepted
        if (entity?.type is WayOfType.WeChat && !CommonUtil.checkInstalledWeChatPay()) {
            toast("检测到未安装微信,请您安装后再试！")
            return
        }

        if (entity?.type is WayOfType.AliPay && !CommonUtil.checkInstalledAliPay()) {
            toast("检测到未安装支付宝,请您安装后再试！")
            return
        }
        dismiss()
        block(entity!!)
    }

    /**
     * Slides in from one full popup width to the right over 300 ms, and the dismiss animator
     * leaves the same way.
     */
    override fun onCreateShowAnimator(): Animator {
        return ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_X, width * 1f, 0f).setDuration(300)
    }

    override fun onCreateDismissAnimator(): Animator {
        return ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_X, 0f, width * 1f).setDuration(300)
    }
}
