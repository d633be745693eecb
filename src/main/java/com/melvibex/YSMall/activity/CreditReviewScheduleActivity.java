/*
 * Review-status screen that shows either the under-review panel or the refused panel, chosen by
 * the "viewSelect" extra. It also loads the "head_url" extra into the avatar view as a circular
 * bitmap through Glide. The back icon opens MainActivity with page 3 and closes this screen with
 * an animation.
 */
package com.melvibex.YSMall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.melvibex.YSMall.R;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.util.CircleBitmapTransformation;
import com.melvibex.YSMall.util.StatusBarHelper;

public class CreditReviewScheduleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This default is always overwritten in initViews. getStringExtra returns null when the
     * extra is absent, and then neither branch below runs.
     */
    private String viewSelect = "1";
    private RelativeLayout underReviewLayout, refuseLayout;
    private ImageView backButton,headImage;
    private String headUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_review_schedule);
        initViews();
    }

    private void initViews() {
        viewSelect = getIntent().getStringExtra("viewSelect");
        underReviewLayout = (RelativeLayout) findViewById(R.id.relay_under_review);
        refuseLayout = (RelativeLayout) findViewById(R.id.relay_refuse);
        backButton = (ImageView) findViewById(R.id.img_back);
        headImage = (ImageView) findViewById(R.id.img_user_head);
        backButton.setOnClickListener(this);
        // "1" shows the under-review panel and "2" shows the refused panel. Any other value, or
        // null, leaves both panels as the layout defines them.
        if ("1".equals(viewSelect)) {
            underReviewLayout.setVisibility(View.VISIBLE);
            refuseLayout.setVisibility(View.GONE);
        } else if ("2".equals(viewSelect)) {
            underReviewLayout.setVisibility(View.GONE);
            refuseLayout.setVisibility(View.VISIBLE);
        }
        headUrl = getIntent().getStringExtra("head_url");
        // Glide is skipped for a null or empty URL, so the avatar keeps whatever the layout sets.
        if (!TextUtils.isEmpty(headUrl)){
            Glide.with(this).load(headUrl).asBitmap().transform(new CircleBitmapTransformation(this)).into(headImage);
        }
    }

    @Override
    protected void initStatusBar() {
        // Replaces the base class's status bar setup with StatusBarHelper, passing null as the
        // second argument.
        StatusBarHelper.setStatusBar(CreditReviewScheduleActivity.this, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                Intent intent = new Intent();
                intent.setClass(CreditReviewScheduleActivity.this,MainActivity.class);
                // The back icon starts MainActivity with the extra page set to 3 instead of simply
                // returning to the previous screen, then closes this one.
                intent.putExtra("page",3);
                startActivity(intent);
                closeWithAnim();
                break;
        }
    }
}
