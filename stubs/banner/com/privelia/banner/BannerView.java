// Stand-in for the banner library's BannerView (com.privelia.banner), written from this project's banner adapters:
// a carousel that pages through its BannerAdapter's items (by swipe, and every banner_delayTime ms while shown when
// banner_isAutoPlay), binds each page's image and the current item's title through the adapter, reports page taps to
// adapter.onItemClicked, and marks the current page with a row of dots (id circleIndicator) or an "n/count" text
// (id numIndicator), as banner_indicatorType says. Its views are built in code; their ids are the app's ids of those
// names (the committed com.privelia.banner.R holds fixed numbers that aapt does not assign).
// banner_indicatorType: 0 none, 1 dots (default), 2 number, 3 number and title, 4 dots and title,
// 5 dots inside the title bar.
package com.privelia.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class BannerView extends FrameLayout {

    /** Pages offered on each side of the start page when there is more than one item, so swiping seems endless. */
    private static final int LOOP = 500;

    private final ViewPager pager;
    private final LinearLayout circleIndicator;
    private final TextView numIndicator;
    private final TextView title;
    private final int indicatorType;
    private final int delayTime;
    private final boolean autoPlay;
    private final int dp;
    private BannerAdapter<Object> adapter;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 1) {
                int count = adapter.getCount();
                int nextItem = pager.getCurrentItem() + 1;
                if (nextItem < count * LOOP * 2) {
                    pager.setCurrentItem(nextItem, true);
                } else {
                    pager.setCurrentItem(count * LOOP + nextItem % count, false);
                }
                postDelayed(this, delayTime);
            }
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        indicatorType = intAttr(context, attrs, "banner_indicatorType", 1);
        delayTime = intAttr(context, attrs, "banner_delayTime", 3000);
        autoPlay = intAttr(context, attrs, "banner_isAutoPlay", 1) != 0;

        pager = new ViewPager(context);
        pager.setId(id(context, "bannerViewPager"));
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        boolean withTitle = indicatorType >= 3;
        if (withTitle) {
            title = new TextView(context);
            title.setId(id(context, "bannerTitle"));
            title.setTextColor(Color.WHITE);
            title.setBackgroundColor(0x44000000);
            title.setSingleLine(true);
            title.setGravity(Gravity.CENTER_VERTICAL);
            title.setPadding(10 * dp, 0, 10 * dp, 0);
            addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, 30 * dp, Gravity.BOTTOM));
        } else {
            title = null;
        }

        circleIndicator = new LinearLayout(context);
        circleIndicator.setId(id(context, "circleIndicator"));
        circleIndicator.setGravity(Gravity.CENTER);
        boolean inside = indicatorType == 5;
        LayoutParams circleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | (inside ? Gravity.END : Gravity.CENTER_HORIZONTAL));
        circleParams.setMargins(0, 0, inside ? 10 * dp : 0, inside ? 11 * dp : 10 * dp);
        addView(circleIndicator, circleParams);
        circleIndicator.setVisibility(indicatorType == 1 || indicatorType >= 4 ? VISIBLE : GONE);

        numIndicator = new TextView(context);
        numIndicator.setId(id(context, "numIndicator"));
        numIndicator.setTextColor(Color.WHITE);
        numIndicator.setGravity(Gravity.CENTER);
        numIndicator.setPadding(8 * dp, 2 * dp, 8 * dp, 2 * dp);
        LayoutParams numParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        numParams.setMargins(0, 0, 10 * dp, withTitle ? 35 * dp : 10 * dp);
        addView(numIndicator, numParams);
        numIndicator.setVisibility(indicatorType == 2 || indicatorType == 3 ? VISIBLE : GONE);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCurrent();
            }
        });
    }

    /** An integer (or boolean) attribute of the layout tag, looked up by name among the app's declared attrs. */
    private static int intAttr(Context context, AttributeSet attrs, String name, int otherwise) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || attr == 0) {
            return otherwise;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            if (!a.hasValue(0)) {
                return otherwise;
            }
            TypedValue value = new TypedValue();
            a.getValue(0, value);
            return value.type == TypedValue.TYPE_INT_BOOLEAN ? (value.data != 0 ? 1 : 0) : a.getInt(0, otherwise);
        } finally {
            a.recycle();
        }
    }

    private static int id(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(BannerAdapter<?> bannerAdapter) {
        adapter = (BannerAdapter<Object>) bannerAdapter;
        final int count = adapter.getCount();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count > 1 ? count * LOOP * 2 : count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                int index = position % count;
                Object item = adapter.getItem(index);
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setOnClickListener(v -> adapter.onItemClicked(index, item));
                adapter.bindImage(image, item);
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        circleIndicator.removeAllViews();
        for (int i = 0; i < count && count > 1; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(6 * dp, 6 * dp);
            params.setMargins(3 * dp, 0, 3 * dp, 0);
            circleIndicator.addView(dot, params);
        }
        pager.setCurrentItem(count > 1 ? count * LOOP : 0, false);
        showCurrent();
        play();
    }

    /** Title, dots and number of the current page. */
    private void showCurrent() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            numIndicator.setText("");
            return;
        }
        int index = pager.getCurrentItem() % count;
        numIndicator.setText((index + 1) + "/" + count);
        for (int i = 0; i < circleIndicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == index ? Color.WHITE : 0x88ffffff);
            circleIndicator.getChildAt(i).setBackground(dot);
        }
        adapter.bindTitle(title, adapter.getItem(index));
    }

    private void play() {
        removeCallbacks(next);
        if (autoPlay && isAttachedToWindow() && adapter != null && adapter.getCount() > 1) {
            postDelayed(next, delayTime);
        }
    }

    private void halt() {
        removeCallbacks(next);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            halt();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            play();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        play();
    }

    @Override
    protected void onDetachedFromWindow() {
        halt();
        super.onDetachedFromWindow();
    }
}
