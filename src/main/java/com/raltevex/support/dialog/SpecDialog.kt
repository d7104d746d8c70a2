/*
 * Shows a bottom popup where the user picks a goods spec and a quantity, then passes both to the
 * back callback. All view setup runs in the before-show callback on the layout built by
 * onCreateContentView: it loads the image, fills the spec list and wires the quantity stepper and
 * confirm button. The adapter's lambda calls callback, which fills in price, stock and the
 * selected spec, and stores the spec index as the confirm button's tag. The stepper reads the
 * adapter's checked position, while the quantity dialog and the confirm button read that tag. The
 * popup slides in and out vertically by its own height.
 */
package com.raltevex.support.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.adapter.SpecAdapter
import com.raltevex.support.entity.GoodsDetailEntity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.CornerTransform
import com.raltevex.support.widget.TextSpan
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.noober.background.view.BLConstraintLayout
import com.noober.background.view.BLImageView
import com.noober.background.view.BLTextView
import razerdp.basepopup.BasePopupWindow

/**
 * operateType only chooses the confirm button's label, and back receives the chosen spec index and
 * quantity after the popup is dismissed.
 */
class SpecDialog(
    context: Context,
    val operateType: Int = R.id.buyNowBtn,
    val goodsDetailEntity: GoodsDetailEntity,
    val back: (specIndex: Int, quantity: Int) -> Unit,
) : BasePopupWindow(context, -1, ViewGroup.LayoutParams.WRAP_CONTENT) {

    /**
     * Used as the corner radius for the goods image, converted from 10dp to pixels.
     */
    val imageCornerRadius = DimenUtils.dip2px(context, 10F)

    /**
     * Size passed to TextSpan for the currency symbol in the price.
     */
    private val moneySymbolTextSize = DimenUtils.sp2px(context, 10F).toInt()

    init {
        // Anchors the popup to the bottom of the screen, matching the vertical slide animators
        // below.
        setPopupGravity(Gravity.BOTTOM)
        setOnBeforeShowCallback(object : BasePopupWindow.OnBeforeShowCallback {
            override fun onBeforeShow(view: View, parentView: View, animate: Boolean): Boolean {

                // Loads the first main image, or the default drawable when the list is null or
                // empty, and rounds its corners.
                Glide.with(view)
                    .load(
                        if (goodsDetailEntity.mainImages.isNullOrEmpty())
                            R.drawable.layer_goods_default_image
                        else
                            goodsDetailEntity.mainImages[0]
                    )
                    .transform(CornerTransform(context, imageCornerRadius))
                    .into(view.findViewById<ImageView>(R.id.image))

                // The flexbox settings are applied only if the list already has a
                // FlexboxLayoutManager; otherwise the list keeps its layout manager unchanged.
                view.findViewById<RecyclerView>(R.id.specsList).apply {
                    val flexboxLayoutManager = layoutManager
                    if (flexboxLayoutManager is FlexboxLayoutManager) {
                        flexboxLayoutManager.apply {
                            flexWrap = FlexWrap.WRAP
                            flexDirection = FlexDirection.ROW
                            justifyContent = JustifyContent.FLEX_START
                        }.paddingRight
                    }
                }

                // Each spec index from the adapter goes to callback, which refreshes the price,
                // stock and tag for that spec.
                val specAdapter = SpecAdapter { index -> callback(index) }

                view.findViewById<RecyclerView>(R.id.specsList).adapter = specAdapter

                specAdapter.refresh(goodsDetailEntity.specs)

                if (goodsDetailEntity.specs.size == 1) specAdapter.checkedPosition = 0
                specAdapter.checkedPosition = 0

                // The label depends on whether operateType equals the buyNowBtn id.
                view.findViewById<BLTextView>(R.id.buyNowBtn)
                    .text = if (operateType == R.id.buyNowBtn) "立即购买" else "加入购物车"

                // The quantity starts at its minimum, so decreasing is disabled until the count
                // goes above 1.
                view.findViewById<BLImageView>(R.id.sub).isEnabled = false

                // Touches on the left edge decrease the quantity, touches on the right edge increase it
                view.findViewById<BLConstraintLayout>(R.id.operateContainer).apply {
                    setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(v: View, event: MotionEvent): Boolean {
                            if (event.action == MotionEvent.ACTION_DOWN) {
                                // event.x is relative to the container, so both edge zones are
                                // measured from its width.
                                val containerWidth =
                                    v.findViewById<BLConstraintLayout>(R.id.operateContainer).measuredWidth

                                val goodsDetailEntity = goodsDetailEntity

                                // If the quantity text is not a number, it is read as 1.
                                var selectedQuantity =
                                    view.findViewById<TextView>(R.id.quantity).text.toString()
                                        .toIntOrNull() ?: 1

                                // The left zone spans the minus icon's width plus its start margin
                                // plus 10px. For example, a 60px icon with a 12px margin reacts to
                                // x up to 82.
                                if (event.x <= view.findViewById<BLImageView>(R.id.sub).measuredWidth + 10 + (view.findViewById<BLImageView>(
                                        R.id.sub
                                    ).layoutParams.let { if (it is ViewGroup.MarginLayoutParams) it.marginStart else 0 })
                                ) {
                                    // The quantity never goes below 1.
                                    if (selectedQuantity > 1)
                                        view.findViewById<TextView>(R.id.quantity).text =
                                            (selectedQuantity - 1).toString()
                                } else if (event.x > containerWidth - view.findViewById<ImageView>(R.id.add).measuredWidth - 10 - (view.findViewById<ImageView>(
                                        R.id.add
                                    ).layoutParams.let { if (it is ViewGroup.MarginLayoutParams) it.marginEnd else 0 })
                                ) {
                                    // Stepping up is allowed only while the shown quantity is
                                    // below the parsed stock of the checked spec. Stock text that is not
                                    // a number counts as 0, so every increase is refused.
                                    if (selectedQuantity < (goodsDetailEntity.reserve.getOrNull(specAdapter.checkedPosition)?.toIntOrNull()
                                            ?: 0)
                                    ) {
                                        view.findViewById<TextView>(R.id.quantity).text =
                                            (selectedQuantity + 1).toString()
                                    } else
                                        view.toast("该商品库存不足")
                                }

                                // The quantity is read again after any change, so the minus button
                                // is enabled exactly when the new count is above 1. Touches in the
                                // middle zone only refresh this state.
                                selectedQuantity =
                                    view.findViewById<TextView>(R.id.quantity).text.toString()
                                        .toIntOrNull() ?: 1

                                view.findViewById<BLImageView>(R.id.sub).isEnabled =
                                    selectedQuantity > 1
                            }
                            // Every touch event is consumed, not just ACTION_DOWN.
                            return true
                        }
                    })
                }

                view.findViewById<TextView>(R.id.quantity).singleClick {
                    // The limit is the stock of the spec stored in the confirm button's tag. With
                    // no tag, a non-Int tag or a stock that is not a number, the limit is 0.
                    val quantityInOrder =
                        goodsDetailEntity.reserve.getOrNull(view.findViewById<BLTextView>(R.id.buyNowBtn).tag as? Int ?: -1)
                            ?.toIntOrNull() ?: 0
                    // The count the user enters replaces the displayed quantity.
                    InputGoodsQuantityDialog(context, quantityInOrder) { count ->
                        view.findViewById<TextView>(R.id.quantity).text = count.toString()
                    }.showPopupWindow()
                }

                view.findViewById<BLTextView>(R.id.buyNowBtn)
                    .singleClick {
                        // The tag is set only by callback. Until a spec is chosen, the tag is
                        // null, its string "null" does not parse, and the index becomes -1.
                        val specIndex =
                            view.findViewById<BLTextView>(R.id.buyNowBtn).tag.toString()
                                .toIntOrNull() ?: -1
                        // A negative index means no spec is chosen, so the popup stays open and
                        // shows a toast.
                        if (specIndex >= 0) {
                            // The popup is dismissed before back runs. The quantity is read from
                            // the view that is still held, and an unparsable value falls back to
                            // 1.
                            dismiss()
                            val quantityOfBuy =
                                view.findViewById<TextView>(R.id.quantity).text.toString()
                                    .toIntOrNull() ?: 1
                            back(specIndex, quantityOfBuy)
                        } else {
                            view.toast("请选择商品规格")
                        }
                    }

                // Returning true lets the popup go on to show.
                return true
            }
        })
    }

    override fun onCreateContentView(): View {
        // This layout is the view that onBeforeShow receives, so its ids are the ones looked up
        // there.
        val rootView = createPopupById(R.layout.dialog_spec)

        rootView.findViewById<ImageView>(R.id.closeBtn).singleClick { dismiss() }

        return rootView
    }

    fun callback(index: Int) {
        // When prices are present, the price at index is formatted with a "¥" prefix, and the
        // first "¥" is styled through TextSpan with moneySymbolTextSize.
        contentView.findViewById<TextView>(R.id.currentPrice).text =
            if (goodsDetailEntity.currentPrice.isNullOrEmpty()) "暂无售价" else
                TextSpan("¥${CommonUtil.formatMoney(goodsDetailEntity.currentPrice[index])}").first("¥")
                    .verticalCenter(moneySymbolTextSize)

        contentView.findViewById<TextView>(R.id.reserve).text =
            if (goodsDetailEntity.reserve.isNullOrEmpty()) "暂无库存" else
                "库存${goodsDetailEntity.reserve[index]}件"

        contentView.findViewById<TextView>(R.id.checkedSpec).text =
            "已选:\"${goodsDetailEntity.specs[index]}\""

        // Storing the index here is what enables the confirm button and sets the quantity dialog's
        // stock limit.
        contentView.findViewById<BLTextView>(R.id.buyNowBtn).tag = index
    }

    override fun onCreateShowAnimator(): Animator? {
        // The popup starts translated down by its own height and slides to its rest position in
        // 300ms.
        return ObjectAnimator.ofFloat(
            getDisplayAnimateView(),
            View.TRANSLATION_Y,
            height * 1F,
            0F
        )
            .setDuration(300)
    }

    override fun onCreateDismissAnimator(): Animator? {
        // This mirrors the show animation, sliding from rest down by the popup's height in 300ms.
        return ObjectAnimator.ofFloat(
            getDisplayAnimateView(),
            View.TRANSLATION_Y,
            0F,
            height * 1F
        )
            .setDuration(300)
    }
}
