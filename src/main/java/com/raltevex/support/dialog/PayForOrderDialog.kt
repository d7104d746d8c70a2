/*
 * Shows a bottom-anchored payment sheet that displays an order total and, when given, a payee bank
 * account, then reports the payment mode the user picks. Tapping the way-of-pay row opens a
 * WayOfPayDialog whose selection comes back through callBackBlock, which updates the row and
 * stores the choice. The before-show callback fills the amount and bank fields and wires the
 * confirm button, which hands the stored choice to block. Show and dismiss animations slide the
 * sheet vertically by its own height.
 */
package com.raltevex.support.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.raltevex.support.R
import com.raltevex.support.entity.BankAccountEntity
import com.raltevex.support.entity.ModeOfPaymentEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.widget.ResizeDrawableTextView
import com.raltevex.support.util.CommonUtil
import com.noober.background.view.BLTextView
import razerdp.basepopup.BasePopupWindow

class PayForOrderDialog(
    context: Context,
    private val totalAmount: String = "",
    private val bankAccountEntity: BankAccountEntity? = null,
    private val block: ModeOfPaymentEntity.() -> Unit,
) :
    BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    /**
     * Stays null until callBackBlock runs, and the confirm button checks it before calling block.
     */
    private var modeOfPaymentEntity: ModeOfPaymentEntity? = null

    override fun onCreateContentView(): View {
        val view = createPopupById(R.layout.dialog_pay_for_order)
        view.let {
            val closeBtn: ImageView = it.findViewById(R.id.closeBtn)
            closeBtn.singleClick {
                dismiss()
            }
            val wayOfPay: ResizeDrawableTextView = it.findViewById(R.id.wayOfPay)
            wayOfPay.singleClick {
                // Passes callBackBlock as a function reference so the selection from the child
                // dialog lands back in this sheet.
                WayOfPayDialog(it.context, ::callBackBlock).showPopupWindow()
            }
        }

        return view
    }

    /**
     * Restyles the way-of-pay row with the chosen name in dark bold text, shows the transfer
     * details only for the Transfer type, and stores the choice last.
     */
    private fun callBackBlock(modeOfPaymentEntity: ModeOfPaymentEntity) {
        val wayOfPay: ResizeDrawableTextView = contentView.findViewById(R.id.wayOfPay)
        wayOfPay.setTextColor(Color.parseColor("#333333"))
        wayOfPay.text = modeOfPaymentEntity.modeOfPaymentName
        wayOfPay.paint.isFakeBoldText = true
        if (modeOfPaymentEntity.type is WayOfPayDialog.WayOfType.Transfer) {
            val transContainer: ConstraintLayout = contentView.findViewById(R.id.transContainer)
            transContainer.visibility = View.VISIBLE
        } else {
            val transContainer: ConstraintLayout = contentView.findViewById(R.id.transContainer)
            transContainer.visibility = View.GONE
        }
        this.modeOfPaymentEntity = modeOfPaymentEntity
    }

    init {
        setPopupGravity(Gravity.BOTTOM)
        setAdjustInputMethod(false)
        setOnBeforeShowCallback { contentView, _, _ ->
            val amountOfPayTv: TextView = contentView.findViewById(R.id.amountOfPay)
            val money = "¥" + CommonUtil.formatMoney(totalAmount)
            amountOfPayTv.text = money

            // With no account entity, the payee, bank, account and phone views keep their layout
            // text.
            bankAccountEntity?.apply {
                contentView.findViewById<TextView>(R.id.payee).text =
                    "单位名称：$companyName"
                contentView.findViewById<TextView>(R.id.bankOfDeposit).text =
                    "开户银行：$bankName"
                contentView.findViewById<TextView>(R.id.accountOfDeposit).text =
                    "开户账号：$bankCode"
                contentView.findViewById<TextView>(R.id.tel).text =
                    "单位电话：$mobile"
            }

            val confirmBtn: BLTextView = contentView.findViewById(R.id.confirmBtn)
            confirmBtn.singleClick {
                // Without a selected mode, confirm shows a toast prompt and block is not called.
                if (modeOfPaymentEntity.isNull()) {
                    toast("请选择支付方式")
                } else {
                    // The sheet is not dismissed here, so any closing is left to block.
                    block(modeOfPaymentEntity!!)
                }
            }
            true
        }
    }

    /**
     * Starts offset by the sheet's own height, so a 600px sheet moves from translationY 600 to 0
     * over 300 ms.
     */
    override fun onCreateShowAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            displayAnimateView,
            View.TRANSLATION_Y,
            height * 1f, 0f
        ).setDuration(300L)
    }

    /**
     * Mirrors the show animation, sliding from 0 back down by the sheet's height.
     */
    override fun onCreateDismissAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            displayAnimateView, View.TRANSLATION_Y,
            0f,
            height * 1f
        ).setDuration(300L)
    }
}
