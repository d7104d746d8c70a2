/*
 * A full-width popup takes a quantity that must not exceed maxQuantity. Confirm passes the parsed
 * number to callback and closes the popup. The views and listeners are bound in a before-show
 * callback, so they are rebound on every show. The watcher added on the previous show is kept in
 * quantityWatcher and removed first, so watchers do not pile up. Typing above the cap is rewritten
 * to the cap, and confirm checks the cap again.
 */
package com.raltevex.support.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.raltevex.support.R
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.noober.background.view.BLEditText
import razerdp.basepopup.BasePopupWindow

/**
 * With the default maxQuantity of 0, any positive entry exceeds the cap.
 */
class InputGoodsQuantityDialog(
    context: Context,
    private val maxQuantity: Int = 0,
    private val callback: (Int) -> Unit
) :
    BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    private var quantityWatcher: TextWatcher? = null

    override fun onCreateContentView(): View {
        val createPopupById = createPopupById(R.layout.dialog_input_goods_quantity)
        setOnBeforeShowCallback { contentView, _, _ ->
            val text = contentView.findViewById<TextView>(R.id.maxQuantity)
            text.text = "本商品库存:${maxQuantity}"
            contentView.findViewById<TextView>(R.id.confirmBtn)
                .singleClick {
                    // Empty or non-numeric text, such as "" or "-", becomes 0. That value passes
                    // the cap check, so callback can receive 0.
                    val quantity =
                        contentView.findViewById<BLEditText>(R.id.quantity).text.toString().toIntOrNull()
                            ?: 0
                    // For example, with a maximum of 5 and an entry of 7, a toast is shown, the
                    // popup stays open and callback is not invoked.
                    if (quantity > maxQuantity) {
                        toast("库存不足")
                        return@singleClick
                    }
                    callback.invoke(quantity)
                    dismiss()
                }
            contentView.findViewById<TextView>(R.id.cancelBtn)
                .singleClick {
                    dismiss()
                }
            val quantityView = contentView.findViewById<BLEditText>(R.id.quantity)
            // Removing the previous show's watcher prevents several watchers from clamping the
            // same field.
            quantityWatcher?.let { quantityView.removeTextChangedListener(it) }
            quantityView
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        val s = p0?.toString()
                        // A blank field returns early, so clearing the input is left as it is
                        // rather than being replaced.
                        if (s.isNullOrBlank()) {
                            return
                        }

                        val quantity = s?.toIntOrNull() ?: 0
                        // For example, with a maximum of 20, typing "25" becomes "20" and the
                        // cursor is placed after its 2 characters. setText runs this method again
                        // with "20", which is not above the cap, so it stops there.
                        if (quantity > maxQuantity) {
                            contentView.findViewById<BLEditText>(R.id.quantity)
                                .setText(maxQuantity.toString())
                            contentView.findViewById<BLEditText>(R.id.quantity)
                                .setSelection(maxQuantity.toString().length)
                        }
                    }

                    override fun afterTextChanged(p0: Editable?) {

                    }
                }.also { quantityWatcher = it })
            true
        }
        return createPopupById
    }


}
