/*
 * Shows the user's message list, loaded page by page from the API. onCreate and a pull-down
 * refresh both call loadMessages. The pull-up footer is disabled, so only these two paths start a
 * load. nextPage holds the page to request: "1" marks a fresh load that discards old messages, and
 * each response replaces it with the server's page.next.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.MessageAdapter;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.bean.Message;
import com.melvibex.YSMall.common.BaseActivity;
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

public class MessageActivity extends BaseActivity {

    private SpringView springView;
    private ListView listView;
    private MessageAdapter adapter;
    /**
     * Page to request, kept as a string. "1" makes onSuccess start a new list.
     */
    String nextPage = "1";
    /**
     * Messages gathered across responses; replaced when a load starts at page "1".
     */
    private ArrayList<Message> messages = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initViews();
        initRefresh();
        loadMessages();
    }

    private void initViews() {
        initTitleBar("消息中心", "");
        listView = (ListView) findViewById(R.id.lv_message);
        // The footer view sits below the last message.
        View footerView = LayoutInflater.from(this).inflate(R.layout.lv_collection_footer, null);
        listView.addFooterView(footerView);
    }

    private void initRefresh() {
        springView = (SpringView) findViewById(R.id.pull_view);
        springView.setType(SpringView.Type.FOLLOW);
        // With the footer off, pulling up never calls onLoadMore.
        springView.setEnableFooter(false);
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {// 刷新
                // Resetting to "1" makes the next response replace the list instead of adding to
                // it.
                nextPage = "1";
                loadMessages();
            }

            @Override
            public void onLoadMore() {// 加载更多
            }

        });
        // 下拉动画
        springView.setHeader(new RefreshHeader(this));
        // 上拉动画
        springView.setFooter(new RefreshFooter(this));
    }

    private void loadMessages() {
        showLoadingDialog();

        RequestParams params = new RequestParams("User@userMessages");
        params.with("page", nextPage);
        params.with("page_size", "10");
        // Tagging the request with the activity lets it be cancelled by that tag.
        PostRequest<String> request = OkGo.<String>post("https://api.shop.example/api").tag(this);
        request.upString(params.build(context)).execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = parseResponse(response);
                JSONArray dataArray = null;
                JSONObject pageObject = null;
                if (jsonObject != null) {
                    dataArray = jsonObject.optJSONArray("data");
                    pageObject = jsonObject.optJSONObject("page");
                    // Checked before nextPage is overwritten: after a refresh, nextPage "1" resets
                    // the list, then a page.next of "2" is stored for the following request.
                    if ("1".equals(nextPage)) {
                        messages = new ArrayList<>();
                    }
                    if (pageObject != null) {
                        // optString yields "" when "next" is missing.
                        nextPage = pageObject.optString("next");
                    }
                    if (dataArray != null && dataArray.length() > 0) {
                        // The page's items are appended after any kept from earlier pages.
                        ArrayList<Message> pageMessages = (ArrayList<Message>) JsonUtils.fromJsonArray(dataArray, Message.class);
                        messages.addAll(pageMessages);
                    }
                    // A new adapter is set on every successful parse, even when the page held no
                    // items.
                    adapter = new MessageAdapter(MessageActivity.this, messages);
                    listView.setAdapter(adapter);
                }
                // The dialog and the refresh indicator are closed whether or not the body parsed.
                dismissLoadingDialog();
                if (springView != null) {
                    springView.finishRefresh();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // On error, nextPage and the message list keep their previous values.
                super.onError(response);
                dismissLoadingDialog();
                if (springView != null) {
                    springView.finishRefresh();
                }
            }
        });
    }
}
