/*
 * Renders love rank rows in two layouts: a title row with an image and a content row with a name
 * and an amount. The delegate registered in init picks the type for each position, and convert
 * applies the same drawableRes test, so the two checks must stay in step.
 */
package com.raltevex.support.adapter

import android.widget.ImageView
import android.widget.TextView
import com.raltevex.support.R
import com.raltevex.support.entity.LovingCareHonorRankEntity
import com.raltevex.support.ext.isNull
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LovingCareHonorRankInnerAdapter : BaseDelegateMultiAdapter<LovingCareHonorRankEntity, BaseViewHolder>() {

    private var LAYOUT_ITEM_TITTLE = 0

    private val LAYOUT_ITEM_CONTENT = 1

    init {
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<LovingCareHonorRankEntity>() {
            override fun getItemType(data: List<LovingCareHonorRankEntity>, position: Int): Int {
                val entity = data[position]
                // A drawableRes that passes isNull as false and is not 0 marks a title row, such
                // as the entry put in front by LovingCareHonorRankAdapter; anything else is
                // content.
                return if (!entity.drawableRes.isNull() && entity.drawableRes != 0)
                    LAYOUT_ITEM_TITTLE
                else
                    LAYOUT_ITEM_CONTENT
            }
        })
        getMultiTypeDelegate()?.addItemType(
            LAYOUT_ITEM_TITTLE,
            R.layout.item_list_loving_care_honor_rank_title
        )?.addItemType(
            LAYOUT_ITEM_CONTENT,
            R.layout.item_list_loving_care_honor_rank_content
        )
    }

    override fun convert(holder: BaseViewHolder, entity: LovingCareHonorRankEntity) {

        holder.itemView.apply {
            if (!entity.drawableRes.isNull() && entity.drawableRes != 0)
                findViewById<ImageView>(R.id.image).setImageResource(entity.drawableRes)
            else {
                findViewById<TextView>(R.id.key).text = entity.name
                // The amount gets a 元 suffix, so an amount of 100 shows as "100元".
                findViewById<TextView>(R.id.value).text = "${entity.amount}元"
            }
        }
    }
}
