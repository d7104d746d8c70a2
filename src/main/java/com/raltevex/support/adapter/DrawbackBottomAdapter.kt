/*
 * Shows one fixed footer with two buttons for a drawback order, and reads only the first entity in
 * the data list. On bind, the entity's type and status decide which button is visible. The click
 * listeners read data[0] when the click happens, so they use whatever list was refreshed last. The
 * express-info button opens a screen for a result with request code 100. The view-order button
 * opens the order detail screen with the parent order number and store id.
 */
package com.raltevex.support.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.FixLayoutHelper
import com.raltevex.support.R
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.entity.DrawbackProcessEntity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.ui.mine.OrderDetailActivity
import com.raltevex.support.ui.mine.WriteExpressInfoActivity
import com.raltevex.support.util.DimenUtils
import com.noober.background.view.BLTextView

@ItemView(R.layout.item_list_drawback_bottom)
class DrawbackBottomAdapter(val context: Context) : BaseAdapter<DrawbackProcessEntity>() {
    override fun onCreateLayoutHelper(): LayoutHelper {
        // Centres a block 116 + 32.5 + 16 = 164.5 dp wide. On a 1080 px screen at density 3, that
        // is about 494 px, so marginStart is about (1080 - 494) / 2 = 293 px. The cast means the
        // context must be an Activity.
        val marginStart =
            (DimenUtils.getScreenWidth(context as Activity) - DimenUtils.dip2px(context, 116f + 32.5f + 16f)) / 2
        val marginTopBottom = DimenUtils.dip2px(context, 32.5f)
        // The helper receives marginStart as the x offset and 32.5 dp as the y offset.
        return FixLayoutHelper(2, marginStart, marginTopBottom)
    }

    override fun getItemCount(): Int {
        // Any non-empty list gives exactly one footer row, so entities after data[0] are never
        // shown.
        return if (data.size <= 0) 0 else 1
    }

    override fun setEventListeners(holder: RecyclerViewHolder) {
        super.setEventListeners(holder)
        // The safe cast below means a context that is not a BaseActivity makes the click do
        // nothing.
        holder.itemView.findViewById<BLTextView>(R.id.writeExpressInfoBtn).singleClick {
            val intent = Intent(context, WriteExpressInfoActivity::class.java)
            intent.putExtra("orderId", data[0].orderId)
            intent.putExtra(
                "receiverName",
                data[0].receiverName
            )
            intent.putExtra(
                "receiverTel",
                data[0].receiverTel
            )
            intent.putExtra(
                "receiverAddress",
                data[0].receiverAddress
            )
            (context as? BaseActivity)?.jumpActivityForResultWithAnimation(intent, 100)
        }

        holder.itemView.findViewById<BLTextView>(R.id.seeOrderBtn).singleClick {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra("parentOrderNo", data[0].parentOrderNo)
            intent.putExtra("storeId", data[0].storeId)
            (context as? BaseActivity)?.jumpActivityWithAnimation(intent)
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: DrawbackProcessEntity) {
        super.bindData(holder, position, entity)
        val itemView = holder.itemView
        // Only type "1" with status "1" shows the express-info button, and every other combination
        // shows the view-order button. Both branches set both visibilities so a recycled view does
        // not keep the previous state.
        if (entity.drawbackType == "1" && entity.drawbackStatus == "1") {
            itemView.findViewById<BLTextView>(R.id.seeOrderBtn).visibility = View.GONE
            itemView.findViewById<BLTextView>(R.id.writeExpressInfoBtn).visibility = View.VISIBLE
        } else {
            itemView.findViewById<BLTextView>(R.id.seeOrderBtn).visibility = View.VISIBLE
            itemView.findViewById<BLTextView>(R.id.writeExpressInfoBtn).visibility = View.GONE
        }
    }
}
