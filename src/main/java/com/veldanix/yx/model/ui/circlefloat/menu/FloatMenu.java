/*
 * Shows a floating menu window around a floating ball, snapped to the nearest screen side, with
 * item icons fanned out along an arc. show reads the ball's height and calls layoutAtEdge, which
 * moves the window to a side and returns a 1-9 grid position. setDirection then uses that position
 * to align the ball copy and the MenuLayout and to choose the arc. expand asks MenuLayout to lay
 * the items out. The attached flag pairs show with hide so the view is added to and removed from
 * the WindowManager once each, and items arrive through addMenuItem as animated ImageViews.
 */
package com.veldanix.yx.model.ui.circlefloat.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veldanix.yx.model.log.GameLogger;
import com.veldanix.yx.model.ui.circlefloat.FloatBall;
import com.veldanix.yx.model.utils.CommonUtils;

public class FloatMenu extends FrameLayout {

    /**
     * Despite its name this holds the 1-9 grid position returned by layoutAtEdge, not a pixel
     * coordinate; expand passes it on to MenuLayout.layoutItems.
     */
    int posX;
    private FloatBall ball;
    private WindowManager.LayoutParams layoutParams;
    private ImageView ballImage;
    MenuLayout menuLayout;
    /**
     * Read from the ball in show before layoutAtEdge runs, because layoutAtEdge uses half of it as
     * a vertical margin.
     */
    private int ballHeight;
    /**
     * True between a completed show and hide; it keeps the window from being added or removed
     * twice and selects the animated branch in expand.
     */
    private boolean attached;
    private MenuListener itemListener;
    /**
     * Side of the square window, four ball sizes: a 50 px ball gives a 200 x 200 window.
     */
    private int size;
    private int autoHideDelay;

