/*
 * Shows the user's vouchers as a paged list under a greeting that highlights the username, and
 * loads more as the list is scrolled to its end. onCreate asks for page 1 before initViews builds
 * the list, adapter and footer. Each reply does its UI work through mainHandler. A page's vouchers
 * are appended to tickets, the adapter's list, and a page of fewer than five removes the footer so
 * paging stops. The footer's visibility marks a load in flight: reaching it shows it and asks for
 * page+1, and each reply hides it. A failure with nothing loaded closes the dialog.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldanix.yx.model.bean.TicketBean;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.listener.ApiCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.log.GameLogger;
import com.veldanix.yx.model.http.ApiClient;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketDialog extends BaseDialog implements View.OnClickListener, AbsListView.OnScrollListener {

    private View rootView;
    private ListView listView;
    private ImageView closeButton;
    private TextView titleText;

    /**
     * Backing list of ticketAdapter; it is only appended to, in page order, and its size decides
     * how a failure is handled.
     */
    private List<TicketBean> tickets = new ArrayList<>();
    public List<TicketBean> ticketList = new ArrayList<>();
    private TicketAdapter ticketAdapter;

    private Activity activity;

    private int visibleCount;
    /**
     * ListView position of the last visible row, footer included, as set by the latest onScroll.
     */
    private int lastVisible = 0;

    public TextView loadMoreText;
    public ProgressBar progressBar;

    /**
     * Load-more row under the list: VISIBLE while a page request is pending, GONE otherwise.
     */
    public View footerView;

    /**
     * Number of the latest page requested that has not failed, starting at 1; raised before each
     * request and lowered when a later page fails.
     */
    public int page = 1;

    UserInfo userInfo = GameCentre.getInstance().getUserInfo();

    public TicketDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page 1 is requested before the views are built; the reply touches views only inside
        // runnables posted to mainHandler.
        loadTickets(page);
        initViews();
        setContentView(rootView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /******************************  UI & Event  **************************************/

    private void initViews() {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(ResUtils.getLayoutId(context, "yw_dialog_float_ticket"), null);
        listView = rootView.findViewById(ResUtils.getViewId(context, "yw_buoy_ticket_list"));
        closeButton = rootView.findViewById(ResUtils.getViewId(context, "yw_buoy_ticket_close"));
        titleText = rootView.findViewById(ResUtils.getViewId(context, "yw_buoy_ticket_txt"));

        footerView = inflater.inflate(ResUtils.getLayoutId(context, "yw_gift_load_more"), null);
        progressBar = footerView.findViewById(ResUtils.getViewId(context, "yw_load_more_progress"));
        loadMoreText = footerView.findViewById(ResUtils.getViewId(context, "yw_load_more_tv"));

        ticketAdapter = new TicketAdapter(activity, tickets);

        // The username is read again from GameCentre here, not from the userInfo field.
        String nickName = GameCentre.getInstance().getUserInfo().profile.getUsername();
        String contentText = "您好，用户" + nickName + "！以下是您的代金券详情：";
        // The span runs from the position CommonUtils.indexOf gives for the name and covers the
        // name's length; a 6-character name found at 5 is colored over 5 to 11.
        int startNick = CommonUtils.indexOf(contentText, nickName);

        SpannableStringBuilder style = new SpannableStringBuilder(contentText);
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted right after the name would take the color
        // and text inserted right before it would not.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FE3E00")),
                startNick,
                startNick + nickName.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        titleText.setText(style);

        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        listView.setAdapter(ticketAdapter);

        closeButton.setOnClickListener(this);
    }

    private void loadTickets(int page) {
        ApiClient.getInstance().getTicketList(activity, page,
                new ApiCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject resp) {
                        // optJSONArray returns null, not an empty array, when list is absent or
                        // not an array.
                        final JSONArray array = resp.optJSONArray("list");
                        GameLogger.error("array:" + array);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // the adapter's list grows on the main thread, where it is notified
                                for (int i = 0; i < array.length(); i++) {
                                    TicketBean ticketBean = new TicketBean();
                                    JSONObject ticketObject = array.optJSONObject(i);
                                    ticketBean.setVoucherId(ticketObject.optString("voucherId"));
                                    ticketBean.setMoney(ticketObject.optString("money"));
                                    ticketBean.setUseMoney(ticketObject.optString("useMoney"));
                                    ticketBean.setAddTime(ticketObject.optString("addTime"));
                                    ticketBean.setExpireAt(ticketObject.optString("expireat"));
                                    tickets.add(ticketBean);
                                }
                                // Five is the full-page size: a page of 3 vouchers is taken as the
                                // last one and the footer is removed, while 5 or more only hides
                                // it so the next page can be requested.
                                if (array.length() < 5) {
                                    hideFooterAndRemove();
                                } else {
                                    hideFooter();
                                }
                                // Notifying after the appends makes the ListView read the new
                                // count and rows.
                                ticketAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg, String rawResp) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If a failure comes after some vouchers have loaded, those are
                                // kept, the footer is hidden and the failed page is asked for again
                                // when it is reached. With nothing loaded, the whole dialog is closed.
                                if (tickets != null && tickets.size() > 0) {
                                    TicketDialog.this.page -= 1;
                                    hideFooter();
                                } else {
                                    DialogController.getInstance().closeDialog();
                                }
                            }
                        });
                        showToast(msg);
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        if (v == this.closeButton) {
            DialogController.getInstance().closeDialog();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: with 10 vouchers the footer sits at position 10, so a scroll that settles with
        // lastVisible 10 starts page 2. With the footer removed the last position is 9, which
        // never matches, so paging stops.
        int itemsLastIndex = this.ticketAdapter.getCount() - 1;// 数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1;// 加上底部的loadMoreView项
        // The footer shows while a page loads, so no other page is asked for until it is hidden.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && this.lastVisible == lastIndex
                && footerView.getVisibility() != View.VISIBLE) {
            footerView.setVisibility(View.VISIBLE);
            loadNextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleCount = visibleItemCount;
        // For example, a first visible position of 4 with 7 rows visible gives 4 + 7 - 1 = 10.
        lastVisible = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        // page is raised before the request so it names the page being asked for; a failure after
        // vouchers are shown lowers it back.
        this.page += 1;
        loadTickets(this.page);
    }

    /**
     * 隐藏底部
     */
    public void hideFooter() {
        footerView.setVisibility(View.GONE);
        // Asks the activity to rebuild its options menu after the footer changes.
        activity.invalidateOptionsMenu();
    }

    public void hideFooterAndRemove() {
        footerView.setVisibility(View.GONE);
        activity.invalidateOptionsMenu();
        // Removing the footer stops paging, because the list's last position then falls one short
        // of the index onScrollStateChanged waits for.
        listView.removeFooterView(footerView);
    }

    class TicketViewHolder {
        TextView titleView;
        TextView descView;
    }

    /**
     * Row-click callback carrying an item id and its list position; TicketClickListener calls it,
     * and GiftClaimListener implements it by claiming that id as a gift.
     */
    public interface TicketItemListener {
        void onItemClick(String gId, int position);
    }
}
