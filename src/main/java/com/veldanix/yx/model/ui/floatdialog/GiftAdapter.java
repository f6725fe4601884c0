/*
 * Lists gifts in a float dialog, inflating one row per GiftBean and reusing rows through a holder
 * stored in the view tag. Each row shows the gift name and a claim button whose background and
 * label depend on the gift's claimed status. Tapping the button passes the gift id and row
 * position to whatever GiftClaimListener was set through setClaimListener. The adapter reads the
 * caller's list directly, so the caller changes that list and then notifies the adapter to refresh
 * the rows.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.model.bean.GiftBean;
import com.veldanix.yx.model.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds GiftBean rows to the gift item layout and reports claim taps through GiftClaimListener.
 */
public class GiftAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * The constructor overwrites this empty list with the caller's list, so the adapter never
     * holds a copy; passing null makes getCount throw NullPointerException.
     */
    private List<GiftBean> gifts = new ArrayList<>();
    /**
     * Stays null until setClaimListener is called, and taps are ignored while it is null.
     */
    protected GiftAdapter.GiftClaimListener listener;

    public interface GiftClaimListener {
        /**
         * position is the row index, which is also the gift's index in the adapter's list.
         */
        void claimGift(String giftId, int position);
    }

    public GiftAdapter(Activity context, List<GiftBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.activity = context;
        this.gifts = list;
    }

    public int getCount() {
        return this.gifts.size();
    }

    /**
     * Returns the position, not the GiftBean; callers look the gift up in the list themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * Ids are just row indexes, so they shift whenever the list is reordered or items are removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        final GiftViewHolder gift;
        // A row is inflated only when there is no recycled view; ResUtils resolves the layout and
        // view ids by name at runtime.
        if (view == null) {
            gift = new GiftViewHolder();
            view = this.inflater.inflate(ResUtils.getLayoutId(this.activity, "yw_dialog_float_gift_item"), null, false);
            gift.icon = (ImageView)view.findViewById(ResUtils.getViewId(this.activity, "yw_gift_img"));
            gift.name = (TextView)view.findViewById(ResUtils.getViewId(this.activity, "yw_gift_name"));
            gift.claimButton = (TextView)view.findViewById(ResUtils.getViewId(this.activity, "yw_gift_get"));
            view.setTag(gift);
        } else {
            gift = (GiftViewHolder)view.getTag();
        }

        // getIsGet() must not be null here, or the equals call below throws.
        final GiftBean item = this.gifts.get(position);
        gift.name.setText(item.getGiftName());
        // Status "1" means the gift has already been claimed
        if (item.getIsGet().equals("1")) {
            gift.claimButton.setBackgroundResource(ResUtils.getDrawableId(this.activity, "yw_btn_grey"));
            gift.claimButton.setText("已领取");
        } else {
            gift.claimButton.setBackgroundResource(ResUtils.getDrawableId(this.activity, "yw_btn_red"));
            gift.claimButton.setText("领取");
        }

        // The click listener is set again on every bind, so a recycled button reports the gift of
        // the row it now shows, not the one it was first made for.
        gift.claimButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the list is already shown
                // still receives taps.
                if (GiftAdapter.this.listener != null) {
                    GiftAdapter.this.listener.claimGift(item.getGiftId(), position);
                }

            }
        });
        return view;
    }

    public void setClaimListener(GiftClaimListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row rather than on every bind.
     */
    class GiftViewHolder {
        ImageView icon;
        TextView name;
        TextView claimButton;
    }
}
