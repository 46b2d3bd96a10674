// Stand-in for JumpingBeans (not served here): appends "..." to a TextView's text and lets the
// dots jump one after the other; stopJumping removes them again.
package net.frakbot.jumpingbeans;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.widget.TextView;

public class JumpingBeans {

    private static final String DOTS = "...";
    private static final long FRAME_MILLIS = 200;

    private final TextView textView;
    private final DotSpan[] dots = {new DotSpan(), new DotSpan(), new DotSpan()};
    private int frame;

    private final Runnable jump = new Runnable() {
        @Override
        public void run() {
            // Stops by itself once the text no longer holds the dots (the text was replaced).
            if (dotsStart() < 0) {
                return;
            }
            for (int i = 0; i < dots.length; i++) {
                dots[i].shift = i == frame % dots.length ? -textView.getTextSize() / 4 : 0;
            }
            frame++;
            textView.invalidate();
            textView.postDelayed(this, FRAME_MILLIS);
        }
    };

    private JumpingBeans(TextView textView, SpannableStringBuilder text, int start) {
        this.textView = textView;
        for (int i = 0; i < dots.length; i++) {
            text.setSpan(dots[i], start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text, TextView.BufferType.SPANNABLE);
        textView.post(jump);
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    /** Stops the dots and removes them from the text. */
    public void stopJumping() {
        textView.removeCallbacks(jump);
        int start = dotsStart();
        if (start >= 0) {
            Spannable text = (Spannable) textView.getText();
            for (DotSpan dot : dots) {
                text.removeSpan(dot);
            }
            textView.setText(new SpannableStringBuilder(text).delete(start, start + DOTS.length()));
        }
    }

    private int dotsStart() {
        CharSequence text = textView.getText();
        return text instanceof Spanned ? ((Spanned) text).getSpanStart(dots[0]) : -1;
    }

    public static class Builder {

        private final TextView textView;
        private SpannableStringBuilder text;
        private int dotsStart;

        Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder appendJumpingDots() {
            text = new SpannableStringBuilder(textView.getText());
            dotsStart = text.length();
            text.append(DOTS);
            return this;
        }

        public JumpingBeans build() {
            if (text == null) {
                throw new IllegalStateException("appendJumpingDots() was not called");
            }
            return new JumpingBeans(textView, text, dotsStart);
        }
    }

    /** Raises its dot by shift pixels while drawn. */
    private static class DotSpan extends CharacterStyle implements UpdateAppearance {

        float shift;

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift += (int) shift;
        }
    }
}
