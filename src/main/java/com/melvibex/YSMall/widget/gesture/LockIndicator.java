/*
 * Shows a gesture code as a small 3x3 grid: setPath stores the digit string, turning null into
 * empty, and redraws, and onDraw fills node i when digit '1'+i appears in it and outlines it
 * otherwise.
 */
package com.melvibex.YSMall.widget.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势密码缩略图：3x3 小圆点，已经过的点（编号 1-9）填充显示。
 */
public class LockIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String path = "";

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2f);
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nodes start from the top-left corner rather than being centred; a 90 px square gives 30
        // px cells and 9 px circles.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            boolean selected = path.indexOf('1' + i) >= 0;
            paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(Color.parseColor(selected ? "#00b2e5" : "#cccccc"));
            canvas.drawCircle(cell * (i % 3 + 0.5f), cell * (i / 3 + 0.5f), cell * 0.3f, paint);
        }
    }
}
