/*
 * Shows a three-page swipeable intro of images with a row of dot indicators, and a start button
 * that appears on the last page. Tapping start stores Introduction_show as true in preferences,
 * then opens MainActivity and finishes. initPages must run before initIndicators, which sizes its
 * dot array from the pages list.
 */
package com.melvibex.YSMall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.GuidePageAdapter;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.YSMall.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class IntroductionActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    private ViewPager viewPager;
    private TextView startButton;
    private List<View> pageViews;
    private ImageView indicatorView;
    private ImageView[] indicators;
    private int[] pageImages;
    private ViewGroup indicatorContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(R.layout.activity_introduction);
        startButton = findViewById(R.id.guide_ib_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.getInstance(context).putBoolean("Introduction_show", true);
                startActivity(new Intent(IntroductionActivity.this, MainActivity.class));
                finish();
            }
        });
        initPages();
        initIndicators();
    }

    private void initIndicators() {
        indicatorContainer = findViewById(R.id.guide_ll_point);
        // One dot per page; the first is focused to match the pager's starting position 0.
        indicators = new ImageView[pageViews.size()];
        int size = pageViews.size();
        for (int i = 0; i < size; i++) {
            indicatorView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are in pixels, not dp.
            params.setMargins(15,15,15,15);
            indicatorView.setLayoutParams(params);
            indicators[i] = indicatorView;
            if (i == 0) {
                indicatorView.setBackgroundResource(R.mipmap.page_indicator_focused);
            } else {
                indicatorView.setBackgroundResource(R.mipmap.page_indicator_unfocused);
            }
            indicatorContainer.addView(indicators[i]);
        }
    }

    private void initPages() {
        viewPager = findViewById(R.id.guide_vp);
        // pageImages and pageViews have the same length, which onPageSelected relies on when it
        // indexes indicators.
        pageImages = new int[]{R.mipmap.item01, R.mipmap.item02, R.mipmap.item03};
        pageViews = new ArrayList<>();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0, length = pageImages.length; i < length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(pageImages[i]);
            pageViews.add(imageView);
        }
        viewPager.setAdapter(new GuidePageAdapter(pageViews));
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Marks the selected dot focused and every other dot unfocused; selecting page 1 focuses
        // dot 1 and unfocuses dots 0 and 2.
        for (int j = 0, length = pageImages.length; j < length; j++) {
            indicators[i].setBackgroundResource(R.mipmap.page_indicator_focused);
            if (i != j) {
                indicators[j].setBackgroundResource(R.mipmap.page_indicator_unfocused);
            }
        }
        // The start button shows only on the last page (index 2 of 3) and hides again when the
        // user swipes back.
        if (i == pageImages.length - 1) {
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
