/*
 * Turns a row click into a gift claim. The clicked gift id goes to ApiClient.receiveGift. A
 * failure shows the server's message as a toast. A success opens the GIFT_GET float dialog through
 * DialogController, passing the returned fields as a parameter map.
 */
package com.veldanix.yx.model.ui.floatdialog;

import com.veldanix.yx.model.http.ApiClient;
import com.veldanix.yx.model.listener.ApiCallback;
import com.veldanix.yx.model.centre.DialogController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Claims a gift by id through ApiClient. On success it opens the GIFT_GET dialog with the
 * returned cdk, title and description.
 */
class GiftClaimListener implements TicketDialog.TicketItemListener {

    final GiftDialog dialog;

    GiftClaimListener(GiftDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(final String gId, int position) {
        ApiClient.getInstance().receiveGift(
			this.dialog.activity, gId,
			new ApiCallback<JSONObject>() {
				@Override
				public void onFailure(int code, String msg, String rawResp) {
					GiftClaimListener.this.dialog.showToast(msg);
				}

				@Override
				public void onSuccess(final JSONObject resp) {
					// The dialog switch is posted to the dialog's main handler, so it runs on that
					// handler's thread and not on the callback's.
					GiftClaimListener.this.dialog.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							Map<String, Object> paramsMap = new HashMap<>();
							// optString returns an empty string, not null, when a key is missing.
							paramsMap.put("cdk", resp.optString("cdk"));
							paramsMap.put("title", resp.optString("title"));
							paramsMap.put("description", resp.optString("description"));
							DialogController.getInstance().showDialog(GiftClaimListener.this.dialog.activity, DialogController.FLOAT_DIALOG_TYPE.GIFT_GET, paramsMap);
						}
					});
				}
			}
		);
    }
}
