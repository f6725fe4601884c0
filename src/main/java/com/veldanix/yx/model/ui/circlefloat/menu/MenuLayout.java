/*
 * Places same-sized children at evenly spaced angles on a circle centred on the ball's cell in a
 * 3x3 grid over the layout, and arms a timer that collapses the enclosing FloatMenu. layoutItems
 * marks the menu expanded, starts a 300 ms busy window and re-arms the timer; setExpand(false)
 * cancels it. Measuring forces each child to an itemSize square, and onLayout recomputes every
 * position from the current arc and position on each pass.
 */
package com.veldanix.yx.model.ui.circlefloat.menu;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its items out on an arc around the ball. setArc gives the arc in degrees (0 is right, 90
 * down) and the ball's position (1-9, as FloatMenu.setDirection); layoutItems spreads the items
 * over it and, for a delay above 0, collapses the menu after that many ms.
 */
public class MenuLayout extends ViewGroup {
    /**
     * Length of the busy window that each layoutItems call starts.
     */
    private static final int ANIMATION_MS = 300;
    private final int itemSize;
    private int fromDegrees;
    private int toDegrees;
    /**
     * Default 6: right column, middle row.
     */
    private int position = 6;
    private boolean expanded;
    private long busyUntil;
    /**
     * Collapses only when the parent is a FloatMenu; in any other parent the layout stays open.
     */
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            if (getParent() instanceof FloatMenu) {
                ((FloatMenu) getParent()).collapse();
            }
        }
    };

    public MenuLayout(Context context, int itemSize) {
        super(context);
        this.itemSize = itemSize;
    }

    public void setArc(int fromDegrees, int toDegrees, int position) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.position = position;
    }

    public void layoutItems(int position, int delay) {
        this.position = position;
        setExpand(true);
        busyUntil = SystemClock.uptimeMillis() + ANIMATION_MS;
        // A pending hide is cancelled first, so a reopened menu gets the full new delay rather
        // than what was left of the old one.
        removeCallbacks(autoHide);
        if (delay > 0) {
            postDelayed(autoHide, delay);
        }
        requestLayout();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpand(boolean expanded) {
        this.expanded = expanded;
        if (!expanded) {
            removeCallbacks(autoHide);
        }
    }

    /**
     * True while the items are still moving into place.
     */
    public boolean isBusy() {
        return SystemClock.uptimeMillis() < busyUntil;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is exactly itemSize by itemSize; the layout's own size comes from its
        // parent's spec.
        int spec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int half = itemSize / 2;
        // the ball's centre: its column and row from the 1-9 position
        int column = (position - 1) % 3;
        // Example: position 6 gives column 2 and row 1, so the centre sits half an item in from
        // the right edge, half way down; position 1 is the top-left corner.
        int row = (position - 1) / 3;
        int cx = column == 0 ? half : column == 1 ? width / 2 : width - half;
        int cy = row == 0 ? half : row == 1 ? height / 2 : height - half;
        // The radius keeps each item's centre half an item inside half of the shorter side.
        int radius = Math.min(width, height) / 2 - half;
        int count = getChildCount();
        // A full circle is split count ways, so the last item does not land on the first (360
        // equals 0); a shorter arc is split count - 1 ways, so items sit on both ends. Example: 90
        // to 270 with 3 items gives 90, 180 and 270; one item sits at the middle angle, 180.
        boolean fullCircle = toDegrees - fromDegrees >= 360;
        int steps = fullCircle ? count : Math.max(count - 1, 1);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            double degrees = count == 1 && !fullCircle ? (fromDegrees + toDegrees) / 2.0
                    : fromDegrees + (toDegrees - fromDegrees) * i / (double) steps;
            // Angles follow screen axes with y growing downward, so 90 degrees is below the
            // centre.
            int x = cx + (int) Math.round(radius * Math.cos(Math.toRadians(degrees)));
            int y = cy + (int) Math.round(radius * Math.sin(Math.toRadians(degrees)));
            child.layout(x - half, y - half, x + half, y + half);
        }
    }
}
