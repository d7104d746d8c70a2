/*
 * Binds goods entities to cards showing the first main image, the name and the price. Tapping a
 * card opens the goods detail screen for a logged-in user. The click listener is registered once
 * in init, reads the tapped entity from the adapter's data by position, and passes its goodsId and
 * its ownerId as "storeId" extras. Without a login it starts the login activity instead.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.content.Intent
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.ui.mall.GoodsDetailActivity
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.util.SavedData
import com.raltevex.support.widget.CornerTransform
import kotlinx.android.synthetic.main.item_list_mall_index_goods.view.*

@ItemView(R.layout.item_list_mall_index_goods)
class MallIndexGoodsAdapter(val context: Context) : BaseAdapter<BaseGoodsEntity>() {
    private val cornersRadius = DimenUtils.dip2px(context, 2.5f).toFloat()

    init {
        setOnItemClickListener { adapter, _, position ->
            if (SavedData.getInstance().hasLoginIn()) {
                val entity = adapter.data[position]
                val intent = Intent(context, GoodsDetailActivity::class.java)
                intent.putExtra("goodsId", entity.goodsId)
                intent.putExtra("storeId", entity.ownerId)
                (context as? BaseActivity)?.jumpActivityWithAnimation(intent)
            } else {
                MyApp.startLoginActivity(true)
            }
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: BaseGoodsEntity) {
        super.bindData(holder, position, entity)
        with(holder.itemView) {
            entity.mainImages?.let {
                // A null or empty image list makes no Glide request, so the image view keeps
                // whatever drawable it already holds.
                if (it.isNotEmpty()) {
                    Glide.with(image)
                            .load(it[0])
                            .placeholder(R.drawable.layer_goods_default_image)
                            .transform(CornerTransform(context, cornersRadius))
                            .into(image)
                }
            }
            goodsName.text = entity.goodsName
            // A price that doesn't parse falls back to 0, so "abc" shows ¥0.00 and "12.3" shows
            // ¥12.30 after %.2f rounding.
            price.text = "¥${String.format("%.2f", entity.currentPrice.toFloatOrNull() ?: 0f)}"
        }
    }
}
