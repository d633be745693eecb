/*
 * Shows the order list in three tabs, all, unpaid and completed, keyed by statusFilter as "0", "1"
 * and "2", with one cached list per filter. Choosing a tab shows that tab's cached list if it has
 * items; otherwise it starts the refresh view, and a pull calls loadOrders for the current filter.
 * loadOrders sends the filter, drops any reply whose filter no longer matches, then stores the
 * parsed list under the filter and sets a fresh adapter, or shows the empty layout. Item taps read
 * from the current filter's list and pass the order id and status to the order detail screen.
 */
package com.melvibex.YSMall.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.activity.OrderInfoActivity;
import com.melvibex.YSMall.adapter.OrderAdapter;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.util.HomeTabState;
import com.melvibex.YSMall.bean.OrderItem;
import com.melvibex.YSMall.common.BaseFragment;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.melvibex.refresh.view.RefreshFooter;
import com.melvibex.refresh.view.RefreshHeader;
import com.melvibex.refresh.widget.SpringView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单页面
 */
public class OrderFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Reused across view recreations so the list, footer and refresh setup are built once.
     */
    private View rootView;
    private RadioGroup tabGroup;//头部切换tab
    private ListView orderList;//列表
    private OrderAdapter adapterAll, adapterNoPay, adapterComplete;//列表适配器
    private RelativeLayout emptyLayout;//空布局
    private SpringView refreshView;//刷新布局
    /**
     * Shared by the tab listener, loadOrders and onItemClick; it must be set before loadOrders
     * runs, since the request sends it and the reply is filed under it.
     */
    private String statusFilter = "0";//过滤状态：0所有1待付款2已完成
    /**
     * Each list is replaced as a whole on a successful load; null and empty both count as nothing
     * cached, so choosing that tab fetches again.
     */
    private ArrayList<OrderItem> allOrders = new ArrayList<OrderItem>();//所有数据
    private ArrayList<OrderItem> unpaidOrders = new ArrayList<OrderItem>();//未付款数据
    private ArrayList<OrderItem> completedOrders = new ArrayList<OrderItem>();//完结数据

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A reused view is removed from its old parent first, because a view can have only one
        // parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_order, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //刷新状态
        if (HomeTabState.homeTag.equals("OrderFragment")) {
            loadOrders();
        }
    }

    private void initViews(View view) {
        orderList = (ListView) view.findViewById(R.id.lv_orders);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.relay_no_order);
        tabGroup = (RadioGroup) view.findViewById(R.id.rdg_order_tab);
        tabGroup.setOnCheckedChangeListener(new OrderTabListener());
        orderList.setOnItemClickListener(this);
        // The footer sits after the last order, so its position equals the list size;
        // onItemClick's bounds check skips it.
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.lv_order_footer, null);
        orderList.addFooterView(footView);
        initRefresh(view);
    }

    /**
     * 初始化刷新控件配置
     */
    private void initRefresh(View view){
        refreshView = (SpringView) view.findViewById(R.id.loan_refresh_view);
        refreshView.setType(SpringView.Type.FOLLOW);

        // Only the pull-down header is active; onLoadMore stays empty because the list has no
        // paging.
        refreshView.setEnableFooter(false);
        refreshView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads just the current filter's list; the other cached lists stay as
                // they are.
                loadOrders();
            }

            @Override
            public void onLoadMore() {
            }
        });
        refreshView.setHeader(new RefreshHeader(getActivity()));
        refreshView.setFooter(new RefreshFooter(getActivity()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picks the list for the current filter. The bounds check skips the footer and taps on a
        // null list: with 3 orders the footer is position 3 and fails position < 3. "orderState"
        // carries the tab filter, and "order_status" carries the order's own status.
        if ("0".equals(statusFilter)) {
            if (allOrders != null && allOrders.size() > 0 && position < allOrders.size()) {
                Bundle bundle = new Bundle();
                bundle.putString("order_id", allOrders.get(position).getOrder_id());
                bundle.putString("orderState", "0");
                bundle.putString("order_status", allOrders.get(position).getOrder_status());
                openActivity(OrderInfoActivity.class, bundle);
            }
        } else if ("1".equals(statusFilter)) {
            if (unpaidOrders != null && unpaidOrders.size() > 0 && position < unpaidOrders.size()) {
                Bundle bundle = new Bundle();
                bundle.putString("order_id", unpaidOrders.get(position).getOrder_id());
                bundle.putString("orderState", "1");
                bundle.putString("order_status", unpaidOrders.get(position).getOrder_status());
                openActivity(OrderInfoActivity.class, bundle);
            }
        } else if ("2".equals(statusFilter)) {
            if (completedOrders != null && completedOrders.size() > 0 && position < completedOrders.size()) {
                Bundle bundle = new Bundle();
                bundle.putString("order_id", completedOrders.get(position).getOrder_id());
                bundle.putString("orderState", "2");
                bundle.putString("order_status", completedOrders.get(position).getOrder_status());
                openActivity(OrderInfoActivity.class, bundle);
            }
        }
    }

    /**
     * 按当前状态获取订单列表
     */
    private void loadOrders()  {
        // Each path through both callbacks calls hideLoading and finishRefresh, so the spinner and
        // the pull header always stop.
        showLoading();
        RequestParams params = new RequestParams("Order@listByStatus");
        params.with("status", statusFilter);
        // A reply that comes after another tab was chosen is not filed under that tab.
        final String requestedFilter = statusFilter;
        OkGo.<String>post("https://api.mall.example/app.api")
                .tag(this)
                .upString(params.build(getActivity()))
                .execute(new JsonCallback<String>(getActivity()) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // If the tab changed in flight, for example a request for "1" answered
                        // after switching to "2", resultJson is forced to null so no list or
                        // adapter changes, but the refresh still finishes below.
                        JSONObject resultJson = requestedFilter.equals(statusFilter) ? parseResponse(response) : null;
                        if (resultJson != null) {
                            // An empty or absent "data" array shows the empty layout instead of
                            // the list, and drops the cached list for that filter.
                            JSONArray orderArray = resultJson.optJSONArray("data");
                            if (orderArray != null && orderArray.length() > 0) {
                                refreshView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                if ("0".equals(statusFilter)) {//所有的订单
                                    allOrders = (ArrayList<OrderItem>) JsonUtils.fromJsonArray(orderArray, OrderItem.class);
                                    // A new adapter over the new list replaces the old one rather
                                    // than updating it, and it is also given the filter.
                                    adapterAll = new OrderAdapter(getActivity(), allOrders, statusFilter);
                                    orderList.setAdapter(adapterAll);
                                } else if ("1".equals(statusFilter)) {//未付款的订单
                                    unpaidOrders = (ArrayList<OrderItem>) JsonUtils.fromJsonArray(orderArray, OrderItem.class);
                                    adapterNoPay = new OrderAdapter(getActivity(), unpaidOrders, statusFilter);
                                    orderList.setAdapter(adapterNoPay);
                                } else if ("2".equals(statusFilter)) {//已完结的订单
                                    completedOrders = (ArrayList<OrderItem>) JsonUtils.fromJsonArray(orderArray, OrderItem.class);
                                    adapterComplete = new OrderAdapter(getActivity(), completedOrders, statusFilter);
                                    orderList.setAdapter(adapterComplete);
                                }
                            } else {
                                refreshView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                // Null rather than an empty list, so the tab listener treats this
                                // filter as uncached and fetches it again when the tab is chosen.
                                if ("0".equals(statusFilter)) {
                                    allOrders = null;
                                } else if ("1".equals(statusFilter)) {
                                    unpaidOrders = null;
                                } else if ("2".equals(statusFilter)) {
                                    completedOrders = null;
                                }
                            }
                        }
                        if (refreshView != null)
                            refreshView.finishRefresh();
                        hideLoading();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On failure the cached lists and visible layout are left unchanged; only
                        // the loading and refresh indicators are stopped.
                        hideLoading();
                        if (refreshView != null)
                            refreshView.finishRefresh();
                    }
                });
    }

    /**
     * 切换tab的监听类
     */
    class OrderTabListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // statusFilter is set first in each case, because the refresh or load that may follow
            // reads it. A non-empty cached list is shown at once with no request; otherwise the
            // refresh view is started, or loadOrders is called directly if the refresh view is
            // null.
            switch (checkedId) {
                case R.id.rbt_all:
                    statusFilter = "0";
                    if (allOrders != null && allOrders.size() > 0) {
                        refreshView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        adapterAll = new OrderAdapter(getActivity(), allOrders, statusFilter);
                        orderList.setAdapter(adapterAll);
                    } else {
                        if (refreshView != null)
                            refreshView.startRefresh();
                        else
                            loadOrders();
                    }
                    break;
                case R.id.rbt_no_pay:
                    statusFilter = "1";
                    if (unpaidOrders != null && unpaidOrders.size() > 0) {
                        refreshView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        adapterNoPay = new OrderAdapter(getActivity(), unpaidOrders, statusFilter);
                        orderList.setAdapter(adapterNoPay);
                    } else {
                        if (refreshView != null)
                            refreshView.startRefresh();
                        else
                            loadOrders();
                    }
                    break;
                case R.id.rbt_complete:
                    statusFilter = "2";
                    if (completedOrders != null && completedOrders.size() > 0) {
                        refreshView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        // Builds a fresh adapter over the completed list each time this tab is
                        // chosen with a non-empty cache.
                        adapterNoPay = new OrderAdapter(getActivity(), completedOrders, statusFilter);
                        orderList.setAdapter(adapterNoPay);
                    } else {
                        if (refreshView != null)
                            refreshView.startRefresh();
                        else
                            loadOrders();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
