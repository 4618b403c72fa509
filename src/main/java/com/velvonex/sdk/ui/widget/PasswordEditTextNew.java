package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velvonex.sdk.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Password box without its own eye: the screen draws the eye as a separate ImageView and calls
 * transformStatus. Text matching an unreadable type (a stored MD5 hash) is kept masked, and the
 * OnEyeVisibleListener is told to hide the eye until the box is emptied.
 */
public class PasswordEditTextNew extends EditText {

    /**
     * Input is capped at 20 characters; a screen that fills in a stored hash sets a longer filter
     * first, and emptying the box restores this one.
     */
    private int maxLength = 20;
    /**
     * true shows the text, false masks it. Masked until a screen calls setStatus or its eye is
     * tapped, matching the eye flags of the screens that never call setStatus.
     */
    private boolean isPasswordVisible = false;
    private boolean isEyeVisible = true;
    private HashMap<StringType, Boolean> mUnReadableStrType = new HashMap<>();
    private OnEyeVisibleListener mOnEyeVisibleListener;

    /**
     * 不可读密码
     */
    public enum StringType {
        /**
         * md5
         */
        MD5
    }

    public interface OnEyeVisibleListener {
        void OnEyeVisible(boolean isVisible);
    }

    public PasswordEditTextNew(Context context) {
        super(context);
        init();
    }

    public PasswordEditTextNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditTextNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        applyStatus();
        setMaxLength(maxLength);
        setTextWatcher();
    }

    private void setMaxLength(int length) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setStatus(boolean visible) {
        isPasswordVisible = visible;
        applyStatus();
    }

    /**
     * Shows or masks the text from the screen's eye and keeps the cursor at the end. Unreadable
     * text stays masked.
     */
    public void transformStatus(boolean show) {
        isPasswordVisible = show && isEyeVisible;
        applyStatus();
        setSelection(getText().length());
    }

    private void applyStatus() {
        if (isPasswordVisible) {
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Changing the transformation method can change the typeface, so the default is restored.
        setTypeface(Typeface.DEFAULT);
    }

    /**
     * A type mapped to false is unreadable; the current text is checked again at once.
     */
    public void setUnReadableStrType(HashMap<StringType, Boolean> unReadableStrType) {
        mUnReadableStrType = unReadableStrType == null ? new HashMap<StringType, Boolean>() : unReadableStrType;
        checkReadable(getText().toString().trim());
    }

    /**
     * The listener hears the current state at once and then every change.
     */
    public void setOnEyeVisibleListener(OnEyeVisibleListener onEyeVisibleListener) {
        mOnEyeVisibleListener = onEyeVisibleListener;
        if (mOnEyeVisibleListener != null) {
            mOnEyeVisibleListener.OnEyeVisible(isEyeVisible);
        }
    }

    private void setTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkReadable(s.toString().trim());
            }
        });
    }

    /**
     * Emptying the box makes it readable again and restores the length limit; text of an
     * unreadable type masks it. Other text leaves the state as it is.
     */
    private void checkReadable(String pwdStr) {
        if (TextUtils.isEmpty(pwdStr)) {
            setMaxLength(maxLength);
            setEyeVisible(true);
            return;
        }
        for (Map.Entry<StringType, Boolean> entry : mUnReadableStrType.entrySet()) {
            if (entry.getValue() != null && entry.getValue()) {
                continue;
            }
            if (entry.getKey() == StringType.MD5 && StringUtil.isValidMessageAudio(pwdStr)) {
                isPasswordVisible = false;
                applyStatus();
                setEyeVisible(false);
            }
        }
    }

    private void setEyeVisible(boolean visible) {
        if (isEyeVisible == visible) {
            return;
        }
        isEyeVisible = visible;
        if (mOnEyeVisibleListener != null) {
            mOnEyeVisibleListener.OnEyeVisible(visible);
        }
    }
}
