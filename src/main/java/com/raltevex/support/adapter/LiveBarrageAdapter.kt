/*
 * Renders each barrage as a single line of text, the nickname, a space and then the message, with
 * the nickname in blue.
 */
package com.raltevex.support.adapter

import android.graphics.Color
import android.widget.TextView
import com.raltevex.support.R
import com.raltevex.support.entity.Barrage
import com.raltevex.support.widget.TextSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LiveBarrageAdapter : BaseQuickAdapter<Barrage, BaseViewHolder>(R.layout.item_list_live_barrage) {

    private val nameTxtColor = Color.parseColor("#298DF7")

    override fun convert(holder: BaseViewHolder, entity: Barrage) {
        // The item layout's root view is cast straight to TextView.
        val barrageTextView = holder.itemView as TextView
        barrageTextView.text = TextSpan(entity.nickName + " " + entity.text)
            .first(entity.nickName).textColor(nameTxtColor)

    }
}
