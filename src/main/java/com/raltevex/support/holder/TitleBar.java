/*
 * Wraps the views of a title bar layout, found by id from an activity or from a root view. Callers
 * set the title, left and right text or images, colors and backgrounds through chained setters
 * that return the same instance. Each side has a text view and an image view, and setting one
 * shows it and hides the other. On API 19 and above, the status-bar methods show a status view,
 * color it and set its height to the status bar height.
 */
package com.raltevex.support.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.raltevex.support.R;
import com.raltevex.support.base.BaseActivity;
import com.raltevex.support.util.CommonUtil;
import com.raltevex.support.util.DimenUtils;
import com.raltevex.support.util.ImageUtils;

/**
 * 标题bar
 */
public class TitleBar {
    // 左边文字
    private TextView mTvTitleBarLeft;
    // 右边文字
    private TextView mTvTitleBarRight;
    // 左边图片
    private ImageView mIvTitleBarLeft;
    // 右边图片
    private ImageView mIvTitleBarRight;
    /**
     * A second image on the right, which setRightSecondImage shows without hiding the first right
     * image.
     */
    private ImageView mIvTitleBarRightSecond;
    private TextView mTvTitleBar;
    private View mContentView;
    /**
     * A view sized and colored to sit behind the system status bar.
     */
    private View mStatusView;
    /**
     * A divider that the background setters paint to match the bar.
     */
    private View mDivider;

    /**
     * Looks up every child by id in the activity's content view. A missing id leaves its field
     * null, and if R.id.title is absent the setText call below throws.
     */
    private TitleBar(BaseActivity baseActivity, String title) {
        mIvTitleBarLeft = (ImageView) baseActivity.findViewById(R.id.realLeftImage);
        mTvTitleBarLeft = (TextView) baseActivity.findViewById(R.id.leftText);
        mIvTitleBarRight = (ImageView) baseActivity.findViewById(R.id.realRightImage);
        mTvTitleBarRight = (TextView) baseActivity.findViewById(R.id.rightText);
        mIvTitleBarRightSecond = (ImageView) baseActivity.findViewById(R.id.rightSecondImage);
        mTvTitleBar = (TextView) baseActivity.findViewById(R.id.title);
        mStatusView = baseActivity.findViewById(R.id.statusView);
        mDivider = baseActivity.findViewById(R.id.divider);

        mTvTitleBar.setText(title);

    }

    /**
     * The same lookup, but limited to the given view and its descendants.
     */
    private TitleBar(View view, String title) {
        mIvTitleBarLeft = (ImageView) view.findViewById(R.id.realLeftImage);
        mTvTitleBarLeft = (TextView) view.findViewById(R.id.leftText);
        mIvTitleBarRight = (ImageView) view.findViewById(R.id.realRightImage);
        mTvTitleBarRight = (TextView) view.findViewById(R.id.rightText);
        mIvTitleBarRightSecond = (ImageView) view.findViewById(R.id.rightSecondImage);
        mTvTitleBar = (TextView) view.findViewById(R.id.title);
        mStatusView = view.findViewById(R.id.statusView);
        mDivider = view.findViewById(R.id.divider);

        mTvTitleBar.setText(title);
    }

    /**
     * Makes a new wrapper on each call. Several wrappers over the same views change the same bar,
     * because each one holds only view references.
     */
    public static TitleBar getTitleBar(BaseActivity baseActivity, String title) {
        return new TitleBar(baseActivity, title);
    }

    public static TitleBar getTitleBar(View view, String title) {
        return new TitleBar(view, title);
    }

    /**
     * The instance form only forwards to the static one. The static one repeats the API check, so
     * either can be called on its own.
     */
    public void setStatusColor(View statusView, @ColorInt int roundColor) {
        if (Build.VERSION.SDK_INT >= 19) {
            setStatusColorS(statusView, roundColor);
        }
    }

    public static void setStatusColorS(View statusView, @ColorInt int roundColor) {
        if (Build.VERSION.SDK_INT >= 19) {
            statusView.setVisibility(View.VISIBLE);
            Context context = statusView.getContext();
            // When the context is a BaseActivity with dark status turned off, the fixed
            // statusBarCor color is used and roundColor is ignored. Any other context, or dark
            // status turned on, uses roundColor.
            if (context instanceof BaseActivity && !((BaseActivity) context).getDarkStatusEnable()) {
                statusView.setBackgroundColor(CommonUtil.INSTANCE.getColor(R.color.statusBarCor));
            } else {
                statusView.setBackgroundColor(roundColor);
            }
            // The height is changed on the existing params object rather than through
            // setLayoutParams. The view must already have layout params, or this throws.
            ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
            layoutParams.height = DimenUtils.getStatusBarHeight(statusView.getContext());
        }
    }

    /**
     * Colors this bar's own status view, found by id in the constructor, and returns this for
     * chaining.
     */
    public TitleBar setStatusColor(@ColorInt int roundColor) {
        if (Build.VERSION.SDK_INT >= 19) {
            setStatusColor(mStatusView, roundColor);
        }
        return this;
    }

    public void setStatusColor(View statusView) {
        if (Build.VERSION.SDK_INT >= 19) {
            setStatusColorS(statusView);
        }
    }

    public static void setStatusColorS(View statusView) {
        if (Build.VERSION.SDK_INT >= 19) {
            // Passes 0, a fully transparent ARGB color, unless the BaseActivity branch replaces it
            // with statusBarCor.
            setStatusColorS(statusView, 0);
        }
    }

    public TitleBar setStatusColor() {
        if (Build.VERSION.SDK_INT >= 19) {
            // Uses the default color path on this bar's own status view.
            setStatusColorS(mStatusView);
        }
        return this;
    }

