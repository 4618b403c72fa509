/*
 * A reusable input row made of an icon, a text field and an optional divider line, set up from XML
 * attributes. The constructor reads the attributes into fields, then inflates, binds and applies
 * them, in that order. Reading the text returns a trimmed string, and every measure pass forces
 * the row to full width, 60 dp high, with 20 dp side margins.
 */
package com.common.lib.eightdroughtwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.lib.R;
import com.common.lib.eightdroughtutils.DensityUtil;

public class EightdRoughtInputView extends LinearLayout {

    private boolean showLine;
    private int iconResId;
    private int hintResId;
    private int backgroundResId;

    private ImageView icon;
    private EditText input;
    private View line;

    public EightdRoughtInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes missing from the XML fall back to the username drawable, the account_login
        // hint, a white background and a hidden line.
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.EightdRoughtInputView);
        showLine = ta.getBoolean(R.styleable.EightdRoughtInputView_isShowLine,false);
        iconResId = ta.getResourceId(R.styleable.EightdRoughtInputView_imRedId, R.drawable.username);
        hintResId = ta.getResourceId(R.styleable.EightdRoughtInputView_textHint, R.string.account_login);
        backgroundResId = ta.getResourceId(R.styleable.EightdRoughtInputView_background, R.color.white);
        // The values were already copied into fields, so the TypedArray can be recycled before the
        // views exist.
        ta.recycle();
        inflateLayout();
        bindViews();
        applyAttributes();
    }

    private void inflateLayout() {
        // With attachToRoot set to true, the layout's children become children of this view.
        // bindViews depends on that to find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_input,this,true);
    }

    private void bindViews() {
        input = findViewById(R.id.edInput);
        icon = findViewById(R.id.imInput);
        line = findViewById(R.id.viewLine);
    }

    private void applyAttributes() {
        setBackgroundResource(backgroundResId);
        line.setVisibility(showLine?VISIBLE:GONE);
        icon.setImageResource(iconResId);
        input.setHint(hintResId);
    }

    public String getInputText(){
        // Trimmed, so "  abc " returns "abc" and input made only of spaces returns an empty
        // string.
        return input.getText().toString().trim();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each measure pass sets the layout params the parent gave to full width, 60 dp height and
        // 20 dp side margins, overriding what the XML set.
        int width = LayoutParams.MATCH_PARENT;
        int height = DensityUtil.dp2px(getContext(),60);
        // The cast requires the parent to supply MarginLayoutParams.
        MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.leftMargin = DensityUtil.dp2px(getContext(),20);
        layoutParams.rightMargin = DensityUtil.dp2px(getContext(),20);
        // setLayoutParams asks for a new layout, so the forced sizes take effect on the following
        // pass.
        setLayoutParams(layoutParams);
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        // Adds a watcher rather than replacing one, so each call registers one more listener on
        // the field.
        input.addTextChangedListener(textWatcher);
    }
}
