// Stand-in for BasePopup 2.x (razerdp.basepopup.BasePopupWindow), written from this project's 17 dialogs: the
// content view comes from onCreateContentView() in the constructor (subclasses use it in their own init), and
// showPopupWindow() puts it in a full-screen, dimmed, transparent Dialog over the popup's activity, placed by the
// popup gravity at the width and height given to the constructor, else at those of the layout's root. A touch
// outside the content and the back key dismiss it when enabled. Show and dismiss run the subclass's animators on
// getDisplayAnimateView(); the window goes away when the dismiss animator ends. The before-show callback can veto a
// show; the dismiss listener hears of every dismissal.
package razerdp.basepopup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class BasePopupWindow {

    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    /** Veto or prepare a show: return false to keep the popup hidden. */
    public interface OnBeforeShowCallback {
        boolean onBeforeShow(View contentView, View anchorView, boolean hasShowAnimate);
    }

    public abstract static class OnDismissListener {
        public abstract void onDismiss();
    }

    private static final int DIM_COLOR = 0x8f000000;

    private final Context context;
    private int width;
    private int height;
    private final View contentView;
    private Dialog dialog;
    private FrameLayout root;
    private int popupGravity = Gravity.CENTER;
    private boolean outSideDismiss = true;
    private boolean backPressEnable = true;
    private boolean adjustInputMethod = true;
    private OnBeforeShowCallback onBeforeShowCallback;
    private OnDismissListener onDismissListener;
    private Animator runningAnimator;
    private boolean dismissing;

    /** Without a size the popup takes the width and height of its layout's root. */
    public BasePopupWindow(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (contentView != null && contentView.getLayoutParams() != null) {
            width = contentView.getLayoutParams().width;
            height = contentView.getLayoutParams().height;
        }
    }

    public BasePopupWindow(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.contentView = onCreateContentView();
    }

    public abstract View onCreateContentView();

    protected Animator onCreateShowAnimator() {
        return null;
    }

    protected Animator onCreateDismissAnimator() {
        return null;
    }

    /** Inflates a layout with the popup's context; its root layout params stay with it. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    /** The activity the popup shows over (the constructor's context, unwrapped), or null if it has none. */
    public Activity getContext() {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public View getContentView() {
        return contentView;
    }

    public View getDisplayAnimateView() {
        return contentView;
    }

    public <T extends View> T findViewById(int id) {
        return contentView == null ? null : contentView.<T>findViewById(id);
    }

    /** Content width in pixels: as laid out, else as measured for the screen. */
    public int getWidth() {
        measureContent();
        return contentView.getWidth() > 0 ? contentView.getWidth() : contentView.getMeasuredWidth();
    }

    /** Content height in pixels: as laid out, else as measured for the screen. */
    public int getHeight() {
        measureContent();
        return contentView.getHeight() > 0 ? contentView.getHeight() : contentView.getMeasuredHeight();
    }

    private void measureContent() {
        if (contentView.getWidth() > 0 || contentView.getMeasuredWidth() > 0) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        contentView.measure(spec(width, dm.widthPixels), spec(height, dm.heightPixels));
    }

    private static int spec(int size, int screen) {
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY);
        }
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST);
        }
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    public void setOutSideDismiss(boolean outSideDismiss) {
        this.outSideDismiss = outSideDismiss;
    }

    public void setBackPressEnable(boolean backPressEnable) {
        this.backPressEnable = backPressEnable;
    }

    /** true: the window resizes for the soft keyboard; false: the keyboard covers it. */
    public void setAdjustInputMethod(boolean adjustInputMethod) {
        this.adjustInputMethod = adjustInputMethod;
    }

    public int getPopupGravity() {
        return popupGravity;
    }

    public void setPopupGravity(int popupGravity) {
        this.popupGravity = popupGravity;
    }

    public OnBeforeShowCallback getOnBeforeShowCallback() {
        return onBeforeShowCallback;
    }

    public void setOnBeforeShowCallback(OnBeforeShowCallback onBeforeShowCallback) {
        this.onBeforeShowCallback = onBeforeShowCallback;
    }

    public OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void showPopupWindow() {
        Activity activity = getContext();
        if (isShowing() || activity == null || activity.isFinishing()) {
            return;
        }
        View anchor = activity.getWindow().getDecorView();
        Animator showAnimator = onCreateShowAnimator();
        if (onBeforeShowCallback != null
                && !onBeforeShowCallback.onBeforeShow(contentView, anchor, showAnimator != null)) {
            return;
        }
        if (dialog == null) {
            createDialog(activity);
        }
        Window window = dialog.getWindow();
        window.setSoftInputMode(adjustInputMethod ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        root.updateViewLayout(contentView, contentParams());
        dismissing = false;
        dialog.show();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        play(showAnimator, null);
    }

    private void createDialog(Activity activity) {
        root = new FrameLayout(activity);
        root.setBackgroundColor(DIM_COLOR);
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        root.addView(contentView, contentParams());
        root.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && outSideDismiss && outsideContent(event)) {
                dismiss();
            }
            return true;
        });
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP && backPressEnable) {
                dismiss();
            }
            return true;
        });
    }

    /** The constructor's size at the popup gravity, keeping the margins of the layout's root. */
    private FrameLayout.LayoutParams contentParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, popupGravity);
        if (contentView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams old = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            params.setMargins(old.leftMargin, old.topMargin, old.rightMargin, old.bottomMargin);
        }
        return params;
    }

    private boolean outsideContent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        return x < contentView.getLeft() || x > contentView.getRight()
                || y < contentView.getTop() || y > contentView.getBottom();
    }

    /** Dismisses with the dismiss animator, if the subclass gives one. */
    public void dismiss() {
        dismiss(true);
    }

    public void dismiss(boolean animateDismiss) {
        if (!isShowing() || (dismissing && animateDismiss)) {
            return;
        }
        dismissing = true;
        Animator dismissAnimator = animateDismiss ? onCreateDismissAnimator() : null;
        if (dismissAnimator == null) {
            if (runningAnimator != null) {
                runningAnimator.cancel();
            }
            finishDismiss();
        } else {
            play(dismissAnimator, this::finishDismiss);
        }
    }

    private void play(Animator animator, Runnable atEnd) {
        if (runningAnimator != null) {
            runningAnimator.cancel();
        }
        runningAnimator = animator;
        if (animator == null) {
            return;
        }
        if (atEnd != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator a) {
                    atEnd.run();
                }
            });
        }
        animator.start();
    }

    private void finishDismiss() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        runningAnimator = null;
        dialog.dismiss();
        dismissing = false;
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }
}
