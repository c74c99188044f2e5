/*
 * Lays the items out in a row or column, scales them and reports the selected one. The spacing
 * decoration is added on attach and removed on detach. scaleChildren runs after every layout pass
 * and every scroll step, so the scales follow the scroll offset frame by frame. The autoFlying
 * runnable goes through ScrollHelper, which turns any position into a valid target, and then
 * reposts itself on the main handler until it is turned off or the view detaches. The listener is
 * told when the scroll state becomes idle.
 */
package com.zalsator.blueshark.bsconfig.tool.view.recycler.layoutmanager;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the items out in one row (orientation 0) or column, itemSpace pixels apart; the item in the
 * middle is drawn at full size, the others scaled down towards minScale by their distance from the
 * middle (unless scaling is off). When a scroll settles the listener gets the position nearest the middle. With auto flying
 * on, the list moves one item on every few seconds; with loop on, moving past an end starts again
 * at the other end.
 */
public class OverFlyingLayoutManager extends LinearLayoutManager {

    /**
     * Delay in milliseconds, used both for the first post and for each repost of autoFlying.
     */
    private static final long AUTO_FLYING_INTERVAL = 3000L;

    private final float minScale;
    private final int itemSpace;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean loopEnabled = false;
    private boolean autoFlyingEnabled = false;
    private boolean scaleEnabled = true;
    private RecyclerView recyclerView;
    /**
     * Bound to the main looper, so autoFlying runs on the UI thread, where the RecyclerView has to
     * be driven.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScrollHelper scrollHelper = new ScrollHelper();

    private final RecyclerView.ItemDecoration spacing = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (getOrientation() == HORIZONTAL) {
                // Splits itemSpace across both sides so that neighbours end up itemSpace apart
                // even for odd values: itemSpace 5 gives 2 on the left and 3 on the right.
                outRect.set(itemSpace / 2, 0, itemSpace - itemSpace / 2, 0);
            } else {
                outRect.set(0, itemSpace / 2, 0, itemSpace - itemSpace / 2);
            }
        }
    };

    private final Runnable autoFlying = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the chain, so turning the feature off or detaching
            // stops it after at most one pending run.
            if (!autoFlyingEnabled || recyclerView == null) return;
            // At the last item with loop off, the target is clamped to the same item, so nothing
            // moves. With loop on it wraps to 0.
            scrollHelper.scrollTo(getCurrentPosition() + 1);
            handler.postDelayed(this, AUTO_FLYING_INTERVAL);
        }
    };

    public OverFlyingLayoutManager(float minScale, int itemSpace, int orientation) {
        // The layout is never reversed. The orientation takes LinearLayoutManager's HORIZONTAL (0)
        // or VERTICAL.
        super(null, orientation, false);
        this.minScale = minScale;
        this.itemSpace = itemSpace;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    /** Off, every item is drawn at full size. */
    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
        scaleChildren();
    }

    public void setLoopEnabled(boolean enabled) {
        this.loopEnabled = enabled;
    }

    public void setAutoFlyingEnabled(boolean enabled) {
        this.autoFlyingEnabled = enabled;
        // Removing the pending run before posting again keeps repeated calls from stacking several
        // chains on the handler.
        handler.removeCallbacks(autoFlying);
        if (enabled) handler.postDelayed(autoFlying, AUTO_FLYING_INTERVAL);
    }

    public ScrollHelper getScrollHelper() {
        return scrollHelper;
    }

    /** The adapter position of the item nearest the middle; 0 while nothing is laid out. */
    public int getCurrentPosition() {
        int middle = getOrientation() == HORIZONTAL ? getWidth() / 2 : getHeight() / 2;
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Distances are compared in the scroll direction only. On a tie the child that comes
            // first in child order wins.
            int distance = Math.abs(childCenter(child) - middle);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getPosition(child);
            }
        }
        return best;
    }

    /** Scrolls smoothly to a position; out of range it wraps round with loop on, else stops at the end. */
    public class ScrollHelper {
        public void scrollTo(int position) {
            if (recyclerView == null || getItemCount() == 0) return;
            int count = getItemCount();
            // With loop on, count 5 maps -1 to 4 and 7 to 2. With loop off, -1 becomes 0 and 7
            // becomes 4.
            int target = loopEnabled ? ((position % count) + count) % count : Math.max(0, Math.min(position, count - 1));
            recyclerView.smoothScrollToPosition(target);
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        view.addItemDecoration(spacing);
        // If auto flying was turned on before attach, its first run found no RecyclerView and
        // stopped the chain, so this call starts it again.
        if (autoFlyingEnabled) setAutoFlyingEnabled(true);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Stops a pending auto-flying run so it cannot fire after the view is gone.
        handler.removeCallbacks(autoFlying);
        view.removeItemDecoration(spacing);
        recyclerView = null;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Scales the freshly laid-out children, which a layout pass without any scroll would
        // otherwise leave unscaled.
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        scaleChildren();
        return scrolled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The child-count check matters because getCurrentPosition would return 0 for an empty
        // layout and report a false selection.
        if (state == RecyclerView.SCROLL_STATE_IDLE && onItemSelectedListener != null && getChildCount() > 0) {
            onItemSelectedListener.onItemSelected(getCurrentPosition());
        }
    }

    private int childCenter(View child) {
        return getOrientation() == HORIZONTAL
                ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2
                : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2;
    }

    private void scaleChildren() {
        int size = getOrientation() == HORIZONTAL ? getWidth() : getHeight();
        // The size is zero before the first measure, and returning here also keeps the division
        // below from using a zero middle.
        if (size == 0) return;
        int middle = size / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Example with minScale 0.8 and width 1000, so middle is 500: a child centred at 750
            // gets fraction 0.5 and scale 0.9. A child centred at 0 or farther out is capped at
            // fraction 1, giving scale 0.8.
            float fraction = Math.min(1f, Math.abs(childCenter(child) - middle) / (float) middle);
            float scale = scaleEnabled ? 1f - (1f - minScale) * fraction : 1f;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
