/*
 * Handles a click on one row by passing the row's gift id and position to the TicketItemListener
 * obtained by casting the dialog's footerView. A null footerView casts to null, and then the click
 * does nothing.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.view.View;

import com.veldanix.yx.model.bean.GiftBean;

class TicketClickListener implements View.OnClickListener {

    final TicketDialog dialog;
    final GiftBean gift;

    final int position;

    TicketClickListener(TicketDialog dialog, GiftBean gift, int localPosition) {
        this.dialog = dialog;
        this.gift = gift;
        this.position = localPosition;
    }

    @Override
    public void onClick(View v) {
        TicketDialog.TicketItemListener listener = (TicketDialog.TicketItemListener) this.dialog.footerView;
        if (listener != null) {
            listener.onItemClick(this.gift.getGiftId(), this.position);
        }
    }
}
