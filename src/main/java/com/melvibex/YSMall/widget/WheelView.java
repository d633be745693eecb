/*
 * A ScrollView picker: setItems pads the list with blank rows, builds one TextView per entry in a
 * vertical LinearLayout and sizes the view to 2*offset+1 rows. Lifting the finger starts a check
 * that waits for scrolling to stop, snaps to the nearest row and selects it, recolouring rows and
 * telling the listener when the index changes. setOffset must come before setItems, as both
 * padding and height use it.
 */
package com.melvibex.YSMall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：显示 offset*2+1 行，中间一行为选中项。列表前后各补 offset 个空行，所以
 * onSelected 的下标包含 offset（offset 为1时第一项是1）。
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout container;
    private final List<String> items = new ArrayList<>();
    private final Paint paint = new Paint();
    private int offset = 1;
    /**
     * Measured from the first row built and kept for every later row and setItems call; 0 until
     * then.
     */
    private int itemHeight;
    private int selectedIndex;
    /**
     * Set to -1 on release so the first check never mistakes the scroll for settled.
     */
    private int lastScrollY;
    private OnWheelViewListener onWheelViewListener;

    /**
     * After a touch ends, waits until scrolling stops, snaps to the nearest row and selects it.
     */
    private final Runnable scrollStopCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            // Still moving: record the position and look again in 50 ms.
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            // Row under the top edge, rounded to nearest; with 60 px rows a scroll of 95 gives row
            // 2 and snaps to 120. The middle row shown is then row + offset.
            int row = itemHeight == 0 ? 0 : Math.round((float) y / itemHeight);
            smoothScrollTo(0, row * itemHeight);
            select(row + offset, true);
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
        paint.setColor(Color.parseColor("#cccccc"));
        paint.setStrokeWidth(2f);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        // Each pass adds a blank at both ends, so the first real item sits at index offset and
        // even the last can reach the middle row.
        for (int i = 0; i < offset; i++) {
            items.add(0, "");
            items.add("");
        }
        container.removeAllViews();
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setTextSize(16);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setPadding(0, padding, 0, padding);
            container.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (itemHeight == 0) {
                // Both specs 0 mean UNSPECIFIED, so the row reports its natural height from text
                // size and padding.
                tv.measure(0, 0);
                itemHeight = tv.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Params exist only once the view is in a layout; before that the height is left alone.
        if (lp != null) {
            lp.height = itemHeight * (offset * 2 + 1);
            setLayoutParams(lp);
        }
        // Highlights the first real item without calling the listener.
        select(offset, false);
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private void select(int index, boolean notify) {
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(Color.parseColor(i == index ? "#333333" : "#b3b3b3"));
        }
        if (notify && index != selectedIndex && onWheelViewListener != null) {
            onWheelViewListener.onSelected(index, items.get(index));
        }
        selectedIndex = index;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastScrollY = -1;
            removeCallbacks(scrollStopCheck);
            postDelayed(scrollStopCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Two lines frame the selected (middle) row.
        float top = getScrollY() + itemHeight * offset;
        canvas.drawLine(0, top, getWidth(), top, paint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, paint);
    }
}
