/*
 * Binds the goods rows of one cart group and turns taps on a row into cart actions. bindData fills
 * the checkbox icon, rounded image, name, price, specs and quantity, and stores the row index in
 * the view tag. The listeners in setEventListeners read that tag to find the entity. Quantity
 * changes first record the group index (the constructor's position), the row index and "sub" or
 * "add" in the group adapter's shared handleParams, then call the cart activity. Checkbox toggles
 * hand off to the group adapter's update.
 */
package com.raltevex.support.adapter

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.entity.CartGoodsEntity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.ui.mall.GoodsDetailActivity
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.CornerTransform
import com.noober.background.view.BLConstraintLayout
import com.noober.background.view.BLImageView

@ItemView(R.layout.item_list_cart_goods)
class CartGoodsAdapter constructor(private val groupAdapter: CartGoodsGroupAdapter,var position:Int=-1):BaseAdapter<CartGoodsEntity>(){

    /**
     * Pixel radius for the image corners, converted once from 2.5dp with the group adapter's
     * activity so each bind reuses it.
     */
    private val imageCornerRadius :Float

    init {
        imageCornerRadius = DimenUtils.dip2px(groupAdapter.cartActivity,2.5f).toFloat()
    }

    override fun setEventListeners(holder: RecyclerViewHolder){
        super.setEventListeners(holder)
        holder.itemView.findViewById<View>(R.id.childCbxContainer).singleClick {
            // A missing or non-Int tag falls back to row 0.
            val entity = data[holder.itemView.tag as? Int ?:0]
            // Mutates the shared entity in place, then lets the group adapter react through
            // update.
            entity.checked = !entity.checked

            groupAdapter.update()
        }

        holder.itemView.singleClick {
            groupAdapter.cartActivity.run{
                val entity = data[holder.itemView.tag as Int]
                val intent = Intent(this,GoodsDetailActivity::class.java)
                intent.putExtra("goodsId",entity.goodsId)
                intent.putExtra("storeId",entity.storeId)
                jumpActivityWithAnimation(intent)
            }
        }

        // Touches on the left edge decrease the quantity, touches on the right edge increase it
        holder.itemView.findViewById<BLConstraintLayout>(R.id.operateContainer).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN){
                val operateContainerWidth = v.findViewById<BLConstraintLayout>(R.id.operateContainer).measuredWidth
                val position = holder.itemView.tag as? Int ?:0
                val entity = data[position]

                // Only ACTION_DOWN is inspected, and the x position picks the action. With a 60px
                // sub icon, x up to 70 means decrease. With a 300px container and a 60px add icon,
                // x above 230 means increase. Touches between the two do nothing.
                if (event.x <= holder.itemView.findViewById<BLImageView>(R.id.sub).measuredWidth + 10 ){
                    // A decrease is only requested above 1, so this control never asks to drop a
                    // line to zero.
                    if (entity.quantityOfOrder > 1){
                        groupAdapter.handleParams["position"] = this@CartGoodsAdapter.position
                        groupAdapter.handleParams["childPosition"] = position
                        groupAdapter.handleParams["type"] = "sub"
                        groupAdapter.cartActivity.reduceQuantityOfGoodsInCart(entity.cartId)
                    }

                }else if(event.x > operateContainerWidth - holder.itemView.findViewById<ImageView>(R.id.add).measuredWidth - 10){
                    /*增加库存判断*/
                    val quantityNeeded = entity.quantityOfOrder
                    // A non-numeric reserve counts as 0, which blocks adding. For example, a
                    // quantity of 5 with a reserve of "5" fails the check and shows the toast.
                    val quantityAvailable = entity.reserve.toIntOrNull() ?:0
                    if (quantityNeeded< quantityAvailable){
                        val params = HttpRequest()
                        params["gid"] = entity.goodsId
                        params["price"] = entity.currentPrice
                        params["spec"] = entity.specs
                        // Each accepted tap adds exactly one unit.
                        params["number"] = "1"

                        groupAdapter.handleParams["position"] = this@CartGoodsAdapter.position
                        groupAdapter.handleParams["childPosition"] = position
                        groupAdapter.handleParams["type"] = "add"

                        groupAdapter.cartActivity.addGoodsToCart(params)
                    }else{
                        toast("该商品库存不足")
                    }
                }
            }
            // Returning true consumes every touch on the container, including those in the dead
            // middle zone.
            true
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: CartGoodsEntity) {
        super.bindData(holder, position, entity)
        // Listeners read the index from here rather than capturing it, so they follow whichever
        // row the holder is currently bound to.
        holder.itemView.tag = position


        holder.itemView.findViewById<ImageView>(R.id.childCbx).setImageResource(if (entity.checked) R.mipmap.ic_cart_cbx_checked else R.mipmap.ic_cart_cbx_normal)

        Glide.with(holder.itemView)
                .load(entity.goodsImage)
                .transform(CornerTransform(holder.itemView.context, imageCornerRadius))
                .error(R.drawable.layer_goods_default_image)
                .placeholder(R.drawable.layer_goods_default_image)
                .into(holder.itemView.findViewById<ImageView>(R.id.image))

        holder.itemView.findViewById<TextView>(R.id.name).text = entity.goodsName
        holder.itemView.findViewById<TextView>(R.id.price).text = "¥${CommonUtil.formatMoney(entity.currentPrice)}"
        holder.itemView.findViewById<TextView>(R.id.specs).text = entity.specs
        // Disabling sub at quantity 1 matches the greater-than-1 guard in the touch handler.
        holder.itemView.findViewById<BLImageView>(R.id.sub).isEnabled = entity.quantityOfOrder>1
        holder.itemView.findViewById<TextView>(R.id.quantity).text = entity.quantityOfOrder.toString()
    }
}
