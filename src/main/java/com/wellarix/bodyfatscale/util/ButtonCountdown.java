/*
 * Disables a button and counts it down on the main thread. start sets the remaining seconds,
 * disables the button and runs tick at once. tick then re-posts itself every stepSeconds, showing
 * the count, until the count is no longer positive; at that point it restores the given text,
 * re-enables the button and calls the optional finish listener.
 */
package com.wellarix.bodyfatscale.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

/**
 * 按钮倒计时: start 后按钮不可点，每 stepSeconds 秒显示剩余秒数；结束时恢复 text、
 * 重新可点并回调 onFinish。
 */
public class ButtonCountdown {

    public interface OnFinishListener {
        void onFinish();
    }

    private final Button button;
    private final String text;
    private final int totalSeconds;
    private final int stepSeconds;
    /**
     * Bound to the main looper, so every tick after the first runs on the UI thread, which the
     * Button updates need.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnFinishListener onFinishListener;
    private int remaining;

    public ButtonCountdown(Button button, String text, int totalSeconds, int stepSeconds) {
        this.button = button;
        this.text = text;
        this.totalSeconds = totalSeconds;
        this.stepSeconds = stepSeconds;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public void start() {
        remaining = totalSeconds;
        button.setEnabled(false);
        tick.run();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining > 0) {
                button.setText(remaining + "s");
                // Example with totalSeconds 5 and stepSeconds 2: the button shows 5s, 3s, then 1s;
                // remaining then becomes -1 and the next run restores the text.
                remaining -= stepSeconds;
                handler.postDelayed(this, stepSeconds * 1000L);
            } else {
                button.setText(text);
                button.setEnabled(true);
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
            }
        }
    };
}
