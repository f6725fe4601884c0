/*
 * Handles messages for a WechatDialog: message 0 carries a Bitmap in obj, which is set on the
 * dialog's QR image view; any other code is ignored.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class QrImageHandler extends Handler {

    final WechatDialog dialog;

    QrImageHandler(WechatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Bitmap bitmap = (Bitmap) msg.obj;
                this.dialog.qrImage.setImageBitmap(bitmap);
                break;
        }
    }
}
