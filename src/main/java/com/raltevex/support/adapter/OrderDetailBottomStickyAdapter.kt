/*
 * Draws a bar of up to three action buttons for one order and picks, from the order's status code,
 * which buttons are visible and what they say. Taps on the registered child views go to the child
 * click listener, and that listener's handler decides what each button does. Statuses 1 to 7 each
 * set the visibility of all three buttons. Any other code changes nothing, so the buttons keep
 * whatever the view last showed.
 */
package com.raltevex.support.adapter

import android.view.View
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.StickyLayoutHelper
import com.raltevex.support.R
import com.raltevex.support.entity.OrderDetailEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.noober.background.view.BLTextView

@ItemView(R.layout.item_list_order_detail_bottom_sticky)
class OrderDetailBottomStickyAdapter : BaseAdapter<OrderDetailEntity>() {

    init {
        // Views whose clicks are forwarded to the child click listener
        addChildClickViewIds(2131230874, 2131230875, 2131230876)
    }

    /**
     * Passing false makes the bar stick to the end of the visible area instead of the start, so it
     * stays at the bottom while the content scrolls.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return StickyLayoutHelper( false)
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: OrderDetailEntity) {
        super.bindData(holder, position, entity)
        with(holder.itemView) {
            // btn3 is shown for every handled status except 2. btn1 appears only for statuses 3
            // and 4, and btn2 only for 1, 2 and 4.
            when (entity.orderStatus) {
                1 -> {
                    findViewById<BLTextView>(R.id.btn1).visibility = View.GONE
                    findViewById<BLTextView>(R.id.btn2).visibility = View.VISIBLE
                    findViewById<BLTextView>(R.id.btn2).text = "取消订单"
                    findViewById<BLTextView>(R.id.btn3).visibility = View.VISIBLE
                    findViewById<BLTextView>(R.id.btn3).text = "立即付款"
                }

                2 -> {
                    findViewById<BLTextView>(R.id.btn1).visibility = View.GONE
                    findViewById<BLTextView>(R.id.btn2).visibility = View.VISIBLE
                    findViewById<BLTextView>(R.id.btn2).text = "申请退款"
                    findViewById<BLTextView>(R.id.btn3).visibility = View.GONE
                }

                3 -> {
                    findViewById<BLTextView>(R.id.btn1).visibility = View.VISIBLE
                    findViewById<BLTextView>(R.id.btn1).text = "查看物流"
                    findViewById<BLTextView>(R.id.btn2).visibility = View.GONE
                    findViewById<BLTextView>(R.id.btn2).text = "申请退款"
                    findViewById<BLTextView>(R.id.btn3).visibility = View.VISIBLE
                    findViewById<BLTextView>(R.id.btn3).text = "确认收货"
                }

                4 -> {
                    findViewById<BLTextView>(R.id.btn1).visibility = View.VISIBLE
                    // Only status 4 reads hasInvoice. The flag picks which of two labels btn1
                    // shows, and the button is visible either way.
                    if (entity.hasInvoice) {
                        findViewById<BLTextView>(R.id.btn1).text = "查看发票"
                    } else {
                        findViewById<BLTextView>(R.id.btn1).text = "申请开票"
                    }
                    findViewById<BLTextView>(R.id.btn2).visibility = View.VISIBLE
                    findViewById<BLTextView>(R.id.btn2).text = "申请退款"
                    findViewById<BLTextView>(R.id.btn3).visibility = View.VISIBLE
                    findViewById<BLTextView>(R.id.btn3).text = "再次购买"
                }
                // Statuses 5, 6 and 7 share one layout with only btn3 visible, carrying the same
                // label btn3 has under status 4.
                5, 6, 7 -> {
                    findViewById<BLTextView>(R.id.btn1).visibility = View.GONE
                    findViewById<BLTextView>(R.id.btn2).visibility = View.GONE
                    findViewById<BLTextView>(R.id.btn3).visibility = View.VISIBLE
                    findViewById<BLTextView>(R.id.btn3).text = "再次购买"
                }
            }

        }
    }
}
