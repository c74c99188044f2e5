// Stands in for razerdp BasePopup 2.x (razerdp.basepopup.BasePopupWindow), whose 2.x API is not served on
// Maven Central: a full-screen PopupWindow over the activity holding the subclass's content view on a mask,
// with the 2.x member names the app calls.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow implements PopupWindow.OnDismissListener {

    public enum GravityMode { RELATIVE_TO_ANCHOR, ALIGN_TO_ANCHOR_SIDE }

    public static abstract class OnDismissListener implements PopupWindow.OnDismissListener {
    }

    private final Context context;
    private final FrameLayout root;
    private final PopupWindow window;
    private final View contentView;
    private boolean outSideDismiss = true;
    private boolean outSideTouchable;
    private boolean passingTouches;
    private boolean backPressEnable = true;
    private boolean dismissing;
    private OnDismissListener onDismissListener;

    public BasePopupWindow(Context context) {
        this.context = context;
        root = new FrameLayout(context);
        root.setBackgroundColor(0x99000000);
        contentView = onCreateContentView();
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        root.addView(contentView, lp instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) lp : lp != null
                ? new FrameLayout.LayoutParams(lp.width, lp.height) : new FrameLayout.LayoutParams(-2, -2));
        setPopupGravity(Gravity.CENTER);
        window = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(false);
        window.setOnDismissListener(this);
        root.setFocusableInTouchMode(true);
        root.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                boolean outside = e.getX() < contentView.getLeft() || e.getX() > contentView.getRight()
                        || e.getY() < contentView.getTop() || e.getY() > contentView.getBottom();
                if (outside && outSideDismiss) dismiss();
                passingTouches = outside && outSideTouchable;
                if (!outside) return false;
            } else if (!passingTouches) {
                return false;
            }
            // a touch outside the content reaches the activity's window below when the popup lets it through
            if (passingTouches) passOn(e);
            return true;
        });
        root.setOnKeyListener((v, keyCode, e) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) return false;
            if (backPressEnable && e.getAction() == KeyEvent.ACTION_UP) dismiss();
            return true;
        });
    }

    public abstract View onCreateContentView();

    /** Subclasses return super's animation as non-null: the default is an empty one, shown at once. */
    public Animation onCreateShowAnimation() {
        // BasePopup's own default show and dismiss animations are null. This stub instead returns
        // an alpha animation from 1 to 1 for both, and its duration of 0 makes dismiss close the
        // window at once.
        return new AlphaAnimation(1f, 1f);
    }

    public Animation onCreateDismissAnimation() {
        return new AlphaAnimation(1f, 1f);
    }

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, root, false);
    }

    public View getDisplayAnimateView() {
        return contentView;
    }

    public int getHeight() {
        if (contentView.getHeight() == 0) contentView.measure(0, 0);
        return contentView.getHeight() != 0 ? contentView.getHeight() : contentView.getMeasuredHeight();
    }

    public BasePopupWindow setPopupGravity(int gravity) {
        ((FrameLayout.LayoutParams) contentView.getLayoutParams()).gravity = gravity;
        contentView.requestLayout();
        return this;
    }

    /** Shown without an anchor, so both modes place the content by the gravity alone. */
    public BasePopupWindow setPopupGravity(GravityMode mode, int gravity) {
        return setPopupGravity(gravity);
    }

    /** The colour of the mask around the content; 0 leaves it clear. */
    public BasePopupWindow setBackgroundColor(int color) {
        root.setBackgroundColor(color);
        return this;
    }

    /** The mask around the content as a drawable resource; 0 leaves it clear. */
    public BasePopupWindow setBackground(int drawableId) {
        root.setBackground(drawableId == 0 ? null : context.getDrawable(drawableId));
        return this;
    }

    /** Whether touches outside the content go on to the activity's window below the popup. */
    public BasePopupWindow setOutSideTouchable(boolean outSideTouchable) {
        this.outSideTouchable = outSideTouchable;
        return this;
    }

    private void passOn(MotionEvent e) {
        Activity activity = activity();
        int[] popup = new int[2], below = new int[2];
        root.getLocationOnScreen(popup);
        activity.getWindow().getDecorView().getLocationOnScreen(below);
        MotionEvent event = MotionEvent.obtain(e);
        event.offsetLocation(popup[0] - below[0], popup[1] - below[1]);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    private Activity activity() {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        if (!(c instanceof Activity)) throw new IllegalStateException("a popup needs an activity context");
        return (Activity) c;
    }

    public BasePopupWindow setOutSideDismiss(boolean outSideDismiss) {
        this.outSideDismiss = outSideDismiss;
        return this;
    }

    public BasePopupWindow setBackPressEnable(boolean backPressEnable) {
        this.backPressEnable = backPressEnable;
        return this;
    }

    public BasePopupWindow setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    @Override
    public void onDismiss() {
        if (onDismissListener != null) onDismissListener.onDismiss();
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void showPopupWindow() {
        if (window.isShowing()) return;
        View decor = activity().getWindow().getDecorView();
        if (decor.getWindowToken() == null) {
            // as BasePopup does, a popup asked for before its activity's window is up (in onCreate) shows once it is
            decor.post(this::showPopupWindow);
            return;
        }
        dismissing = false;
        window.showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
        root.requestFocus();
        Animation show = onCreateShowAnimation();
        if (show != null) contentView.startAnimation(show);
    }

    public void dismiss() {
        if (!window.isShowing() || dismissing) return;
        Animation hide = onCreateDismissAnimation();
        if (hide == null || hide.getDuration() == 0) {
            window.dismiss();
            return;
        }
        dismissing = true;
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation) {
                dismissing = false;
                window.dismiss();
            }
        });
        contentView.startAnimation(hide);
    }
}
