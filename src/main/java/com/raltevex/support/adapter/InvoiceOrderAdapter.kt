/*
 * Binds invoiced goods rows and hands only the invoice id of a tapped row to seeDetail, leaving
 * navigation to the screen.
 */
package com.raltevex.support.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raltevex.support.R
import com.raltevex.support.entity.InvoiceOrderEntity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.PageHelper

/**
 * The goods that an invoice was applied for. A row hands its invoice id to seeDetail.
 */
class InvoiceOrderAdapter(private val seeDetail: (invoiceId: String) -> Unit) :
    BaseQuickAdapter<InvoiceOrderEntity, BaseViewHolder>(R.layout.item_list_invoice_order), LoadMoreModule {

    val pageHelper: PageHelper<InvoiceOrderEntity> = PageHelper.getInstance()

    init {
        setOnItemClickListener { _, _, position -> seeDetail(data[position].invoiceId) }
    }

    override fun convert(holder: BaseViewHolder, item: InvoiceOrderEntity) {
        holder.setText(R.id.storeName, item.storeName)
        // Status 1 reads as awaiting invoice; every other value, 0 and unknown ones included,
        // reads as invoiced.
        holder.setText(R.id.statusTxt, if (item.status == 1) "待开票" else "已开票")
        // The status label is only shown; tapping it does nothing.
        holder.getView<TextView>(R.id.statusTxt).singleClick(IgnoreStatusClick)
        Glide.with(holder.itemView)
            .load(item.goodsImage)
            .error(R.drawable.layer_goods_default_image)
            .placeholder(R.drawable.layer_goods_default_image)
            .into(holder.getView<ImageView>(R.id.image))
        holder.setText(R.id.goodsName, item.goodsName)
        holder.setText(R.id.specs, item.specs)
        // Prices go through CommonUtil.formatMoney with a ¥ prefix, the same format as the total
        // below.
        holder.setText(R.id.price, "¥${CommonUtil.formatMoney(item.currentPrice)}")
        holder.setText(R.id.quantity, "x${item.quantity}")
        // The total comes from the entity's totalAmount, not from price times quantity.
        holder.setText(R.id.totalAmount, "合计：¥${CommonUtil.formatMoney(item.totalAmount)}")
    }
}
