/*
 * Forwards only onTextChanged, with its start, before and count unchanged, to the abstract
 * onTextChange; the other two callbacks stay empty, so a subclass implements a single method.
 */
package com.wellarix.bodyfatscale.other;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 只关心文字变化的 TextWatcher: 子类实现 onTextChange，其余回调为空。
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextChange(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public abstract void onTextChange(CharSequence s, int start, int before, int count);
}
