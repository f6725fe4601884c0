/*
 * A single-method callback with no arguments and no result.
 */
package com.veldanix.yx.model.listener;

public interface PayDialogCallback {
    void onConfirm();
}
