/*
 * Binds one store's part of an order, with a nested list of its goods and action buttons shown by
 * status. Child clicks go through onAction, which turns the goods list into the arguments of each
 * action. These are order ids for the callbacks and the delivery screen, an invoice id or an
 * apply-invoice request, or cart entities for buying again. A plain row tap opens the order detail
 * by parentOrderNo and storeId.
 */
package com.raltevex.support.adapter

import android.content.Intent
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raltevex.support.R
import com.raltevex.support.entity.CartGoodsEntity
import com.raltevex.support.entity.OrderEntity
import com.raltevex.support.ui.mine.ApplyInvoiceActivity
import com.raltevex.support.ui.mine.DeliveryInfoListActivity
import com.raltevex.support.ui.mine.InvoiceDetailActivity
import com.raltevex.support.ui.mine.OrderDetailActivity
import com.raltevex.support.ui.mine.OrderFragment
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.PageHelper
import java.io.Serializable

/**
 * The orders of one store on the order list, with the actions of their status. Confirming receipt,
 * cancelling a refund and buying again are handed to the list screen; the other actions open their
 * screens, applying for an invoice for a result to the list's fragment.
 */
class OrderGoodsGroupAdapter(
    private val confirmReceive: (Array<String?>) -> Unit,
    private val cancelDrawback: (Array<String?>) -> Unit,
    private val buyOnceMore: (ArrayList<CartGoodsEntity?>?) -> Unit
) : BaseQuickAdapter<OrderEntity, BaseViewHolder>(R.layout.item_list_order_goods_group), LoadMoreModule {

    val pageHelper: PageHelper<OrderEntity> = PageHelper.getInstance()

    init {
        // Every button listed here reaches onAction; a button missing from this list gets no
        // click.
        addChildClickViewIds(R.id.cancelDrawbackBtn, R.id.lookPostBtn, R.id.invoiceBtn, R.id.confirmReceiveBtn, R.id.buyOnceMoreBtn)
        setOnItemChildClickListener { _, view, position -> onAction(view, data[position]) }
        setOnItemClickListener { _, view, position ->
            val entity = data[position]
            view.context.startActivity(Intent(view.context, OrderDetailActivity::class.java).apply {
                putExtra("parentOrderNo", entity.parentOrderNo)
                putExtra("storeId", entity.storeId)
            })
        }
    }

    override fun convert(holder: BaseViewHolder, item: OrderEntity) {
        // statusText also sets status to the lowest status of the goods.
        holder.setText(R.id.statusTxt, item.statusText)
        holder.setText(R.id.storeName, item.storeName)
        // Quantities are summed over the goods, e.g. 2 and 3 pieces give 共5件商品; the total is the
        // entity's own totalAmount.
        holder.setText(R.id.totalAmount, "共${item.orderGoodsList.sumOf { it.quantity }}件商品 合计：¥${CommonUtil.formatMoney(item.totalAmount)}")
        val inner = holder.getView<RecyclerView>(R.id.innerRecyclerView)
        // The nested adapter is reused on recycled rows and refreshed with this order's goods.
        val goodsAdapter = inner.adapter as? OrderGoodsAdapter ?: OrderGoodsAdapter(context).also { inner.adapter = it }
        goodsAdapter.refresh(item.orderGoodsList)
        // Read only after statusText above, so that order must stay.
        val status = item.status
        // The cancel button follows the goods, not the order: one goods item at status 5 is
        // enough.
        holder.getView<View>(R.id.cancelDrawbackBtn).isVisible = item.orderGoodsList.any { it.status == 5 }
        holder.getView<View>(R.id.lookPostBtn).isVisible = status == 3
        holder.getView<View>(R.id.confirmReceiveBtn).isVisible = status == 3
        // Status 3 offers tracking and receipt, 4 offers invoicing, and 4 through 7 offer buying
        // again.
        holder.getView<View>(R.id.invoiceBtn).isVisible = status == 4
        holder.setText(R.id.invoiceBtn, if (item.hasInvoice()) "查看发票" else "申请开票")
        holder.getView<View>(R.id.buyOnceMoreBtn).isVisible = status in 4..7
    }

    /**
     * Each branch builds its arguments from the same goods list, so the ids keep the list's order.
     */
    private fun onAction(view: View, entity: OrderEntity) {
        val goodsList = entity.orderGoodsList
        when (view.id) {
            // Only goods in refund are cancelled, e.g. statuses [5, 6] send just the first order
            // id; confirming receipt sends every id.
            R.id.cancelDrawbackBtn -> cancelDrawback(goodsList.filter { it.status == 5 }.map { it.orderId }.toTypedArray())
            R.id.confirmReceiveBtn -> confirmReceive(goodsList.map { it.orderId }.toTypedArray())
            R.id.lookPostBtn -> view.context.startActivity(Intent(view.context, DeliveryInfoListActivity::class.java).apply {
                putExtra("orderIdList", ArrayList(goodsList.map { it.orderId }) as Serializable)
            })
            // findFragment in the else branch throws IllegalStateException when the list is not
            // inside a fragment, so this adapter needs a fragment host.
            R.id.invoiceBtn -> {
                // The first goods item with a non-zero invoice number decides, and its number
                // becomes the invoiceId string, e.g. 12 gives "12".
                val invoiced = goodsList.firstOrNull { it.invoice != 0 }
                if (invoiced != null) {
                    view.context.startActivity(Intent(view.context, InvoiceDetailActivity::class.java).apply {
                        putExtra("invoiceId", invoiced.invoice.toString())
                    })
                } else {
                    // Started from the list's fragment, whose onActivityResult reloads the list.
                    FragmentManager.findFragment<Fragment>(view).startActivityForResult(
                        Intent(view.context, ApplyInvoiceActivity::class.java).apply {
                            putExtra("orderIdList", ArrayList(goodsList.map { it.orderId }) as Serializable)
                            putExtra("totalAmount", CommonUtil.formatMoney(entity.totalAmount))
                            putExtra("goodsImage", goodsList.firstOrNull()?.goodsImage ?: "")
                            putExtra("parentOrderNo", entity.parentOrderNo)
                        }, OrderFragment.request_apply_invoice
                    )
                }
            }
            // Each goods item becomes a cart entity keeping its order id, price, specs and post
            // fee, with the store taken from the order.
            R.id.buyOnceMoreBtn -> buyOnceMore(ArrayList(goodsList.map { goods ->
                CartGoodsEntity(
                    goodsOrderId = goods.orderId, goodsId = goods.goodsId, goodsName = goods.goodsName,
                    quantityOfOrder = goods.quantity, storeName = entity.storeName, storeId = entity.storeId,
                    goodsImage = goods.goodsImage, currentPrice = goods.currentPrice, specs = goods.specs, postFee = goods.postFee
                )
            }))
        }
    }
}
