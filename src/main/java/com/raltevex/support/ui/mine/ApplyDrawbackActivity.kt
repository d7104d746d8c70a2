/*
 * Shows a summary of the goods chosen for a refund and lets the user pick between refund only and
 * return-and-refund. The list arrives as the serializable "goodsList" extra and is read lazily
 * when initView first touches it. Both buttons forward that same list to
 * ApplyDrawbackReasonActivity and differ only in the boolean "needExpress" extra.
 */
package com.raltevex.support.ui.mine

import android.content.Intent
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.entity.CartGoodsEntity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.widget.CornerTransform
import kotlinx.android.synthetic.main.activity_apply_drawback.*

@ContentView(R.layout.activity_apply_drawback)
class ApplyDrawbackActivity : BaseActivity() {

    // A missing or wrongly typed extra becomes an empty list. That case shows a toast and calls
    // finish(), but initView still continues after this first access.
    private val goodsList: ArrayList<CartGoodsEntity> by lazy {
        ((intent.getSerializableExtra("goodsList") as? ArrayList<CartGoodsEntity>) ?: arrayListOf())
            .also {
                if (it.isEmpty()) {
                    toast(this, "未获取到退款商品")
                    finish()
                }
            }
    }

    override fun initView() {
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(this, "申请退款").setStatusColor(0)
        leftImage.singleClick { finishWithAnimation() }

        // This guard keeps the index-0 reads below from running on an empty list.
        if (goodsList.isNotEmpty()) {
            Glide.with(this)
                .load(goodsList[0].goodsImage)
                .transform(CornerTransform(this, 2.5f))
                .error(R.drawable.layer_goods_default_image)
                .into(image)
            goodsName.text = goodsList[0].goodsName
            // With several goods the specs line shows the summed quantityOfOrder. For example, two
            // entries with quantities 1 and 3 give "等4件商品". A single entry shows its own specs
            // instead.
            if (goodsList.size > 1) {
                var count = 0
                for (cartGoodsEntity: CartGoodsEntity in goodsList) {
                    count += cartGoodsEntity.quantityOfOrder
                }
                specs.text = "等${count}件商品"
            } else {
                specs.text = goodsList[0].specs
            }
        }

        operate1.singleClick { //仅退款
            jumpActivityWithAnimation(
                Intent(this, ApplyDrawbackReasonActivity::class.java).also {
                    it.putExtra("goodsList", goodsList)
                    // needExpress is false here and true under operate2, which is the only
                    // difference between the two requests.
                    it.putExtra("needExpress", false)
                }
            )
        }

        operate2.singleClick { //退货退款
            jumpActivityWithAnimation(
                Intent(this, ApplyDrawbackReasonActivity::class.java).also {
                    it.putExtra("goodsList", goodsList)
                    it.putExtra("needExpress", true)
                }
            )
        }
    }
}
