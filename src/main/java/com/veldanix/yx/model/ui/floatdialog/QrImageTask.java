/*
 * Fetches the QR bitmap from the user's qrCodeUrl and sends it to the dialog's handler as message
 * 0. The image view is then set on the handler's thread and not on the thread running this task.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.graphics.Bitmap;
import android.os.Message;

import com.veldanix.yx.model.utils.CommonUtils;

class QrImageTask implements Runnable {

    final WechatDialog dialog;

    QrImageTask(WechatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        Bitmap bitmap = CommonUtils.getBitmapFromUrl(this.dialog.accountInfo.qrCodeUrl);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = bitmap;
        this.dialog.handler.sendMessage(msg);
    }
}
