/*
 * Builds a horizontally scrolling strip of text tabs, one per string passed to setupWithViewPager,
 * with a custom bar view drawn beneath them inside a FrameLayout. Tab views are only added once a
 * measure pass has produced a positive width; layoutTab then simulates a click on the selected tab
 * to style it and place the bar. A click animates the bar with a ValueAnimator and, when it ends,
 * moves the bound ViewPager and restyles the tabs; a drag on the pager instead stretches the bar
 * directly from onPageScrolled. The operateType flag is shared by both paths so that pager
 * callbacks caused by a click are ignored until the selection is applied or the pager goes idle.
 * All bar and scroll positions are computed by summing tab widths rather than by reading laid-out
 * view positions.
 */
package com.raltevex.support.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.raltevex.support.R;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Scrollable tabs wrap their text with tabMargin on each side; fixed tabs split the view width
     * equally and the margin is zeroed. These integers are compared with the itemMode attribute
     * value.
     */
    private static final int MODE_SCROLLABLE = 1;
    private static final int MODE_FIXED = 2;

    private final String TAG = getClass().getSimpleName();

    private final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    private final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Becomes true once onMeasure sees a positive width; layoutTab adds no tab views until then.
     */
    private boolean measured;
    /**
     * Largest width seen in onMeasure, overwritten with the real bounds in onLayout; used for
     * fixed tab widths and for centering the selected tab.
     */
    private int measureWidth;
    private FrameLayout container;
    private LinearLayout contentView;
    private Tab selectedTab;
    private int selectedPosition;
    /**
     * List order is page order: the tab at index i is sent to the ViewPager as page i.
     */
    private List<Tab> tabList;
    private int tabMode;
    private int tabMargin;
    private int textSize;
    private int selectedTextSize;
    private int textColor;
    private int selectedTextColor;

    private int indicatorGravity;
    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorColor;
    private int indicatorStartColor;
    private int indicatorEndColor;
    private int indicatorMarginBottom;
    private Paint.Cap indicatorPaintCap;

    /**
     * Offset handled on the previous onPageScrolled call, stored after clamping, used to tell
     * which way a drag toward a lower page is moving.
     */
    private float previousPositionOffset;

    private final int OPERATE_SCROLL = 1, OPERATE_CLICK = 2,
            OPERATE_UNUSED = 0;
    /**
     * Holds OPERATE_CLICK while a click is pushing the pager, OPERATE_SCROLL during a drag, and
     * OPERATE_UNUSED otherwise.
     */
    private int operateType;
    private ViewPager mViewPager;
    private SlidingIndicator slidingIndicator;
    private ValueAnimator indicatorValueAnimator;

    /**
     * 指示器位置 TOP，CENTER，BOTTOM
     * *_LEFT 时指示器从文字左边开始
     */
    public @interface SlidingIndicatorGravity {
        /**
         * Values from 4 up are the *_LEFT variants, and getIndicatorStartX tests indicatorGravity
         * >= TOP_LEFT, so this numbering order must be kept.
         */
        int TOP = 1;
        int CENTER = 2;
        int BOTTOM = 3;//默认的
        int TOP_LEFT = 4;
        int CENTER_LEFT = 5;
        int BOTTOM_LEFT = 6;
    }

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);//背景填充所有
        // Defaults are assigned before the attributes are read, so any attribute set in XML
        // overrides them.
        tabList = new ArrayList<>(10);
        tabMode = MODE_SCROLLABLE;
        tabMargin = dpToPx(30);
        textSize = spToPx(14);
        selectedTextSize = spToPx(15);
        textColor = 0xff888888;
        selectedTextColor = 0xffff0000;
        indicatorGravity = SlidingIndicatorGravity.BOTTOM;
        indicatorWidth = 0;
        indicatorHeight = dpToPx(2);//默认设置
        indicatorColor = 0xffff0000;

        indicatorMarginBottom = 0;
        indicatorStartColor = indicatorEndColor = 0;//默认不采用线性渐变

        indicatorPaintCap = Paint.Cap.ROUND;//默认两头圆
        /* initAttributeSet最后设置 */
        initAttributeSet(context, attrs);
        // initView copies height, color, cap, gravity, bottom margin and gradient colors into the
        // indicator once, so it must run after initAttributeSet, and later changes to those fields
        // do not reach the indicator.
        initView(context);
    }

    private void initAttributeSet(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabLayout);
        int attrIndexCount = typedArray.getIndexCount();
        // Loops only over attributes actually present in XML, so absent ones keep the defaults set
        // in the constructor.
        for (int i = 0; i < attrIndexCount; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.TabLayout_android_textColor:
                    textColor = typedArray.getColor(attr, textColor);
                    break;
                case R.styleable.TabLayout_android_textSize:
                    textSize = typedArray.getDimensionPixelOffset(attr, textSize);
                    break;
                case R.styleable.TabLayout_itemMargin:
                    tabMargin = typedArray.getDimensionPixelOffset(attr, tabMargin);
                    break;
                case R.styleable.TabLayout_itemMode:
                    tabMode = typedArray.getInteger(attr, MODE_FIXED);
                    break;
                case R.styleable.TabLayout_itemSelectedTextSize:
                    selectedTextSize = typedArray.getDimensionPixelOffset(attr, selectedTextSize);
                    break;
                case R.styleable.TabLayout_itemSelectedTextColor:
                    selectedTextColor = typedArray.getColor(attr, selectedTextColor);
                    break;
                case R.styleable.TabLayout_indicatorWidth:
                    indicatorWidth = typedArray.getDimensionPixelOffset(attr, indicatorWidth);
                    break;
                case R.styleable.TabLayout_indicatorHeight:
                    indicatorHeight = typedArray.getDimensionPixelOffset(attr, indicatorHeight);
                    break;
                case R.styleable.TabLayout_indicatorColor:
                    indicatorColor = typedArray.getColor(attr, indicatorColor);
                    break;
                case R.styleable.TabLayout_indicatorStartColor:
                    // A zero start or end color leaves the gradient off, because initView and the
                    // indicator both require both colors to be non-zero.
                    indicatorStartColor = typedArray.getColor(attr, 0);
                    break;
                case R.styleable.TabLayout_indicatorEndColor:
                    indicatorEndColor = typedArray.getColor(attr, 0);
                    break;
                case R.styleable.TabLayout_indicatorMarginBottom:
                    indicatorMarginBottom = typedArray.getDimensionPixelOffset(attr, 0);
                    break;
                case R.styleable.TabLayout_indicatorGravity:
                    indicatorGravity = typedArray.getInt(attr, indicatorGravity);
                    break;
                case R.styleable.TabLayout_indicatorPaintCap:
                    // An attribute value of 1 gives a round cap; any other value gives a square
                    // one.
                    if (typedArray.getInt(attr, 0) == 1) {
                        indicatorPaintCap = Paint.Cap.ROUND;
                    } else {
                        indicatorPaintCap = Paint.Cap.SQUARE;
                    }
                    break;
            }
        }
        typedArray.recycle();
    }

    /* 布局结构
     *  TabLayout扩展HorizontalScrollView
     *      |--->container FrameLayout
     *                  |--->slidingIndicator滑动指示器
     *                  |--->contentView 容器
     * */
    private void initView(Context context) {
        container = new FrameLayout(context);
        // WRAP_CONTENT lets the container grow wider than this view so it can scroll; fixed mode
        // switches it to MATCH_PARENT in layoutTab.
        container.setLayoutParams(new FrameLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT));
        addView(container);
        //创建滑动指示器设置它的属性
        slidingIndicator = new SlidingIndicator(context);
        slidingIndicator.setIndicatorHeight(indicatorHeight);
        slidingIndicator.setIndicatorColor(indicatorColor);
        slidingIndicator.setIndicatorPaintCap(indicatorPaintCap);

        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // TOP and CENTER zero the bottom margin, BOTTOM keeps the configured one, and an unknown
        // value leaves the layout gravity unset.
        switch (indicatorGravity) {
            case SlidingIndicatorGravity.TOP:
            case SlidingIndicatorGravity.TOP_LEFT:
                indicatorParams.gravity = Gravity.TOP;
                indicatorMarginBottom = 0;
                break;
            case SlidingIndicatorGravity.CENTER:
            case SlidingIndicatorGravity.CENTER_LEFT:
                indicatorParams.gravity = Gravity.CENTER;
                indicatorMarginBottom = 0;
                break;
            case SlidingIndicatorGravity.BOTTOM:
            case SlidingIndicatorGravity.BOTTOM_LEFT:
                indicatorParams.gravity = Gravity.BOTTOM;
                break;
        }
        if (indicatorStartColor != 0 && indicatorEndColor != 0) {
            slidingIndicator.setIndicatorColor(indicatorStartColor, indicatorEndColor);
        }
        slidingIndicator.setIndicatorBottomMargin(indicatorMarginBottom);
        slidingIndicator.setLayoutParams(indicatorParams);
        // Added before contentView, so the FrameLayout draws the bar under the tab text.
        container.addView(slidingIndicator);

        contentView = new LinearLayout(context);
        contentView.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        contentView.setClickable(true);
        container.addView(contentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Taking the maximum keeps a width from an earlier pass if a later pass reports zero.
        measureWidth = Math.max(getMeasuredWidth(), measureWidth);
        if (measureWidth > 0) {
            measured = true;
            // Runs on every measure, but layoutTab adds views only while the first tab has no
            // parent, so tabs are added once.
            layoutTab();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Replaces the remembered width with the actual laid-out width, which may be smaller than
        // the value kept in onMeasure.
        measureWidth = getRight() - getLeft();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Pager callbacks during a click are skipped because the click animation already moves the
        // bar. position is the page at the left edge and positionOffset runs from 0 to 1 toward
        // position + 1.
        if (operateType != OPERATE_CLICK) {
            operateType = OPERATE_SCROLL;
            int tabStartX = getTabStartX(position);

            int screenCenter = measureWidth / 2;
            Tab tab = tabList.get(position);
            float tabWidth = getTabWidth(tab);
            float indicatorStartX, indicatorStopX;
            float previousDistance;
            // The selected tab is to the right of position, so the drag is heading toward a lower
            // page or coming back to the selected one.
            if (selectedPosition > position) {
                previousDistance = getIndicatorStartX(selectedPosition) - getIndicatorStartX(position);
                //向左滑动
                if (previousPositionOffset >= positionOffset) {
                    if (positionOffset <= 0.5) {
                        positionOffset = 0.5f;
                    }
                    indicatorStartX = getIndicatorStartX(selectedPosition) - 2 * previousDistance * (1 - positionOffset);
                    indicatorStopX = getIndicatorStartX(selectedPosition) + indicatorWidth;
                    slidingIndicator.updateView(indicatorStartX, indicatorStopX);
                } else {
                    // Offset rising means returning: the left end moves from position's start back
                    // toward the selected one, reaching it at offset 1.
                    indicatorStartX = getIndicatorStartX(position) + previousDistance * positionOffset;
                    indicatorStopX = getIndicatorStartX(selectedPosition) + indicatorWidth;
                    slidingIndicator.updateView(indicatorStartX, indicatorStopX);
                }
            } else {
                //向右滑动
                if (positionOffset > 0.5) {
                    positionOffset = 0.5f;
                }
                if (position == selectedPosition && positionOffset == 0) {
                    //停在选中位置
                    indicatorStartX = getIndicatorStartX(selectedPosition);
                    indicatorStopX = indicatorWidth + indicatorStartX;
                    slidingIndicator.updateView(indicatorStartX, indicatorStopX);
                } else {
                    indicatorStartX = getIndicatorStartX(position);
                    // The distance is doubled to match that cap. With starts 100 and 250 and width
                    // 40, offset 0.25 gives a right end of 40 + 100 + 300 * 0.25 = 215.
                    previousDistance = (getIndicatorStartX(position + 1) - indicatorStartX) * 2.0f;
                    indicatorStopX = indicatorWidth + indicatorStartX + previousDistance * positionOffset;
                    slidingIndicator.updateView(indicatorStartX, indicatorStopX);
                }
            }
            previousPositionOffset = positionOffset;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Styling is skipped in the click state because the click animation's end handler calls
        // setCurrentItem itself.
        if (operateType == OPERATE_SCROLL) {
            setCurrentItem(position);
        } else if (operateType == OPERATE_UNUSED) {
            setCurrentItem(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Idle ends both a drag and a click cycle, so the tab is centered and the flag cleared
        // here.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            selectedTabScrollToCenter();
            operateType = OPERATE_UNUSED;
        }
    }

    /**
     * Restyles every tab so that only the selected one uses the selected color, fake bold and the
     * selected pixel size; it does not move the bar.
     */
    private void setCurrentItem(int position) {
        //遍历改变当前位置
        for (int i = 0; i < tabList.size(); i++) {
            if (i == position) {
                selectedTab = tabList.get(i);//当前选中的Tab
                selectedPosition = i;
                selectedTab.setTextColor(selectedTextColor);
                selectedTab.getPaint().setFakeBoldText(true);
                selectedTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            } else {
                tabList.get(i).setTextColor(textColor);
                tabList.get(i).getPaint().setFakeBoldText(false);
                tabList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
        // Clears the click state after the selection is applied, so later pager callbacks are
        // handled again.
        operateType = OPERATE_UNUSED;
    }

    private void selectedTabScrollToCenter() {
        int tabStartX = getTabStartX(selectedPosition);
        // Scroll target is the tab start minus half the view plus half the tab. A tab at 600 and
        // 100 wide in a 400 wide view gives 450.
        smoothScrollTo((int) (tabStartX - measureWidth / 2 + getTabWidth(tabList.get(selectedPosition)) / 2f), 0);
    }

    /**
     * Tab 被点击
     */
    @Override
    public void onClick(View v) {
        // Re-clicking the selected tab does nothing. During first layout selectedTab is still
        // null, so layoutTab's simulated click gets past this check.
        if (selectedTab == v) {
            return;
        }
        int clickViewIndex = tabList.indexOf(v);
        //遍历改变点击颜色
        for (int i = 0; i < tabList.size(); i++) {
            Tab tab = tabList.get(i);
            if (v == tab) {
                tab.setTextColor(selectedTextColor);
                tab.getPaint().setFakeBoldText(true);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            } else {
                tab.setTextColor(textColor);
                tab.getPaint().setFakeBoldText(false);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
        int startX, stopX;
        // Reached only when tab 0 is clicked while selectedTab is not yet tab 0, as after
        // layoutTab or removeTabs: the bar is placed without animation.
        if (selectedPosition == 0 && clickViewIndex == 0) {
            //点的0
            selectedTab = (Tab) v;
            selectedPosition = 0;
            startX = getIndicatorStartX(0);
            stopX = startX + indicatorWidth;
            //更新界面
            slidingIndicator.updateView(startX, stopX);
            //平滑滚动到视图中间
            selectedTabScrollToCenter();
            return;
        }
        float previousDistance = Math.abs(selectedPosition - clickViewIndex);

        startX = getIndicatorStartX(selectedPosition);
        stopX = getIndicatorStartX(clickViewIndex);
        //指示器移动动画
        if (indicatorValueAnimator != null && indicatorValueAnimator.isRunning()) {
            startX = ((Float) indicatorValueAnimator.getAnimatedValue()).intValue();
            indicatorValueAnimator.removeAllListeners();
            indicatorValueAnimator.cancel();
        }
        indicatorValueAnimator = ValueAnimator.ofFloat(startX, stopX);
        // 350 ms per tab crossed, capped at 700: one tab takes 350 ms, and three tabs would take
        // 1050 ms but are capped at 700. selectedPosition still holds the previous tab here.
        int duration = 350 * Math.abs(selectedPosition - clickViewIndex);
        indicatorValueAnimator.setDuration(duration > 700 ? 700 : duration);
        indicatorValueAnimator.setInterpolator(new DecelerateInterpolator(2));
        indicatorValueAnimator.addUpdateListener(animation -> {
            float animatedValue = (Float) animation.getAnimatedValue();
            // The bar keeps its fixed width, and only its left edge is animated.
            slidingIndicator.updateView(animatedValue, animatedValue + indicatorWidth);
        });
        indicatorValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //点击操作
                if (mViewPager != null) {
                    // Set before moving the pager so the scroll and selection callbacks it fires
                    // right away are ignored; setCurrentItem below then clears the flag.
                    operateType = OPERATE_CLICK;
                    mViewPager.setCurrentItem(clickViewIndex, false);
                }
                //切换之前的字体颜色
                setCurrentItem(clickViewIndex);
                //滚动到中间
                selectedTabScrollToCenter();
            }
        });
        indicatorValueAnimator.start();
    }

    /**
     * 通过Index得到指示器的开始X坐标
     */
    private int getIndicatorStartX(int selectedPosition) {
        if (selectedPosition < 0 || selectedPosition >= tabList.size()) {
            return 0;
        }
        float tabStartX = getTabStartX(selectedPosition);
        Tab tab = tabList.get(selectedPosition);
        float tabWidth = getTabWidth(tab);
        float measureTextWidth = tab.measure();

        float whichGravtiyIndicatorMarginLeft;
        // Centered gravities subtract half the bar width, while *_LEFT ones subtract half the text
        // width so the bar begins at the text's left edge. For a tab at 200 that is 120 wide, with
        // text 60 wide and a bar 20 wide, centered gives 250 and left gives 230.
        if (indicatorGravity >= SlidingIndicatorGravity.TOP_LEFT) {
            whichGravtiyIndicatorMarginLeft = measureTextWidth / 2;
        } else {
            whichGravtiyIndicatorMarginLeft = indicatorWidth / 2;
        }
        //tab中点减去指示器的一半
        return (int) (tabStartX + tabWidth / 2.0f - whichGravtiyIndicatorMarginLeft);
    }


    /**
     * 通过Index得到Tab开始的坐标
     */
    private int getTabStartX(int tabIndex) {
        if (tabIndex < 0 || tabIndex >= tabList.size()) {
            return 0;
        }
        int tabStartX = 0;
        // Adds up the widths of all earlier tabs, each cut to an int, so the cost grows with the
        // index.
        for (int i = 0; i < tabIndex; i++) {
            tabStartX += (int) (getTabWidth(tabList.get(i)));//累加长度
        }
        return tabStartX;//index的tab的开始位置X
    }

    /**
     * 获得当前Tab的长度
     */
    private float getTabWidth(Tab tab) {
        // Fixed mode divides in integers, so 1080 across 4 tabs gives 270.
        if (tabMode == MODE_FIXED) {
            return measureWidth / tabList.size();
        }
        // A scrollable tab with 56 px of text and a 30 px margin is 116 wide. The text width
        // depends on the tab's current size, so a selected tab, being larger, moves every later
        // position.
        return tab.measure() + 2 * tabMargin;//tab宽度为文字长加2个margin
    }

    /**
     * The measured state and the ViewPager binding are kept, so a following setupWithViewPager
     * lays the new tabs out at once.
     */
    public void removeTabs() {
        tabList.clear();
        selectedTab = null;
        selectedPosition = 0;
        contentView.removeAllViews();
    }


    /**
     * Uses performClick so a programmatic selection takes the same animated path as a touch;
     * out-of-range or already-selected indexes are ignored.
     */
    public void select(int position) {
        if (position >= 0 && position < tabList.size()) {
            Tab tab = tabList.get(position);
            if (tab != selectedTab) {
                tab.performClick();
            }
        }
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }


    public void setupWithViewPager(String[] resourceStr, ViewPager viewPager) {
        // A null or empty array does nothing, not even binding the pager. A null pager keeps any
        // earlier binding.
        if (resourceStr != null && resourceStr.length != 0) {
            if (viewPager != null) {
                //保存ViewPager和添加监听--->绑定
                if (mViewPager != null) {
                    mViewPager.removeOnPageChangeListener(this);
                }
                mViewPager = viewPager;
                //添加滚动监听来添加滚动效果
                mViewPager.addOnPageChangeListener(this);
            }
            // Tabs are appended to the list. layoutTab adds views only while the first tab has no
            // parent, so removeTabs has to run before adding tabs to a strip that is already laid
            // out.
            for (String s : resourceStr) {
                Tab tab = new Tab(getContext());
                tab.setText(s);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setTextColor(textColor);
                tab.setOnClickListener(this);
                tabList.add(tab);
            }
            layoutTab();
        }
    }


    private void layoutTab() {
        // Requires a measured width, at least one tab, and tabs not yet attached.
        if (measured && !tabList.isEmpty() && tabList.get(0).getParent() == null) {
            LinearLayout.LayoutParams tabParam = null;
            if (tabMode == MODE_SCROLLABLE) {
                //可滚动
                tabParam = new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
                tabParam.setMargins(tabMargin, 0, tabMargin, 0);
            } else {
                // Fixed mode stretches the container to the view width and gives every tab weight
                // 1 over a zero base width, so they share the space equally.
                tabMargin = 0;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
                layoutParams.width = MATCH_PARENT;
                container.setLayoutParams(layoutParams);
                tabParam = new LinearLayout.LayoutParams(0, MATCH_PARENT, 1);
            }
            for (Tab tab : tabList) {
                tab.setLayoutParams(tabParam);
                tab.setGravity(Gravity.CENTER);
                contentView.addView(tab);
            }
            //布局完成处理第一次(刚开始第一个点击状态)
            onClick(tabList.get(selectedPosition));
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            // Removing first keeps the listener from being registered twice after a detach and
            // reattach.
            mViewPager.removeOnPageChangeListener(this);
            mViewPager.addOnPageChangeListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (indicatorValueAnimator != null && indicatorValueAnimator.isRunning()) {
            // cancel runs before the listeners are removed, so the end handler still applies the
            // pending click selection.
            indicatorValueAnimator.cancel();
            indicatorValueAnimator.removeAllListeners();
            indicatorValueAnimator = null;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
    }

    //====================内部类=====================

    private static class Tab extends AppCompatTextView {
        public Tab(Context context) {
            super(context);
        }

        public Tab(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public Tab(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * Text width in pixels at the paint's current size and boldness, not the view's laid-out
         * width.
         */
        public float measure() {
            return getPaint().measureText(getText().toString());
        }
    }

    private static class SlidingIndicator extends View {

        protected String mTAG = getClass().getSimpleName();
        /**
         * These defaults are overwritten by TabLayout.initView, except the stroke width, which is
         * set once in the constructor.
         */
        private int indicatorBottomMargin = 1;
        private int indicatorHeight = 5;
        private int indicatorColor = 0xFFff0000;
        private int indicatorStartColor = 0;//线性渐变开始颜色
        private int indicatorEndColor = 0;//线性渐变结束颜色
        /*圆头*/
        private Paint.Cap indicatorPaintCap = Paint.Cap.ROUND;

        private float startX, stopX;
        private RectF rectF;
        private Paint paint;

        public SlidingIndicator(Context context) {
            this(context, null);
        }

        public SlidingIndicator(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SlidingIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            rectF = new RectF(startX, 0, stopX, 0);
            paint = new Paint();
            paint.setAntiAlias(true);//消除锯齿
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(indicatorColor);
            paint.setStrokeWidth(indicatorHeight);
        }

        public void setIndicatorHeight(int indicatorHeight) {
            if (indicatorHeight < 0) return;
            this.indicatorHeight = indicatorHeight;
            invalidate();//重绘
        }

        public void setIndicatorBottomMargin(int indicatorBottomMargin) {
            if (indicatorBottomMargin < 0) return;
            this.indicatorBottomMargin = indicatorBottomMargin;
            invalidate();
        }

        public void setIndicatorColor(int indicatorColor) {
            this.indicatorColor = indicatorColor;
            paint.setColor(this.indicatorColor);//绘制
            invalidate();
        }

        /**
         * Only stores the colors; the shader is built on the next measure, once the width is
         * known.
         */
        public void setIndicatorColor(int indicatorStartColor, int indicatorEndColor) {
            this.indicatorStartColor = indicatorStartColor;
            this.indicatorEndColor = indicatorEndColor;
            invalidate();
        }

        public void setIndicatorPaintCap(Paint.Cap cap) {
            this.indicatorPaintCap = cap;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // Height is forced to the bar height plus the bottom margin, keeping the parent's
            // mode; the width comes from the parent.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(indicatorHeight + indicatorBottomMargin, mode));
            //设置了两种颜色时使用线性渐变
            if (indicatorEndColor != 0 && indicatorStartColor != 0) {
                // The gradient spans the whole view rather than the bar, so a short bar shows only
                // the slice of colors under it.
                LinearGradient linearGradient = new LinearGradient(0, 0, getMeasuredWidth(), getMeasuredHeight(), indicatorStartColor, indicatorEndColor, Shader.TileMode.CLAMP);
                paint.setShader(linearGradient);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The bar is drawn from the top of the view, so the bottom margin becomes empty space
            // below it.
            rectF.set(startX, 0, stopX, indicatorHeight);
            switch (indicatorPaintCap) {
                case SQUARE:
                case BUTT:
                    canvas.drawRect(rectF, paint);
                    break;
                case ROUND:
                    // Round caps come from corner radii equal to the bar height; SQUARE and BUTT
                    // both draw a plain rectangle.
                    canvas.drawRoundRect(rectF, indicatorHeight, indicatorHeight, paint);
                    break;
            }
        }

        public void updateView(float startX, float stopX) {
            this.startX = startX;
            this.stopX = stopX;
            // Only stores the ends and asks for a redraw; drawing happens on a later frame.
            invalidate(3, 0, 3 + getMeasuredWidth(), getMeasuredHeight());
        }

    }

    /**
     * px = dp * density
     */
    private int dpToPx(float dpValue) {
        // Result is truncated, so 30 dp at density 3.0 gives 90 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getContext().getResources().getDisplayMetrics());
    }

    /**
     * px = sp * fontScale
     */
    private int spToPx(float spValue) {
        // Uses the scaled density, so the user's font scale applies; 14 sp at a scaled density of
        // 3.0 gives 42 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getContext().getResources().getDisplayMetrics());
    }


}
