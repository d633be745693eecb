/*
 * Draws a countdown ring: a full background circle, then an arc in the primary colour covering
 * progress/MAX of a turn from the top, and the progress number in the middle.
 */
package com.melvibex.YSMall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melvibex.YSMall.R;

/**
 * 圆形倒计时进度：圆环按 progress/MAX 画弧，中间显示 progress。
 * PayWaitActivity counts 3, 2, 1, 0, so MAX is 3.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = MAX;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Values are clamped to 0..MAX; postInvalidate allows calls from a non-UI thread.
        this.progress = Math.max(0, Math.min(progress, MAX));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a fifteenth of the shorter side and the radius is inset by it; a 150 px
        // square gives a 10 px stroke and 65 px radius.
        float stroke = Math.min(getWidth(), getHeight()) / 15f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - stroke;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#e5e5e5"));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), -90, 360f * progress / MAX, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(r * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting by half of descent plus ascent centres the digits vertically on cy.
        canvas.drawText(String.valueOf(progress), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