    public TextView getTitleTextView(){
        return mTvTitleBar;
    }

    /**
     * 设置标题bar 标题
     */
    public TitleBar setTitle(String title) {
        mTvTitleBar.setText(title);
        return this;
    }

    /**
     * 设置标题颜色
     */
    public TitleBar setTitleTextColor(@ColorInt int color) {
        mTvTitleBar.setTextColor(color);
        return this;
    }

    /**
     * 设置标题bar左边内容
     */
    public TitleBar setLeftText(String text) {
        // Hides the left image so only the text shows; setLeftImage does the reverse.
        mIvTitleBarLeft.setVisibility(View.GONE);
        mTvTitleBarLeft.setVisibility(View.VISIBLE);
        mTvTitleBarLeft.setText(text);
        return this;
    }

    /**
     * 设置标题bar左边内容
     *
     * @param rightDrawable 文字右侧小图标的id
     * @param dpPadding     小图标和文字的间距
     */
    public TitleBar setLeftText(String text, int rightDrawable, int dpPadding) {
        setLeftText(text);
        // setCompoundDrawables draws nothing until the drawable has bounds, so the bounds are set
        // to its intrinsic size first. The drawable is loaded with the title view's context.
        Drawable rightDrawabe = ImageUtils.getDrawable(mTvTitleBar.getContext(), rightDrawable);
        rightDrawabe.setBounds(0, 0, rightDrawabe.getIntrinsicWidth(), rightDrawabe.getIntrinsicHeight());
        mTvTitleBarLeft.setCompoundDrawables(null, null,
                rightDrawabe, null);
        // dpPadding is converted by DimenUtils.dip2px before it is used as the pixel gap between
        // the text and the icon.
        int padding = DimenUtils.dip2px(mTvTitleBarLeft.getContext(), dpPadding * 1f);
        mTvTitleBarLeft.setCompoundDrawablePadding(padding);
        return this;
    }

    /**
     * 设置标题bar右边内容
     */
    public TitleBar setRightText(String text) {
        mIvTitleBarRight.setVisibility(View.GONE);
        mTvTitleBarRight.setVisibility(View.VISIBLE);
        mTvTitleBarRight.setText(text);
        return this;
    }

    /**
     * 设置标题bar右边内容
     */
    public TitleBar setRightText(String text, @ColorInt int textClr) {
        // Works like setRightText(text) but also sets the text color. The color stays on the view
        // for later setRightText calls.
        mIvTitleBarRight.setVisibility(View.GONE);
        mTvTitleBarRight.setVisibility(View.VISIBLE);
        mTvTitleBarRight.setText(text);
        mTvTitleBarRight.setTextColor(textClr);
        return this;
    }

    /**
     * 设置标题bar左右文字
     */
    public TitleBar setText(String left, String right) {
        // Both sides switch to text, and any images on them are hidden.
        setLeftText(left);
        setRightText(right);
        return this;
    }

    /**
     * 设置标题bar左边图片
     */
    public TitleBar setLeftImage(int resId) {
        // Resources.getDrawable(int) loads without a theme and throws if resId is not a drawable
        // resource.
        mTvTitleBarLeft.setVisibility(View.GONE);
        mIvTitleBarLeft.setVisibility(View.VISIBLE);
        Drawable drawable = mTvTitleBarLeft.getContext().getResources().getDrawable(resId);
        mIvTitleBarLeft.setImageDrawable(drawable);
        return this;
    }

    /**
     * 设置标题bar右边图片
     */
    public TitleBar setRightImage(int resId) {
        // Hides the right text. The second right image is left as it is.
        mTvTitleBarRight.setVisibility(View.GONE);
        mIvTitleBarRight.setVisibility(View.VISIBLE);
        Drawable drawable = mIvTitleBarRight.getContext().getResources().getDrawable(resId);
        mIvTitleBarRight.setImageDrawable(drawable);
        return this;
    }

    /**
     * 设置标题bar右边第二个图片
     */
    public TitleBar setRightSecondImage(int resId) {
        // Hides the right text but leaves the first right image's visibility unchanged, so both
        // right images can show together.
        mTvTitleBarRight.setVisibility(View.GONE);
        mIvTitleBarRightSecond.setVisibility(View.VISIBLE);
        Drawable drawable = mIvTitleBarRight.getContext().getResources().getDrawable(resId);
        mIvTitleBarRightSecond.setImageDrawable(drawable);
        return this;
    }

    /**
     * 设置标题bar左右图片
     */
    public TitleBar setImage(int leftResId, int rightResId) {
        // Both sides switch to images, and their text views are hidden.
        setLeftImage(leftResId);
        setRightImage(rightResId);
        return this;
    }

    /**
     * 获取标题bar根布局
     */
    public View getContentView() {

        // The root is taken as the title text view's grandparent. This relies on the layout
        // placing the title exactly two levels below the bar root, and the cast fails if that
        // ancestor is not a View.
        return (View) mTvTitleBar.getParent().getParent();
    }

    /**
     * 设置标题背景颜色
     */
    public void setTitleBackgroundColor(Integer backgroundColor) {
        // The divider gets the same color, so it blends into the bar. backgroundColor is unboxed,
        // so passing null throws.
        getContentView().setBackgroundColor(backgroundColor);
        mDivider.setBackgroundColor(backgroundColor);
    }

    /**
     * 设置标题背景资源
     */
    public void setTitleBackgroundResource(Integer backgroundResource) {
        // The divider gets the same resource as the bar root. A null Integer throws when it is
        // unboxed.
        getContentView().setBackgroundResource(backgroundResource);
        mDivider.setBackgroundResource(backgroundResource);
    }

    public ImageView getIvTitleBarRight() {
        return mIvTitleBarRight;
    }
}
