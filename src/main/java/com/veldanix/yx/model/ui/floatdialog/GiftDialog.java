/*
 * Shows a paged list of claimable gifts and loads more as the list is scrolled to its end.
 * onCreate asks for page 1 before initViews builds the list, adapter and footer, and each reply
 * does its UI work in runnables posted to mainHandler. Each page's items are appended to gifts,
 * the adapter's list; a page of fewer than five removes the footer and stops paging. The footer's
 * visibility marks a load in flight: reaching it shows it and asks for page+1, and every reply,
 * success or failure, hides it. Claiming a row opens the GIFT_GET dialog.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.veldanix.yx.model.bean.GiftBean;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.listener.ApiCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.log.GameLogger;
import com.veldanix.yx.model.http.ApiClient;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.ResUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftDialog extends BaseDialog implements View.OnClickListener, AbsListView.OnScrollListener {

    private View rootView;
    private ListView listView;
    private ImageView closeButton;

    /**
     * Backing list of giftAdapter; entries are only appended, in page order.
     */
    List<GiftBean> gifts = new ArrayList<>();
    public List<GiftBean> giftList = new ArrayList<>();
    GiftAdapter giftAdapter;

    Activity activity;

    private int visibleCount;
    /**
     * ListView position of the last visible row, footer included, as set by the latest onScroll.
     */
    private int lastVisible = 0;

    /**
     * Load-more row under the list: VISIBLE while a page request is pending, GONE otherwise.
     */
    public View footerView;

    /**
     * The number of the most recently requested page that has not failed, starting at 1.
     */
    public int page = 1;

    UserInfo userInfo = GameCentre.getInstance().getUserInfo();

    public GiftDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page 1 is requested before the views exist; the reply touches views only inside
        // runnables posted to mainHandler.
        loadGifts(page);
        initViews();
        setContentView(rootView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /******************************  UI & Event  **************************************/

    private void initViews() {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(ResUtils.getLayoutId(context, "yw_dialog_float_gift"), null);
        listView = rootView.findViewById(ResUtils.getViewId(context, "yw_buoy_gift_list"));
        closeButton = rootView.findViewById(ResUtils.getViewId(context, "yw_buoy_gift_close"));
        // Inflated with a null parent, so the root layout params of the footer layout are not
        // applied.
        footerView = inflater.inflate(ResUtils.getLayoutId(context, "yw_gift_load_more"), null);

        giftAdapter = new GiftAdapter(activity, gifts);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        listView.setAdapter(giftAdapter);

        closeButton.setOnClickListener(this);

        // Claims from the adapter's rows take the same path as GiftClaimListener: a success opens
        // GIFT_GET with the returned code, title and description, and a failure shows the message.
        giftAdapter.setClaimListener(new GiftAdapter.GiftClaimListener() {
            @Override
            public void claimGift(String gId, int position) {
                ApiClient.getInstance().receiveGift(
					    activity, gId,
                        new ApiCallback<JSONObject>() {
                            @Override
                            public void onSuccess(final JSONObject resp) {

                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, Object> paramsMap = new HashMap<>();
                                        paramsMap.put("cdk", resp.optString("cdk"));
                                        paramsMap.put("title", resp.optString("title"));
                                        paramsMap.put("description", resp.optString("description"));
                                        DialogController.getInstance().showDialog(activity, DialogController.FLOAT_DIALOG_TYPE.GIFT_GET, paramsMap);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int code, String msg, String rawResp) {
                                showToast(msg);
                            }
                        }
                );
            }
        });
    }

    private void loadGifts(int page) {
        ApiClient.getInstance().getGiftList(
			activity, page,
			new ApiCallback<JSONObject>() {
				@Override
				public void onSuccess(JSONObject resp) {
					// optJSONArray returns null, not an empty array, when list is absent or not an
					// array.
					final JSONArray array = resp.optJSONArray("list");
					GameLogger.error("array:" + array);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// The list backs the adapter, so it grows on the main thread, where
							// the adapter is notified.
							for (int i = 0; i < array.length(); i++) {
								GiftBean giftBean = new GiftBean();
								JSONObject giftObject = array.optJSONObject(i);
								giftBean.setGiftId(giftObject.optString("gId"));
								giftBean.setGiftName(giftObject.optString("giftName"));
								giftBean.setIsGet(giftObject.optString("isGet"));
								gifts.add(giftBean);
							}
							// Five is the full-page size. A page of, say, 3 gifts is taken as the
							// last one, so the footer is removed and scrolling to the end triggers
							// nothing more. A page of 5 or more only hides the footer, so the next
							// page can be requested.
							if (array.length() < 5) {
								hideFooterAndRemove();
							} else {
								hideFooter();
							}
							// Notifying after the appends makes the ListView read the new count
							// and rows.
							giftAdapter.notifyDataSetChanged();
						}
					});
				}

				@Override
				public void onFailure(int code, String msg, String rawResp) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// the failed page is asked for again when the footer is reached again
							GiftDialog.this.page -= 1;
							hideFooter();
						}
					});
					showToast(msg);
				}
			}
		);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            DialogController.getInstance().closeDialog();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: with 10 gifts the footer sits at position 10, so a scroll that settles with
        // lastVisible 10 shows the footer and raises page from 1 to 2. After the footer is removed
        // the last position is 9, which never matches 10, so no more loads start.
        int itemsLastIndex = this.giftAdapter.getCount() - 1;// 数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1;// 加上底部的loadMoreView项
        // The footer shows while a page loads, so no other page is asked for until it is hidden.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisible == lastIndex && footerView.getVisibility() != View.VISIBLE) {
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
        // page is raised before the request so it names the page being asked for; the failure path
        // lowers it back.
        this.page += 1;
        loadGifts(this.page);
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
}
