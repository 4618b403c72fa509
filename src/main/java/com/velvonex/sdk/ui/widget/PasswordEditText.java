/*
 * Password field with an eye icon in the right compound-drawable slot that switches between plain
 * and masked text when tapped. Two flags, isPasswordVisible and isEyeDrawableVisible, hold the
 * state, and transformStatus applies them to the icon, the transformation method and the typeface;
 * every state change goes through it. A text watcher restores the eye and the length limit when
 * the text becomes empty. It then runs a check for each type mapped to false in
 * mUnReadableStrType; for MD5, text accepted by StringUtil.isValidMessageAudio hides the eye and
 * forces masking.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：密码编辑框
 */
public class PasswordEditText extends AppCompatEditText {
    /**
     * Self reference set in init, read by the watcher and the touch handler.
     */
    private PasswordEditText mEditText;
    private Drawable mEyeDrawable;
    /**
     * Limit in characters, applied in init and applied again whenever the text empties.
     */
    private int maxLength = 20;
    /**
     * True means plain text; starting true, a new field shows its text unmasked.
     */
    private boolean isPasswordVisible = true;
    private boolean isEyeDrawableVisible = true;
    /**
     * Maps each check type to whether it is readable; only entries set to false trigger a check.
     * Empty by default, so no check runs.
     */
    private HashMap<StringType, Boolean> mUnReadableStrType = new HashMap<>();

    /**
     * 不可读密码
     */
    public enum StringType {
        /**
         * md5
         */
        MD5
    }

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mEditText = this;
        transformStatus();
        // setFilters replaces any filters set earlier, so the single 20-character limit is the
        // only filter left.
        setMaxLength(PasswordEditText.this, maxLength);
        setTextWatcher();
    }

    private void setMaxLength(EditText object, int maxLength) {
        object.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    private void transformStatus() {
        // With the eye visible the icon shows the current mode; isPasswordVisible true means plain text.
        if (isEyeDrawableVisible) {
            if (isPasswordVisible) {
                mEyeDrawable = getResources().getDrawable(R.drawable.enable_password_orange);
            } else {
                mEyeDrawable = getResources().getDrawable(R.drawable.disable_password);
            }
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to the
            // intrinsic size first.
            mEyeDrawable.setBounds(0, 0, mEyeDrawable.getIntrinsicWidth(), mEyeDrawable.getIntrinsicHeight());
            // Keeps the left, top and bottom drawables and replaces only the right one (index 2).
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mEyeDrawable, getCompoundDrawables()[3]);
        } else {
            // The eye is hidden by clearing the right slot.
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
        }
        if (isPasswordVisible) {
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Resets to the default font after each switch, so both modes use the same typeface.
        setTypeface(Typeface.DEFAULT);
    }

    /**
     * Sets the mode from outside; eye visibility is left as it is.
     */
    public void setStatus(boolean visible) {
        isPasswordVisible = visible;
        transformStatus();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // With the eye hidden the right slot is null, so taps never toggle.
                Drawable drawable = getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable == null)
                    break;
                //计算图片区域
                boolean isInnerWidth = (event.getX() > (this.getWidth() - this.getTotalPaddingRight()))
                        && (event.getX() < (this.getWidth() - this.getPaddingRight()));
                //如果没有落点在图片的区域内，则直接调用父类方法
                if (!isInnerWidth) {
                    break;
                }
                isPasswordVisible = !isPasswordVisible;
                // Focus is dropped during the switch and restored by the runnable posted 100 ms
                // later.
                this.setFocusable(false);
                transformStatus();
                // Moves the cursor to the end of the text after the switch.
                setSelection(mEditText.getText().length());
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFocusable(true);
                        setFocusableInTouchMode(true);
                        requestFocus();
                    }
                }, 100);
                break;
            default:
                break;
        }
        // Reached for every event, so a tap on the icon also gets normal EditText handling.
        return super.onTouchEvent(event);
    }

    /**
     * Replaces the whole map; it is first applied on the next text change.
     */
    public void setUnReadableStrType(HashMap<StringType, Boolean> unReadableStrType) {
        mUnReadableStrType = unReadableStrType;
    }

    private void setTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so text made only of whitespace counts as empty.
                String pwdStr = mEditText.getText().toString().trim();
                // Brings back the eye hidden by handlePwdUnReadable, but the text stays masked.
                if (TextUtils.isEmpty(pwdStr)) {
                    setMaxLength(mEditText, maxLength);
                    handlePwdReadable();
                }
                // Runs on empty text too, after the restore above.
                for (Map.Entry<StringType, Boolean> entry : mUnReadableStrType.entrySet()) {
                    handleStrUnReadable(pwdStr, entry.getKey(), entry.getValue());
                }
            }
        });
    }

    private void handleStrUnReadable(String str, StringType type, Boolean isReadable) {
        if (isReadable) {
            return;
        }

        switch (type) {
            case MD5:
                setMD5StrUnReadable(str);
                break;
            // StringType has only MD5, so this branch is not reached.
            default:
                handlePwdReadable();
                break;
        }
    }

    private void setMD5StrUnReadable(String str) {
        // Text that fails the check changes nothing, so a hidden eye returns only when the text is
        // emptied.
        if (StringUtil.isValidMessageAudio(str)) {
            handlePwdUnReadable();
        }
    }

    private void handlePwdUnReadable() {
        isEyeDrawableVisible = false;
        // With the eye gone onTouchEvent cannot toggle, so the text stays masked.
        isPasswordVisible = false;
        transformStatus();
    }

    private void handlePwdReadable() {
        // Shows the eye without changing the mode; masked text stays masked until the eye is
        // tapped.
        isEyeDrawableVisible = true;
        transformStatus();
    }
}
