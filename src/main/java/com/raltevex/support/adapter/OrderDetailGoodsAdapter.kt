/*
 * Binds each goods line of an order detail to a row that shows its image, name, price, specs and
 * quantity, plus at most one of three refund buttons chosen by the entity's status. bindData
 * stores the entity in the row view's tag. The click handlers are registered once per holder in
 * setEventListeners, and they read that tag back, so they always act on whichever item is bound
 * now. The apply-refund button sends a one-item CartGoodsEntity list, and the two progress buttons
 * send only the order id.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.content.Intent
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.entity.CartGoodsEntity
import com.raltevex.support.entity.OrderGoodsEntity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.ui.mine.ApplyDrawbackActivity
import com.raltevex.support.ui.mine.DrawbackProcessActivity
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.CornerTransform
import com.noober.background.view.BLTextView
import java.io.Serializable
import java.util.ArrayList

/**
 * 订单详情 中的 商品
 **/
@ItemView(R.layout.item_list_order_detail_goods)
class OrderDetailGoodsAdapter(private val context: Context) :
    BaseAdapter<OrderGoodsEntity>() {

    /**
     * The corner radius is converted once from 2.5dp to pixels for the given context's density and
     * shared by every row's image load.
     */
    private val imageCornerRadius = DimenUtils.dip2px(context, 2.5f).toFloat()

    /**
     * The listeners are attached per holder, not per bind, so they must not capture an entity.
     * They rely on bindData having set the tag before any click.
     */
    override fun setEventListeners(holder: RecyclerViewHolder) {
        super.setEventListeners(holder)

        //申请退款
        holder.itemView.findViewById<BLTextView>(R.id.applyDrawback).singleClick {
            // The tag holds the entity most recently bound to this recycled view, so the click
            // acts on the row the user sees.
            val orderGoodsEntity = holder.itemView.tag as OrderGoodsEntity
            val intent = Intent(context, ApplyDrawbackActivity::class.java)
            // ArrayList is Serializable, so the list fits in the extra as is. If context is not a
            // BaseActivity, the safe cast yields null and nothing is launched.
            intent.putExtra("goodsList", getCartGoodsEntities(orderGoodsEntity) as Serializable)
            (context as? BaseActivity)?.jumpActivityWithAnimation(intent)
        }

        //退款中
        holder.itemView.findViewById<BLTextView>(R.id.inDrawback).singleClick {
            // The in-progress and already-refunded buttons both open the same process screen. They
            // send only orderId, so that screen must look up the rest itself.
            val orderGoodsEntity = holder.itemView.tag as OrderGoodsEntity
            val intent = Intent(context, DrawbackProcessActivity::class.java)
            intent.putExtra("orderId", orderGoodsEntity.orderId)
            (context as? BaseActivity)?.jumpActivityWithAnimation(intent)
        }

        //已退款
        holder.itemView.findViewById<BLTextView>(R.id.alreadyDrawback).singleClick {
            val orderGoodsEntity = holder.itemView.tag as OrderGoodsEntity
            val intent = Intent(context, DrawbackProcessActivity::class.java)
            intent.putExtra("orderId", orderGoodsEntity.orderId)
            (context as? BaseActivity)?.jumpActivityWithAnimation(intent)
        }
    }

    /**
     * Copies the fields the refund screen reads into a new CartGoodsEntity and wraps it in a
     * single-element list, so the refund screen receives the same list type it gets from the cart.
     * The order's quantity becomes quantityOfOrder.
     */
    private fun getCartGoodsEntities(entity: OrderGoodsEntity): ArrayList<CartGoodsEntity> {
        val arrayList = arrayListOf<CartGoodsEntity>()

        val cartGoodsEntity = CartGoodsEntity()
        cartGoodsEntity.goodsName = entity.goodsName
        cartGoodsEntity.goodsImage = entity.goodsImage
        cartGoodsEntity.postFee = entity.postFee
        cartGoodsEntity.quantityOfOrder = entity.quantity
        cartGoodsEntity.goodsId = entity.orderId
        cartGoodsEntity.goodsOrderId = entity.orderId
        cartGoodsEntity.currentPrice = entity.currentPrice
        cartGoodsEntity.specs = entity.specs

        arrayList.add(cartGoodsEntity)
        return arrayList
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: OrderGoodsEntity) {
        super.bindData(holder, position, entity)

        holder.itemView.run {

            // Setting the tag here is what lets the handlers from setEventListeners find the
            // current entity.
            tag = entity

            // Glide is bound to this view's lifecycle. If the load fails, the default goods
            // drawable is shown, rounded by the same CornerTransform.
            Glide.with(this)
                .load(entity.goodsImage)
                .transform(CornerTransform(context, imageCornerRadius))
                .error(R.drawable.layer_goods_default_image)
                .into(findViewById<ImageView>(R.id.image))

            findViewById<TextView>(R.id.goodsName).text = entity.goodsName
            // The price is shown as the raw currentPrice after a yen sign, with no money
            // formatting, unlike the group totals.
            findViewById<TextView>(R.id.price).text = "\u00A5" + entity.currentPrice
            findViewById<TextView>(R.id.specs).text = entity.specs
            // Quantity 3 displays as "x3".
            findViewById<TextView>(R.id.quantity).text = "x" + entity.quantity

            // Every listed branch sets all three buttons, because rows are recycled and a previous
            // item's VISIBLE state would otherwise remain. A status outside 1–8 matches no branch
            // and leaves the buttons as the last bound item set them.
            when (entity.status) {
                // Statuses 1, 4 and 8 hide all three buttons.
                1 -> {
                    findViewById<BLTextView>(R.id.applyDrawback).visibility = GONE
                    findViewById<BLTextView>(R.id.inDrawback).visibility = GONE
                    findViewById<BLTextView>(R.id.alreadyDrawback).visibility = GONE
                }
                // Statuses 2 and 3 behave the same and show only the apply-refund button.
                2 -> {//申请退款
                    findViewById<BLTextView>(R.id.applyDrawback).visibility = VISIBLE
                    findViewById<BLTextView>(R.id.inDrawback).visibility = GONE
                    findViewById<BLTextView>(R.id.alreadyDrawback).visibility = GONE
                }
                3 -> {//申请退款
                    findViewById<BLTextView>(R.id.applyDrawback).visibility = VISIBLE
                    findViewById<BLTextView>(R.id.inDrawback).visibility = GONE
                    findViewById<BLTextView>(R.id.alreadyDrawback).visibility = GONE
                }
                4 -> {
                    findViewById<BLTextView>(R.id.applyDrawback).visibility = GONE
                    findViewById<BLTextView>(R.id.inDrawback).visibility = GONE
                    findViewById<BLTextView>(R.id.alreadyDrawback).visibility = GONE
                }
                // The in-progress button's text is set in code here rather than relying only on
                // the layout.
                5 -> {//退款中
                    findViewById<BLTextView>(R.id.applyDrawback).visibility = GONE
                    findViewById<BLTextView>(R.id.inDrawback).visibility = VISIBLE
                    findViewById<BLTextView>(R.id.alreadyDrawback).visibility = GONE

                    findViewById<BLTextView>(R.id.inDrawback).text = "退款中"
                }
                // Statuses 6 and 7 share the alreadyDrawback view and differ only in its text.
                // Both open the same process screen when tapped.
                6 -> {//已退款
                    findViewById<BLTextView>(R.id.applyDrawback).visibility = GONE
                    findViewById<BLTextView>(R.id.inDrawback).visibility = GONE
                    findViewById<BLTextView>(R.id.alreadyDrawback).visibility = VISIBLE

                    findViewById<BLTextView>(R.id.alreadyDrawback).text = "已退款"
                }
                7 -> {//退款失败
                    findViewById<BLTextView>(R.id.applyDrawback).visibility = GONE
                    findViewById<BLTextView>(R.id.inDrawback).visibility = GONE
                    findViewById<BLTextView>(R.id.alreadyDrawback).visibility = VISIBLE

                    findViewById<BLTextView>(R.id.alreadyDrawback).text = "退款失败"
                }
                8 -> {
                    findViewById<BLTextView>(R.id.applyDrawback).visibility = GONE
                    findViewById<BLTextView>(R.id.inDrawback).visibility = GONE
                    findViewById<BLTextView>(R.id.alreadyDrawback).visibility = GONE
                }
            }
        }
    }
}
