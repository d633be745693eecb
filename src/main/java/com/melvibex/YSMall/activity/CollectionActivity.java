/*
 * Shows the user's collected stores in a list fetched from the gateway, with pull-down refresh.
 * onCreate builds the list and the refresh widget. Both onResume and the refresh listener call
 * loadCollections, which posts "Partner@collectList". A non-empty reply gets a fresh adapter; an
 * empty one shows the empty view; either way the loading dialog and the refresh end afterwards.
 * Item taps read the collections field filled by the last non-empty reply and open StoreActivity
 * with the store id, logo and saved coordinates.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.CollectionAdapter;
import com.melvibex.YSMall.bean.Collection;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.melvibex.refresh.view.RefreshFooter;
import com.melvibex.refresh.view.RefreshHeader;
import com.melvibex.refresh.widget.SpringView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView collectionListView;
    private LinearLayout emptyView;
    private CollectionAdapter collectionAdapter;
    /**
     * Replaced only by a non-empty reply. An empty reply leaves the previous list here but hides
     * it, so onItemClick still reads the last shown list.
     */
    private ArrayList<Collection> collections;

    /**
     * Assigned in initRefresh. The callbacks check it for null before ending the refresh.
     */
    private SpringView refreshView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        // initViews must run before a load, and so must initRefresh. Both do, because onResume
        // (which loads) always follows onCreate.
        initViews();
        initRefresh();
    }

    /**
     * 下拉刷新
     */
    private void initRefresh() {
        refreshView = (SpringView) findViewById(R.id.view_refresh);
        refreshView.setType(SpringView.Type.FOLLOW);
        // Only pull-down refresh is used. The footer is disabled, and onLoadMore does nothing.
        refreshView.setEnableFooter(false);
        refreshView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCollections();
            }

            @Override
            public void onLoadMore() {

            }
        });
        refreshView.setHeader(new RefreshHeader(CollectionActivity.this));
        refreshView.setFooter(new RefreshFooter(CollectionActivity.this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, including the first one after onCreate, so the list is
        // reloaded whenever the user comes back to this screen.
        loadCollections();
    }

    private void initViews() {
        initTitleBar("我的收藏", "");
        collectionListView = (ListView) findViewById(R.id.lv_collection_list);
        emptyView = (LinearLayout) findViewById(R.id.linear_no_collection);
        // The footer sits after the data rows, so item positions 0..n-1 match indexes in
        // collections. With 3 items the footer is position 3, and the bounds check in onItemClick
        // ignores it.
        View mFooterView = LayoutInflater.from(this).inflate(R.layout.lv_collection_footer, null);
        collectionListView.addFooterView(mFooterView);
    }

    private void loadCollections() {
        showLoadingDialog();
        RequestParams params = new RequestParams("Partner@collectList");
        PostRequest<String> request = OkGo.<String>post("https://api.mall.example/gateway.api")
                .tag(this)
                .upString(params.build(context));
        request.execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject data = parseResponse(response);
                if (data != null) {
                    JSONArray array = data.optJSONArray("list");
                    // Only a non-empty list replaces the adapter and shows the list. An empty or
                    // missing list shows the empty view instead.
                    if (array != null && array.length() > 0) {
                        emptyView.setVisibility(View.GONE);
                        refreshView.setVisibility(View.VISIBLE);
                        // The unchecked cast assumes JsonUtils.fromJsonArray returns an ArrayList.
                        // The adapter and the click handler share this same list object.
                        collections = (ArrayList<Collection>) JsonUtils.fromJsonArray(array, Collection.class);
                        collectionAdapter = new CollectionAdapter(CollectionActivity.this, collections);
                        collectionListView.setAdapter(collectionAdapter);
                        collectionListView.setOnItemClickListener(CollectionActivity.this);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        refreshView.setVisibility(View.GONE);
                    }
                }
                // Reached whether or not parseResponse returned data. The onError path ends the
                // dialog and the refresh on its own.
                dismissLoadingDialog();
                if (refreshView != null) {
                    refreshView.finishRefresh();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                if (refreshView != null) {
                    refreshView.finishRefresh();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Guards against taps that arrive before any non-empty load and against the footer
        // position.
        if (collections != null && collections.size() > 0 && collections.size() > i) {
            Collection collection = collections.get(i);
            String is_normal = collection.getIs_normal();
            // Stores whose is_normal is "1" or "3" are not opened. Any other value, including
            // null, opens the store, e.g. "2".
            if (!"1".equals(is_normal) && !"3".equals(is_normal)) {
                Bundle bundle = new Bundle();
                bundle.putString("partner_id", collection.getPartner_id());
                bundle.putString("store_logo", collection.getPartner_header_img());
                // Both coordinates default to an empty string when nothing has been saved, and
                // they are passed on as they are.
                String lat = PrefsHelper.getInstance(this).getString("loation_lat", "");
                String lng = PrefsHelper.getInstance(this).getString("location_lng", "");
                bundle.putString("lat", lat);
                bundle.putString("lng", lng);
                pushActivityWithBundle(StoreActivity.class, bundle);
            }
        }

    }
}
