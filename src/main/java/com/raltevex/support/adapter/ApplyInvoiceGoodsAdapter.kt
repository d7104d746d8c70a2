/*
 * Shows one order summary row in a vlayout list, loading the goods image with rounded corners and
 * showing the parent order number and total amount. All shown values come from constructor
 * arguments, so the entity passed to bindData is not used for any of them.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.CornerTransform

@ItemView(R.layout.item_list_apply_invoice_goods_info)
class ApplyInvoiceGoodsAdapter(
    private val context: Context,
    private var goodsImage: String = "",
    private var parentOrderNo: String = "",
    private var totalAmount: String = ""
) : BaseAdapter<String>() {

    /**
     * The corner radius is computed once, at construction, from a 3 dp value passed through
     * DimenUtils.dip2px.
     */
    private val imageCornerRadius: Float = DimenUtils.dip2px(context, 3f).toFloat()

    /**
     * 添加布局
     */
    override fun onCreateLayoutHelper(): SingleLayoutHelper {
        return SingleLayoutHelper().apply {
            setMarginTop(DimenUtils.dip2px(context, 15f))
        }
    }

    /**
     * The base bindData runs first, then this method overwrites the image, order number and amount
     * from the adapter's own fields.
     */
    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: String) {
        super.bindData(holder, position, entity)

        // Glide shows the default goods drawable while loading and again if the load fails, with
        // CornerTransform applied to the loaded image.
        Glide.with(holder.itemView)
                .load(goodsImage)
                .transform(CornerTransform(context, imageCornerRadius))
                .error(R.drawable.layer_goods_default_image)
                .placeholder(R.drawable.layer_goods_default_image)
                .into(holder.getView<ImageView>(com.al.open.R.id.image))

        holder.getView<TextView>(R.id.orderNo).text = parentOrderNo

        // The amount is shown as given after a yuan sign with no formatting, so totalAmount "12.5"
        // displays as ¥12.5.
        holder.getView<TextView>(R.id.totalAmount).text = "¥$totalAmount"
    }

}
