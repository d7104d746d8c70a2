/*
 * Shows a centered, wrap-content progress popup that does not close on an outside touch. Before
 * each show, the message label is hidden when the message property is null or blank, and filled in
 * otherwise. setDialogMessage changes only the label and not the message property, so the next
 * show goes back to the property's value.
 */
package com.raltevex.support.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.raltevex.support.R
import kotlinx.android.synthetic.main.dialog_progress.view.*
import razerdp.basepopup.BasePopupWindow

class ProgressDialog(context: Context, var message: String) : BasePopupWindow(context, -2, -2) {

    init {
        setOutSideDismiss(false)
        popupGravity = Gravity.CENTER
        // Runs before every show, so changing message between shows takes effect on the next one.
        setOnBeforeShowCallback { contentView, _, _ ->
            if (message.isNullOrBlank()) {
                contentView.message.visibility = View.GONE
            } else {
                contentView.message.run {
                    text = this@ProgressDialog.message
                    visibility = View.VISIBLE
                }
            }
            true
        }
    }


    override fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_progress)
    }


    fun setDialogMessage(message: String) {
        contentView.message.run {
            if (message.isNullOrBlank()) {
                visibility = View.GONE
            } else {
                text = message
                visibility = View.VISIBLE
            }
        }
    }

}
