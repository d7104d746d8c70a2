/*
 * Sets up the live-stream application form. It uses dark status-bar text and a title bar, and the
 * back button closes the screen with an animation. Three required-field labels get their leading
 * asterisk colored red, and a character counter updates under the reason field.
 */
package com.raltevex.support.ui.live

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.raltevex.support.R
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.widget.TextSpan

/**
 * @Description: 申请直播
 */
@ContentView(R.layout.activity_apply_for_living)
class ApplyForLivingActivity : BaseActivity() {

    override fun initView() {
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(this, "申请直播").setStatusColor()

        findViewById<FrameLayout>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }


        //直播开始时间 label
        findViewById<TextView>(R.id.labelForLivingStartTime)
            .text = TextSpan("* 直播时间").first("*").textColor(Color.RED)


        //联系电话 label
        findViewById<TextView>(R.id.labelForContact)
            .text = TextSpan("* 联系电话").first("*").textColor(Color.RED)


        //申请理由 label
        findViewById<TextView>(R.id.labelForReason)
            .text = TextSpan("* 直播理由").first("*").textColor(Color.RED)

        val reason = findViewById<EditText>(R.id.reason)
        reason.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // The counter reads the field itself, not the p0 argument. For example, 12 characters
            // shows "12/100字". The counter's text only changes on the first edit; before that it
            // shows whatever the layout sets. Here 100 is only part of the displayed text and
            // limits nothing.
            override fun afterTextChanged(p0: Editable?) {
                val input = reason.text
                findViewById<TextView>(R.id.wordCount).text = "${input.length}/100字"
            }
        })


    }
}