    /**
     * removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean), so older devices fall
     * back to the deprecated removeGlobalOnLayoutListener.
     */
    public void removeLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }else {
            getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public int getSize() {
        return size;
    }

    protected FloatMenu() {
        super(null);
    }

    /**
     * A window four balls wide around the ball: its own copy of the ball and the items' layout.
     * An open menu collapses after autoHideDelay ms.
     */
    public FloatMenu(Context context, FloatBall ball, int ballSize, MenuListener listener) {
        super(context);
        this.ball = ball;
        this.itemListener = listener;
        this.size = ballSize * 4;
        this.autoHideDelay = 3000;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the app below; FLAG_WATCH_OUTSIDE_TOUCH delivers
        // ACTION_OUTSIDE for taps elsewhere, which onTouchEvent handles.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = size;
        layoutParams.height = size;
        ballImage = new ImageView(context);
        ballImage.setImageDrawable(ball.getDrawable());
        addView(ballImage, new LayoutParams(ballSize, ballSize));
        menuLayout = new MenuLayout(context, ballSize);
        addView(menuLayout, new LayoutParams(size, size));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // A gesture that ends by lifting, by cancel or by a touch outside the window, while the
        // menu is open, runs expand again with the full delay, so the items are laid out again
        // with a fresh autoHideDelay; a collapsed menu ignores these events.
        switch (action) {
           case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                if (menuLayout.isExpanded()) {
                    expand(autoHideDelay);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void show(WindowManager windowManager) {
        if(!attached) {
            // ballHeight must be set before layoutAtEdge, whose margin is half this height.
            ballHeight = ball.getHeight();
            layoutParams.x = ball.posX;
            layoutParams.y = ball.posY - size/2;
            // layoutAtEdge writes x and y into layoutParams and returns the grid position that
            // setDirection and every later expand rely on.
            posX = layoutAtEdge(layoutParams);
            setDirection(posX);
            // expand runs before addView, so on a first show the width is still 0 and item layout
            // waits for the first global layout pass.
            expand(autoHideDelay);
            windowManager.addView(this, layoutParams);
            attached = true;
        }
    }

    public void hide(WindowManager windowManager) {
        if(attached){
            // expand(0) acts only while the menu is expanded; a collapsed menu is left as it is
            // before its items are hidden.
            expand(0);
            menuLayout.setVisibility(GONE);
            // Activity-hosted windows are removed synchronously with removeViewImmediate; other
            // contexts use removeView.
            if(getContext() instanceof Activity){
                windowManager.removeViewImmediate(this);
            }else {
                windowManager.removeView(this);
            }
            attached = false;
        }
    }

    public void collapse() {
        ball.onCollapse();
        menuLayout.setExpand(false);
    }

    public void expand(final int delay) {
        GameLogger.error("jjjjjjjjjj");
        // Proceeds only if the menu is already open or a positive delay is given, so expand(0) on
        // a collapsed menu does nothing.
        if(menuLayout.isExpanded()||delay>0){
            menuLayout.setVisibility(VISIBLE);
            final int width = getWidth();
            // A width of 0 means no layout pass has happened yet, so placement waits for
            // onGlobalLayout, and the listener removes itself so it fires only once.
            if(width==0){
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        menuLayout.layoutItems(posX, delay);
                        removeLayoutListener(this);
                    }
                });
            }else if(attached){
                // shrink the current items before laying them out again
                if (!CommonUtils.isFastClick()){
                    // Each child is cast to ImageView, which holds while items come only from
                    // addMenuItem; each one shrinks about its centre from full to zero scale over
                    // 300 ms and fades to half alpha.
                    for (int i=0;i<menuLayout.getChildCount();i++){
                        ImageView imageView=(ImageView)menuLayout.getChildAt(i);
                        AlphaAnimation alphaAnimation=new AlphaAnimation(1, 0.5f);
                        AnimationSet animationSet=new AnimationSet(false);
                        ScaleAnimation scaleAnimation=new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(300);
                        animationSet.addAnimation(alphaAnimation);
                        animationSet.addAnimation(scaleAnimation);
                        imageView.startAnimation(animationSet);
                    }
                    // The relayout is skipped along with the animation when isFastClick reports a
                    // rapid repeat.
                    menuLayout.layoutItems(posX, delay);
                }
            }else{
                // Only this branch, for a measured view that is not attached, tells the ball it is
                // expanding before the items are laid out.
                ball.onExpand();
                menuLayout.layoutItems(posX, delay);
            }
        }
    }

    public void addMenuItem(final MenuItem item) {
        GameLogger.error("qqqqqqq:"+itemListener);
        // With no listener set, the item is dropped and no view is added.
        if(itemListener != null){

            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundDrawable(item.drawable);
            // Each new icon grows from zero to full size about its centre over 300 ms, the reverse
            // of the shrink in expand.
            AlphaAnimation alphaAnimation=new AlphaAnimation(0.5f, 1);
            AnimationSet animationSet=new AnimationSet(false);
            ScaleAnimation scaleAnimation=new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(scaleAnimation);
            imageView.startAnimation(animationSet);
            menuLayout.addView(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks that arrive while menuLayout reports busy are ignored.
                    if (!menuLayout.isBusy()){
                        item.perform();
                    }

                }
            });
        }
    }

    public void clearItems() {
        menuLayout.removeAllViews();
    }

    // position: 1-3 top row, 4-6 middle row, 7-9 bottom row, each left to right
    public void setDirection(int position) {
        LayoutParams menuParams = (LayoutParams) menuLayout.getLayoutParams();
        LayoutParams ballParams = (LayoutParams) ballImage.getLayoutParams();
        switch (position) {
            case 1:
                ballParams.gravity = Gravity.LEFT | Gravity.TOP;
                menuParams.gravity = Gravity.LEFT | Gravity.TOP;
                menuLayout.setArc(0,90, position);
                break;

            case 2:
                ballParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                menuParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                menuLayout.setArc(0, 180, position);
                break;

            case 3:
                ballParams.gravity = Gravity.RIGHT | Gravity.TOP;
                menuParams.gravity = Gravity.RIGHT | Gravity.TOP;
                menuLayout.setArc(90, 180, position);
                break;

            case 4:
                ballParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                menuParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                menuLayout.setArc(270, 450, position);
                break;

            case 5:
                ballParams.gravity = Gravity.CENTER;
                menuParams.gravity = Gravity.CENTER;
                menuLayout.setArc(0, 360, position);
                break;

            case 6:
                ballParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                menuParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                menuLayout.setArc(90, 270, position);
                break;

            case 7:
                ballParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                menuParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                menuLayout.setArc(270, 360, position);
                break;

            case 8:
                ballParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                menuParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                menuLayout.setArc(180, 360, position);
                break;

            case 9:
                ballParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                menuParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                menuLayout.setArc(180, 270, position);
                break;

        }
        ballImage.setLayoutParams(ballParams);
        menuLayout.setLayoutParams(menuParams);
    }

    /**
     * Snaps the window to a screen side and returns the grid position. Only the left and right
     * thirds of the screen are snapped. Example with a 1080 x 1920 screen, size 200 and ballHeight
     * 50 (margin 25): posX 100 lies in the left third, so x = 0. posY 40 gives y = 65 <= 100,
     * position 1, y = 40. posY 1850 gives y = 1875 > 1820, position 7, y = 1875 - 200 + 25 = 1700.
     * posY 900 gives position 4, y = 925 - 100 = 825.
     */
    public int layoutAtEdge(WindowManager.LayoutParams windowParams) {
        // The default 6 also covers the middle third, where x stays ball.posX and y stays
        // ball.posY plus the margin.
        int position = 6;
        int margin = ballHeight / 2;
        int width = ball.screenWidth;
        int height = ball.screenHeight;
        int y = ball.posY + margin;
        int x = ball.posX;
        if (x <= width/3) {
            x = 0;
            if (y <= size/2) {
                position = 1;
                y -= margin;
            } else if (y > height - size/2) {
                position = 7;
                y = y - size + margin;
            } else {
                position = 4;
                y -= size/2;
            }
        } else if (x >= width * 2/3) {
            // Puts the window's right edge on the screen edge, e.g. 1080 - 200 = 880.
            x = width - size;
            if (y <= size/2) {
                position = 3;
                y -= margin;
            } else if (y > height - size/2) {
                position = 9;
                y = y - size + margin;
            } else {
                // Middle of the right edge keeps the default position 6 and centres the window
                // vertically on the ball.
                y -= size/2;
            }
        }
        windowParams.x = x;
        windowParams.y = y;
        return position;
    }
}
