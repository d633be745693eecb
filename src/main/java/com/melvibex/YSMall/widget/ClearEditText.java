/*
 * Shows a clear icon in the right compound-drawable slot only while the field is focused and holds
 * text: focus and text changes toggle it through setClearIconVisible, a touch released over that
 * slot empties the text, and an optional listener hears every focus change.
 */
package com.melvibex.YSMall.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时在右侧显示清除图标，点击图标清空内容。
 * The icon is the layout's drawableRight, or the framework's delete icon when none is given.
 */
public class ClearEditText extends EditText {

    public interface CTxtFoucusChangeListener {
        void onFoucusChange(boolean hasFocus);
    }

    private Drawable clearDrawable;
    private CTxtFoucusChangeListener foucusChangeListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 is the right drawable; it is kept here because setClearIconVisible(false) below
        // takes it out of the slot.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
        }
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
        // intrinsic size first.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
    }

    public void setCTxtFoucusChangeListener(CTxtFoucusChangeListener listener) {
        this.foucusChangeListener = listener;
    }

    public void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Indexes 0, 1 and 3 are left, top and bottom, which pass through unchanged.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap that ends on the icon clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            // The icon's span lies between the plain right padding and the total right padding,
            // which adds the drawable and its gap.
            setText("");
        }
        // The event still goes to EditText, so the cursor and focus behave as usual.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
        if (foucusChangeListener != null) {
            foucusChangeListener.onFoucusChange(focused);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called from the super constructor too, before clearDrawable is set.
        if (clearDrawable != null) {
            setClearIconVisible(isFocused() && text.length() > 0);
        }
    }
}
