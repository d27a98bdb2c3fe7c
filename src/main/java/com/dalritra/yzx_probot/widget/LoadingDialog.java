package com.dalritra.yzx_probot.widget;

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

import com.dalritra.library.utils.DeviceUtil;

/**
 * Spinner with "请稍候..." shown while a request runs. Taps outside don't close it; Back does.
 * Dialog's own dismiss() may be called from any thread: off the dialog's thread it posts the
 * dismissal to the handler of the thread that built the dialog (the main thread here).
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        int padding = DeviceUtil.dip2px(20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#cc000000"));
        background.setCornerRadius(DeviceUtil.dip2fpx(8));
        root.setBackground(background);

        root.addView(new ProgressBar(context));

        TextView textTv = new TextView(context);
        textTv.setText("请稍候...");
        textTv.setTextColor(Color.WHITE);
        textTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textTv.setPadding(0, DeviceUtil.dip2px(10), 0, 0);
        root.addView(textTv);

        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
