package com.veldanix.yx.model.ui.circlefloat.menu;

/**
 * The owner of a FloatMenu; FloatMenu takes items only once it has one.
 */
public interface MenuListener {
}
