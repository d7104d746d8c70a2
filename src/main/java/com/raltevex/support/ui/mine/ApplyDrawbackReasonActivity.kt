/*
 * Shows a refund-reason form for the goods passed in the launching intent and submits the refund
 * request through the presenter. initView fills the header from the first item and shows the
 * refund total, computed as each item's currentPrice times its quantityOfOrder, summed. The
 * confirm button checks for a reason, then builds one request holding every item's order id, the
 * refund type and the reason. onDrawbackCommit is the presenter's callback: it closes the progress
 * dialog, and on success opens OrderActivity and finishes this screen.
 */
package com.raltevex.support.ui.mine

import android.graphics.Color
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.CartGoodsEntity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.presenter.mine.DrawbackReasonPresenter
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.widget.CornerTransform
import com.noober.background.view.BLTextView
import java.math.BigDecimal

@ContentView(R.layout.activity_apply_drawback_reason)
class ApplyDrawbackReasonActivity : MvpActivity<MineContract.IDrawbackReasonPresenter>(), MineContract.IDrawbackReasonView {

    /**
     * Falls back to an empty list when the extra is missing or is not an ArrayList; the header
     * then stays unfilled and the amount shows as 0.
     */
    private val goodsList: ArrayList<CartGoodsEntity> by lazy {
        intent.getSerializableExtra("goodsList") as? ArrayList<CartGoodsEntity> ?: ArrayList()
    }
    private val needExpress by lazy { intent.getBooleanExtra("needExpress", false) }

    override fun createPresenter(): MineContract.IDrawbackReasonPresenter = DrawbackReasonPresenter(this)

    override fun initView() {
        config {
            it.setDarkFont(true)
        }
        TitleBar.getTitleBar(this, "申请退款原因").setStatusColor(Color.TRANSPARENT)
        findViewById<FrameLayout>(R.id.leftImage).singleClick { finishWithAnimation() }
        if (goodsList.isNotEmpty()) {
            Glide.with(this).load(goodsList[0].goodsImage).transform(CornerTransform(this, 2.5f))
                    .error(R.drawable.layer_goods_default_image).into(findViewById<ImageView>(R.id.image))
            findViewById<TextView>(R.id.goodsName).text = goodsList[0].goodsName
            // With several items, the specs line shows the total quantity instead of one item's
            // specs, e.g. quantities 2 and 3 give "等5件商品".
            if (goodsList.size > 1) {
                findViewById<TextView>(R.id.specs).text = "等${goodsList.sumBy { it.quantityOfOrder }}件商品"
            } else {
                findViewById<TextView>(R.id.specs).text = goodsList[0].specs
            }
        }
        // Summed in BigDecimal so money is exact, e.g. 9.90 × 2 + 5.00 × 1 gives 24.80 before
        // formatting.
        var amountOfDrawback = BigDecimal("0")
        goodsList.forEach { amountOfDrawback = amountOfDrawback.add(BigDecimal(it.currentPrice).multiply(BigDecimal(it.quantityOfOrder))) }
        findViewById<TextView>(R.id.amountOfDrawback).text = "¥" + CommonUtil.formatMoney(amountOfDrawback)
        findViewById<BLTextView>(R.id.confirmBtn).singleClick {
            val reasonForReturn = findViewById<EditText>(R.id.reason).text.toString()
            if (reasonForReturn.isBlank()) {
                toast("请填写退款原因")
            } else {
                showProgressDialog("申请退款中")
                val httpRequest = HttpRequest()
                // One indexed key per item, in list order: oid[0], oid[1] and so on.
                goodsList.forEachIndexed { index, cartGoodsEntity -> httpRequest["oid[$index]"] = cartGoodsEntity.goodsOrderId }
                // refund_type is 1 when the caller set needExpress, otherwise 0.
                httpRequest["refund_type"] = needExpress.let { if (it) 1 else 0 }
                // The reason is sent untrimmed; only the blank check above ignores whitespace.
                httpRequest["refund_result"] = findViewById<EditText>(R.id.reason).text.toString()
                mPresenter?.drawbackCommit(httpRequest)
            }
        }
    }

    /**
     * The dialog is hidden and the server message toasted for both outcomes, but only success
     * leaves this screen.
     */
    override fun onDrawbackCommit(result: BaseResult<Any>) {
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess) {
            jumpActivityWithAnimation(OrderActivity::class.java)
            finishWithAnimation()
        }
    }
}
