/*
 * A numeric password field with its own drawing: input is capped at six digits, the cursor and
 * background are hidden, and onDraw, which never calls super, paints only boxes and dots, so the
 * digits themselves never appear.
 */
package com.melvibex.YSMall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6位支付密码输入框：画6个格子，每输入一位显示一个圆点。每次内容变化都把当前长度交给监听，
 * 由监听判断是否已输满6位。
 */
public class PassWordEditText extends EditText {

    public interface OnTextEndListener {
        void onTextChangeListener(int length);
    }

    private static final int LENGTH = 6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTextEndListener onTextEndListener;

    public PassWordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this filter length() never exceeds LENGTH, so onDraw fills at most six dots.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
        setBackground(null);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener may clear the field from here (setText("")).
                if (onTextEndListener != null) {
                    // Reports after every edit, deletions included, so the listener sees lengths
                    // falling as well as rising.
                    onTextEndListener.onTextChangeListener(s.length());
                }
            }
        });
    }

    public void setOnTextEndListener(OnTextEndListener onTextEndListener) {
        this.onTextEndListener = onTextEndListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One pixel stays free at each edge for the 2 px stroke; a 602 px wide view gives 100 px
        // cells, box i spanning x 1+100i to 101+100i.
        float cell = (getWidth() - 2f) / LENGTH;
        float h = getHeight() - 2f;
        paint.setStrokeWidth(2f);
        for (int i = 0; i < LENGTH; i++) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#cccccc"));
            canvas.drawRect(1 + i * cell, 1, 1 + (i + 1) * cell, 1 + h, paint);
            if (i < length()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#333333"));
                // Each dot sits at its box's centre with radius an eighth of the smaller box side;
                // boxes 100 by 98 give 12.25 px.
                canvas.drawCircle(1 + (i + 0.5f) * cell, 1 + h / 2, Math.min(cell, h) / 8, paint);
            }
        }
    }
}
