/*
 * Records one gesture per touch sequence as a string of node digits: a press resets it, each DOWN
 * or MOVE event adds every unvisited node whose centre is within 0.3 cell of the finger, and the
 * release reports through the callback. onDraw rebuilds the picture from that string and the
 * sliding and wrong flags; clearDrawlineState resets them at once or after a delay during which
 * touches are swallowed.
 */
package com.melvibex.YSMall.widget.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手势密码绘制区：3x3 个点按本视图大小排布（取宽高较小者为边长并居中），手指经过一个点时连上它。
 * 点依次编号 1-9（从左到右、从上到下），手势密码就是经过的点的编号串，例如 "123658"。
 * 抬手后：校验模式下与给定密码比较并回调 checkedSuccess/checkedFail；否则回调 onGestureCodeInput。
 */
public class GestureDrawline extends View {

    public interface GestureCallBack {
        /** 录入模式下，一次手势结束 */
        void onGestureCodeInput(String inputCode);

        /** 校验模式下，手势与密码一致 */
        void checkedSuccess();

        /** 校验模式下，手势与密码不一致 */
        void checkedFail();

        /** 手指按下，开始绘制 */
        void onGestureStartSliding();
    }

    private static final int COLOR_NORMAL = Color.parseColor("#cccccc");
    private static final int COLOR_SELECTED = Color.parseColor("#00b2e5");
    private static final int COLOR_WRONG = Color.parseColor("#ff4040");

    private final boolean isVerify;
    private final String passWord;
    private final GestureCallBack callBack;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder code = new StringBuilder();
    /**
     * cell is a third of the shorter side and left and top centre the 3x3 square in the view;
     * touchX and touchY keep the last finger position for the trailing line.
     */
    private float cell, left, top, touchX, touchY;
    private boolean sliding, wrong, locked;

    /**
     * One Runnable serves both immediate and delayed clears, so removeCallbacks can cancel a
     * pending one.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            code.setLength(0);
            wrong = false;
            locked = false;
            invalidate();
        }
    };

    public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
        super(context);
        this.isVerify = isVerify;
        this.passWord = passWord;
        this.callBack = callBack;
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        cell = Math.min(w, h) / 3f;
        // A 900 by 1200 view gives cell 300, left 0 and top 150, so node centres fall at x 150,
        // 450, 750 and y 300, 600, 900.
        left = (w - cell * 3) / 2;
        top = (h - cell * 3) / 2;
    }

    private float centerX(int i) {
        // Node i (0 to 8) is at column i % 3, row i / 3; node 5, digit '6', is middle right.
        return left + cell * (i % 3 + 0.5f);
    }

    private float centerY(int i) {
        return top + cell * (i / 3 + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a wrong path is still shown (clearDrawlineState with a delay), input is ignored.
        if (locked) {
            return true;
        }
        int action = event.getActionMasked();
        touchX = event.getX();
        touchY = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            code.setLength(0);
            wrong = false;
            sliding = true;
            callBack.onGestureStartSliding();
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Every node is tested on each event, so if one event reaches two nodes they are added
            // in index order.
            for (int i = 0; i < 9; i++) {
                char c = (char) ('1' + i);
                if (code.indexOf(String.valueOf(c)) < 0
                        && Math.hypot(touchX - centerX(i), touchY - centerY(i)) < cell * 0.3f) {
                    code.append(c);
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            sliding = false;
            // A release that touched no node reports nothing, and CANCEL never reports.
            if (action == MotionEvent.ACTION_UP && code.length() > 0) {
                String input = code.toString();
                if (!isVerify) {
                    callBack.onGestureCodeInput(input);
                } else if (input.equals(passWord)) {
                    callBack.checkedSuccess();
                } else {
                    // Keeps the path in COLOR_WRONG until the next press or clear.
                    wrong = true;
                    callBack.checkedFail();
                }
            }
        }
        invalidate();
        return true;
    }

    /**
     * Clears the drawn path. With a delay the path is first shown in red and touches are ignored
     * until it is cleared.
     */
    public void clearDrawlineState(long delayTime) {
        // Dropping any pending clear means only the latest call takes effect.
        removeCallbacks(clearRunnable);
        if (delayTime > 0) {
            wrong = true;
            locked = true;
            invalidate();
            postDelayed(clearRunnable, delayTime);
        } else {
            // A delay of zero or less clears at once on the calling thread.
            clearRunnable.run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = wrong ? COLOR_WRONG : COLOR_SELECTED;
        // Widths scale with the cell: a 300 px cell gives 6 px rings and a 9 px path.
        paint.setStrokeWidth(cell * 0.02f);
        for (int i = 0; i < 9; i++) {
            boolean selected = code.indexOf(String.valueOf((char) ('1' + i))) >= 0;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(selected ? color : COLOR_NORMAL);
            // The ring radius equals the hit radius used in onTouchEvent.
            canvas.drawCircle(centerX(i), centerY(i), cell * 0.3f, paint);
            if (selected) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(i), centerY(i), cell * 0.1f, paint);
            }
        }
        if (code.length() == 0) {
            return;
        }
        Path path = new Path();
        for (int k = 0; k < code.length(); k++) {
            // Digits map back to nodes ('1' is node 0), and the path follows them in visiting
            // order.
            int i = code.charAt(k) - '1';
            if (k == 0) {
                path.moveTo(centerX(i), centerY(i));
            } else {
                path.lineTo(centerX(i), centerY(i));
            }
        }
        if (sliding) {
            path.lineTo(touchX, touchY);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(cell * 0.03f);
        canvas.drawPath(path, paint);
    }
}
