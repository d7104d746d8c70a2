/*
 * Binds collection goods rows and owns the delete-mode flag, while the checked ids live in a set
 * passed in and shared with the screen. An item tap either toggles its goods in that set and
 * redraws the row, or opens the goods detail with the goodsId.
 */
package com.raltevex.support.adapter

import android.content.Intent
import android.widget.ImageView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raltevex.support.R
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.ui.mall.GoodsDetailActivity
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.PageHelper

/**
 * Goods rows of the collection and footprint lists. A row opens the goods detail; in delete mode
 * it checks or unchecks the goods instead, keeping the ids of the checked goods in deleteGoodsIdSet.
 */
class CollectionAdapter(private val deleteGoodsIdSet: MutableSet<String>) :
    BaseQuickAdapter<BaseGoodsEntity, BaseViewHolder>(R.layout.item_list_collection_goods), LoadMoreModule {

    val pageHelper: PageHelper<BaseGoodsEntity> = PageHelper.getInstance()

    private var showDeleteChoiceButton = false

    init {
        setOnItemClickListener { _, view, position ->
            val goods = data[position]
            if (showDeleteChoiceButton) {
                // remove returns false when the id was absent, so one call either unchecks or
                // checks; rows with the same goodsId are checked together.
                if (!deleteGoodsIdSet.remove(goods.goodsId)) deleteGoodsIdSet.add(goods.goodsId)
                // The data index plus the header count gives the adapter position; e.g. index 2
                // under one header redraws position 3.
                notifyItemChanged(position + headerLayoutCount)
            } else {
                view.context.startActivity(Intent(view.context, GoodsDetailActivity::class.java).apply {
                    putExtra("goodsId", goods.goodsId)
                })
            }
        }
    }

    /** Leaving delete mode forgets the checked goods. */
    fun setShowDeleteChoiceButton(show: Boolean) {
        showDeleteChoiceButton = show
        if (!show) deleteGoodsIdSet.clear()
        // Redraws every row, so each checkbox shows or hides with the mode.
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: BaseGoodsEntity) {
        holder.getView<ImageView>(R.id.deleteChoice).apply {
            isVisible = showDeleteChoiceButton
            // The checkbox image comes from the set, so it stays right when rows are recycled.
            setImageResource(if (deleteGoodsIdSet.contains(item.goodsId)) R.mipmap.ic_cart_cbx_checked else R.mipmap.ic_cart_cbx_normal)
        }
        Glide.with(holder.itemView)
            .load(item.mainImages?.firstOrNull())
            .error(R.drawable.layer_goods_default_image)
            .placeholder(R.drawable.layer_goods_default_image)
            .into(holder.getView<ImageView>(R.id.image))
        holder.setText(R.id.goodsName, item.goodsName)
        holder.setText(R.id.specs, item.specs)
        holder.setText(R.id.price, "¥${CommonUtil.formatMoney(item.currentPrice)}")
    }
}
