/*
 * Shows vouchers as a scrolling list, filling one inflated row per TicketBean with the values of
 * getVoucherId, getMoney, getUseMoney, getAddTime and getExpireAt. Rows are reused through a
 * holder kept in the view tag, so each view lookup happens only when a row is first inflated. The
 * adapter reads straight from the list given to its constructor, so changes to that list show
 * after the adapter is notified.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.yx.model.bean.TicketBean;
import com.veldanix.yx.model.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds TicketBean rows to the ticket item layout, one text field per ticket property.
 */
public class TicketAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * The constructor replaces this empty list with the caller's own list; a null list makes
     * getCount throw NullPointerException.
     */
    private List<TicketBean> tickets = new ArrayList<>();

    public TicketAdapter(Activity context, List<TicketBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.activity = context;
        this.tickets = list;
    }

    public int getCount() {
        return this.tickets.size();
    }

    /**
     * Returns the position rather than the TicketBean.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * Ids equal row indexes, so they are not stable when the list changes order.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        TicketAdapter.TicketViewHolder holder;
        // Inflation and the five findViewById lookups run only for a new row; a recycled row takes
        // its holder from the tag.
        if (view == null) {
            holder = new TicketAdapter.TicketViewHolder();
            view = this.inflater.inflate(ResUtils.getLayoutId(this.activity, "yw_dialog_float_ticket_item"), null, false);
            holder.ticketId = (TextView)view.findViewById(ResUtils.getViewId(this.activity, "ticket_id_text"));
            holder.lines = (TextView)view.findViewById(ResUtils.getViewId(this.activity, "ticket_lines_text"));
            holder.balance = (TextView)view.findViewById(ResUtils.getViewId(this.activity, "ticket_balance_text"));
            holder.getTime = (TextView)view.findViewById(ResUtils.getViewId(this.activity, "ticket_gettime_text"));
            holder.expireTime = (TextView)view.findViewById(ResUtils.getViewId(this.activity, "ticket_time_text"));
            view.setTag(holder);
        } else {
            holder = (TicketAdapter.TicketViewHolder)view.getTag();
        }

        // Every field is rewritten on each bind, so a recycled row never keeps text from the
        // ticket it showed before.
        TicketBean ticket = this.tickets.get(position);
        holder.ticketId.setText(ticket.getVoucherId());
        holder.lines.setText(ticket.getMoney());
        holder.balance.setText(ticket.getUseMoney());
        holder.getTime.setText(ticket.getAddTime());
        holder.expireTime.setText(ticket.getExpireAt());
        return view;
    }

    /**
     * Holds the five text views of one row so they are looked up once per inflated row.
     */
    class TicketViewHolder {
        TextView ticketId;
        TextView lines;
        TextView balance;
        TextView getTime;
        TextView expireTime;
    }
}
