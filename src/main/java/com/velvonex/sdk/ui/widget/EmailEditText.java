/*
 * An EditText that shows a clear icon on its right side whenever its trimmed text is non-empty,
 * and empties the field when that icon is tapped. init registers the view as its own touch
 * listener and text watcher, so every constructor must call it. Text changes decide whether the
 * icon is shown. A tap on the icon clears the text, which runs afterTextChanged again and hides
 * the icon.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.velvonex.sdk.fanti.R;

public class EmailEditText extends EditText implements View.OnTouchListener, TextWatcher {
    private EmailEditText mEditText;
    private Drawable mClearDrawable;

    public EmailEditText(Context context) {
        super(context);
        init();
    }

    public EmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmailEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mEditText = this;
        // Bounds are set by hand because setCompoundDrawables draws each drawable with its current
        // bounds and does not size it itself.
        mClearDrawable = getResources().getDrawable(R.drawable.close_little);
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setOnTouchListener(this);
        addTextChangedListener(this);
    }

    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // Only the right slot (index 2) changes; the left, top and bottom drawables are passed
        // back unchanged.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (right == null) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        // The hit zone is the icon's width measured in from the right padding: with width 300,
        // right padding 10 and an icon 40 wide, any x above 250 clears the text.
        if (event.getX() > getWidth() - getPaddingRight() - right.getIntrinsicWidth()) {
            setText("");
        }
        // Returning false lets the EditText still handle the touch as usual, such as placing the
        // cursor.
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String emailStr = mEditText.getText().toString().trim();
        // The text is trimmed first, so whitespace-only input also hides the icon.
        if (TextUtils.isEmpty(emailStr)) {
            setClearIconVisible(false);
        } else {
            setClearIconVisible(true);
        }
    }
}
