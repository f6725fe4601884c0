package com.veldanix.yx.model.ui.circlefloat.menu;

import android.graphics.drawable.Drawable;

/**
 * One entry of the float ball's menu: what it shows and what a tap does.
 */
public abstract class MenuItem {
    final Drawable drawable;

    public MenuItem(Drawable drawable) {
        this.drawable = drawable;
    }

    public abstract void perform();
}
