/*
 * Builds a title-less loading dialog entirely in code. A centered vertical LinearLayout on a
 * rounded, mostly opaque black GradientDrawable holds an indeterminate ProgressBar and a white
 * label taken from string_loading. The window background is made transparent so that only the
 * rounded panel shows, and touches outside the panel do not cancel the dialog.
 */
package com.wellarix.bodyfatscale.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.util.AppUtils;

/**
 * 加载中对话框: 圆角深色底上一个转圈和"加载中..."，内容在代码里搭建。
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Window features have to be requested before content is added, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(context, 20);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Alpha 0xCC is 204 of 255, about 80% opacity over black.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(context, 8));
        content.setBackground(background);

        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(AppUtils.getString(R.string.string_loading));
        text.setTextColor(Color.WHITE);
        text.setPadding(0, padding / 2, 0, 0);
        content.addView(text);

        setContentView(content);
        // Clearing the window's own background leaves the panel's rounded corners visible instead
        // of a rectangle behind them.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    /**
     * Converts dp to pixels with the display density and truncates the result; at density 2, 20 dp
     * gives 40 px, and the label's top padding is half of that, 20 px.
     */
    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
