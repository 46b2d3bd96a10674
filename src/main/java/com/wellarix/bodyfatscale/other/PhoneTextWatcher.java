/*
 * Rewrites the watched field's text after every edit into grouped phone digits, then puts the
 * caret back after the same number of digits it followed before. afterTextChanged does the
 * replacement and format builds the new text. countDigits and positionAfterDigits carry the caret
 * across the spaces that were inserted or removed.
 */
package com.wellarix.bodyfatscale.other;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 手机号输入格式化: 只留数字、最多 11 位，按 3-4-4 加空格显示（如 "138 0013 8000"）。
 * 取值时调用方去掉空格即可。
 */
public class PhoneTextWatcher implements TextWatcher {

    private static final int MAX_DIGITS = 11;

    private final EditText editText;
    /**
     * Set while this watcher replaces the text itself, since Editable.replace fires
     * afterTextChanged again and would otherwise reformat recursively.
     */
    private boolean formatting;

    public PhoneTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String current = s.toString();
        String formatted = format(current);
        if (!formatted.equals(current)) {
            // 光标前有几个数字，格式化后就放在第几个数字之后
            int selection = editText.getSelectionEnd();
            // Clamped because the selection can be -1 or past the text. Example: typing 8 at the
            // end of "138 0013" gives "138 00138" with 8 digits before the caret; the formatted
            // "138 0013 8" puts it at 10.
            int digitsBefore = countDigits(current.substring(0, Math.max(0, Math.min(selection, current.length()))));
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            editText.setSelection(positionAfterDigits(formatted, digitsBefore));
        }
    }

    private static String format(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length() && digits.length() < MAX_DIGITS; i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                out.append(' ');
            }
            out.append(digits.charAt(i));
        }
        return out.toString();
    }

    private static int countDigits(String text) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                n++;
            }
        }
        return n;
    }

    private static int positionAfterDigits(String formatted, int digits) {
        if (digits <= 0) {
            return 0;
        }
        int seen = 0;
        for (int i = 0; i < formatted.length(); i++) {
            char c = formatted.charAt(i);
            if (c >= '0' && c <= '9' && ++seen == digits) {
                return i + 1;
            }
        }
        // Reached when fewer digits remain than were counted, such as a twelfth digit dropped by
        // the 11-digit cap; the caret then goes to the end.
        return formatted.length();
    }
}
