/*
 * Hosts one GestureDrawline filling this frame: the constructor hands the mode, password and
 * callback straight to it, setParentView adds the frame to a host layout at full size, and
 * clearDrawlineState just forwards.
 */
package com.melvibex.YSMall.widget.gesture;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 手势密码容器：装着一个 GestureDrawline，由 setParentView 放进页面里的显示区并铺满它。
 * isVerify 为 true 时与 passWord 比较（回调 checkedSuccess/checkedFail），否则只回调录入的手势。
 */
public class GestureContentView extends FrameLayout {

    private final GestureDrawline gestureDrawline;

    public GestureContentView(Context context, boolean isVerify, String passWord, GestureDrawline.GestureCallBack callBack) {
        super(context);
        gestureDrawline = new GestureDrawline(context, isVerify, passWord, callBack);
        addView(gestureDrawline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setParentView(ViewGroup parent) {
        // Filling the host lets the drawing view size its grid from the host area.
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void clearDrawlineState(long delayTime) {
        gestureDrawline.clearDrawlineState(delayTime);
    }
}
