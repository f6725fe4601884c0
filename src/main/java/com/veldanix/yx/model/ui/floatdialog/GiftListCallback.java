/*
 * Handles a gift-list reply for a GiftDialog. On success it turns each entry of the list array
 * into a GiftBean and appends it to the dialog's gifts. It then uses the main handler to hide the
 * footer when fewer than five came back and to refresh the adapter. On failure it hides the footer
 * and shows the message as a toast.
 */
package com.veldanix.yx.model.ui.floatdialog;

import com.veldanix.yx.model.listener.ApiCallback;
import com.veldanix.yx.model.log.GameLogger;
import com.veldanix.yx.model.bean.GiftBean;

import org.json.JSONArray;
import org.json.JSONObject;

class GiftListCallback implements ApiCallback<JSONObject> {

    final GiftDialog dialog;

    GiftListCallback(GiftDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFailure(int code, String msg, String rawResp) {
        this.dialog.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GiftListCallback.this.dialog.hideFooter();
            }
        });
        this.dialog.showToast(msg);
    }

    @Override
    public void onSuccess(JSONObject resp) {
        final JSONArray array = resp.optJSONArray("list");
        GameLogger.error("array:" + array);
        // Beans are appended before the post, so only the footer change and the adapter refresh
        // run on the main handler.
        for (int i = 0; i < array.length(); i++) {
            GiftBean giftBean = new GiftBean();
            JSONObject giftObject = array.optJSONObject(i);
            giftBean.setGiftId(giftObject.optString("gId"));
            giftBean.setGiftName(giftObject.optString("giftName"));
            giftBean.setIsGet(giftObject.optString("isGet"));
            this.dialog.gifts.add(giftBean);
        }
        this.dialog.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (array.length() < 5) {
                    GiftListCallback.this.dialog.hideFooter();
                }
                GiftListCallback.this.dialog.giftAdapter.notifyDataSetChanged();
            }
        });
    }
}
