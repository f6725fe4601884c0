/*
 * Keeps a 48dp image in its own panel window over the Activity, placed by left/top offsets held in
 * posX and posY. Touches drive it: a move past the touch slop drags it within the screen, a
 * release snaps it to the nearer side, and a tap without a drag hides the ball and shows the
 * FloatMenu built in the constructor. show and hide add and remove the window at most once each,
 * tracked by attached. hide closes the menu before removing the ball.
 */
package com.veldanix.yx.model.ui.circlefloat;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.ui.circlefloat.menu.FloatMenu;
import com.veldanix.yx.model.ui.circlefloat.menu.MenuItem;
import com.veldanix.yx.model.ui.circlefloat.menu.MenuListener;
import com.veldanix.yx.model.utils.ResUtils;

/**
 * The ball over the game's Activity once a user is logged in. It can be dragged and settles on
 * a side edge; a tap opens FloatMenu around it, whose item opens the user centre.
 */
public class FloatBall extends ImageView implements MenuListener {
    /**
     * Window offsets in pixels, kept in step with layoutParams.x and y; they start at the left
     * edge, a third of the way down the screen.
     */
    public int posX;
    public int posY;
    /**
     * Screen size in pixels, read once in the constructor and used to clamp drags and to pick the
     * snap side.
     */
    public int screenWidth;
    public int screenHeight;
    private final Activity activity;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private final FloatMenu menu;
    /**
     * Distance in pixels a finger may move before a touch counts as a drag instead of a tap.
     */
    private final int touchSlop;
    private boolean attached;
    /**
     * Cleared on each press and set by the first move past the slop; on release it decides between
     * a tap and a drop.
     */
    private boolean dragged;
    /**
     * Raw screen point of the last applied touch, reset after each applied move so that every move
     * adds only the distance since the previous one.
     */
    private float downX;
    private float downY;

    public FloatBall(final Activity activity) {
        super(activity);
        this.activity = activity;
        this.windowManager = activity.getWindowManager();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // 48dp in pixels; at density 3 this is 144 px, used for the window and passed to the menu.
        int size = (int) (48 * metrics.density);
        posX = 0;
        posY = screenHeight / 3;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        setImageResource(ResUtils.getDrawableId(activity, "yw_float_ball"));
        // A panel window on the Activity; not focusable, so keys and the keyboard stay with the
        // game, and LEFT|TOP gravity makes x and y offsets from the top-left corner.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = size;
        layoutParams.height = size;
        menu = new FloatMenu(activity, this, size, this);
        // The single menu item closes the menu first, then opens the user centre.
        menu.addMenuItem(new MenuItem(activity.getResources().getDrawable(ResUtils.getDrawableId(activity, "yw_float_menu_user"))) {
            @Override
            public void perform() {
                menu.collapse();
                DialogController.getInstance().showUserCentre(activity);
            }
        });
    }

    public void show() {
        // attached keeps the same view from being added to the window manager twice, which it
        // would refuse.
        if (!attached) {
            layoutParams.x = posX;
            layoutParams.y = posY;
            windowManager.addView(this, layoutParams);
            attached = true;
        }
    }

    public void hide() {
        // The menu window is removed and the ball made visible again even when the menu was not
        // open, so the next show starts clean.
        onCollapse();
        if (attached) {
            windowManager.removeViewImmediate(this);
            attached = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                // Once the slop is passed, every later move is applied, however small. Example:
                // with screenWidth 1080 and a width of 144, a move to x 1000 is clamped to 936.
                if (dragged || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    dragged = true;
                    posX = Math.max(0, Math.min(screenWidth - getWidth(), layoutParams.x + dx));
                    posY = Math.max(0, Math.min(screenHeight - getHeight(), layoutParams.y + dy));
                    downX = event.getRawX();
                    downY = event.getRawY();
                    layoutParams.x = posX;
                    layoutParams.y = posY;
                    windowManager.updateViewLayout(this, layoutParams);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A release without a drag is a tap. Snap example: screenWidth 1080, width 144,
                // posX 700 gives a centre of 772, past 540, so posX becomes 936; posX 300 (centre
                // 372) goes to 0.
                if (!dragged) {
                    performClick();
                } else if (attached) {
                    // a dropped ball settles on the nearer side edge, where its menu opens
                    posX = posX + getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - getWidth();
                    layoutParams.x = posX;
                    windowManager.updateViewLayout(this, layoutParams);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Hides the ball, then lets the menu add its own window at the ball's place; the click is
        // always reported as handled.
        onExpand();
        menu.show(windowManager);
        return true;
    }

    /**
     * The menu draws its own ball while it is open.
     */
    public void onExpand() {
        setVisibility(INVISIBLE);
    }

    public void onCollapse() {
        // Removes the menu's window and shows the ball again; hide runs this as well.
        menu.hide(windowManager);
        setVisibility(VISIBLE);
    }
}
