/*
 * Builds the whole dialog in code, without a layout file: a white rounded card holding the title,
 * the message, a 1 px rule and a row of two equal buttons split by another 1 px rule. Taps go to
 * the protected onPositiveClick and onNegtiveClick hooks, which forward to the listener when one
 * is set; a subclass can override the hooks and add views through root and messageTv. Each setter
 * returns this so calls can be chained.
 */
package com.dalritra.yzx_probot.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalritra.library.utils.DeviceUtil;
import com.dalritra.yzx_probot.R;

/**
 * Confirmation dialog with an optional title, a message and a "取消" / "确定" button row. The
 * buttons only report to the listener; callers dismiss the dialog themselves.
 */
public class CommonDialog extends Dialog {

    private final TextView titleTv;
    /**
     * Protected so a subclass can insert views relative to the message, as CommonEditDialog does.
     */
    protected final TextView messageTv;
    protected final LinearLayout root;
    /**
     * Kept in fields so setSingle can hide the cancel button together with the rule beside it.
     */
    private final TextView negativeBtn;
    private final View buttonDivider;

    /**
     * Null until set; while null, both buttons do nothing.
     */
    private OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context);
        // Must run before setContentView at the end of the constructor, because a window feature
        // cannot be requested once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // dip2px uses the system display density, e.g. 8 dp at density 2.0 gives 16 px.
        background.setCornerRadius(DeviceUtil.dip2px(8));
        root.setBackground(background);

        // Hidden until a non-empty title is set.
        titleTv = new TextView(context);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        titleTv.setGravity(Gravity.CENTER);
        // No bottom padding: the message's own 20 dp top padding spaces the two.
        titleTv.setPadding(DeviceUtil.dip2px(16), DeviceUtil.dip2px(20), DeviceUtil.dip2px(16), 0);
        titleTv.setVisibility(View.GONE);
        root.addView(titleTv, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageTv = new TextView(context);
        messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageTv.setTextColor(Color.parseColor("#333333"));
        messageTv.setGravity(Gravity.CENTER);
        messageTv.setPadding(DeviceUtil.dip2px(20), DeviceUtil.dip2px(20), DeviceUtil.dip2px(20), DeviceUtil.dip2px(24));
        root.addView(messageTv, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Height 1 is raw pixels, not dp, so the rule is one pixel at any density.
        root.addView(newDivider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeBtn = newButton("取消", ContextCompat.getColor(context, R.color.color_999999));
        buttonDivider = newDivider();
        TextView positiveBtn = newButton("确定", ContextCompat.getColor(context, R.color.color_ff9e00));
        // Zero width with weight 1 on both buttons splits what the 1 px rule leaves, e.g. a 601 px
        // row gives 300 px per button; each is 48 dp tall.
        buttons.addView(negativeBtn, new LinearLayout.LayoutParams(0, DeviceUtil.dip2px(48), 1));
        buttons.addView(buttonDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(positiveBtn, new LinearLayout.LayoutParams(0, DeviceUtil.dip2px(48), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The lambdas call the overridable hooks, not the listener, so a subclass override changes
        // what each button reports.
        negativeBtn.setOnClickListener(v -> onNegtiveClick());
        positiveBtn.setOnClickListener(v -> onPositiveClick());

        setContentView(root);
        // Transparent window so the rounded card shows, 80% of the screen wide.
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Width comes from the display metrics when the dialog is built, e.g. a 1080 px wide
        // screen gives 864 px.
        window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shown bold above the message; an empty title hides the title line.
     */
    public CommonDialog setTitle(String title) {
        titleTv.setText(title);
        // TextUtils.isEmpty also treats null as empty, so null hides the title.
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public CommonDialog setMessage(String message) {
        messageTv.setText(message);
        return this;
    }

    /**
     * @param single true shows only the positive button
     */
    public CommonDialog setSingle(boolean single) {
        // Passing false shows both again.
        int visibility = single ? View.GONE : View.VISIBLE;
        negativeBtn.setVisibility(visibility);
        buttonDivider.setVisibility(visibility);
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        // Replaces any earlier listener; passing null makes both buttons do nothing.
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    protected void onPositiveClick() {
        if (onClickBottomListener != null) {
            onClickBottomListener.onPositiveClick();
        }
    }

    protected void onNegtiveClick() {
        if (onClickBottomListener != null) {
            onClickBottomListener.onNegtiveClick();
        }
    }

    /**
     * Plain centered text with no background, so the whole 48 dp cell takes the tap.
     */
    private TextView newButton(String text, int color) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    private View newDivider() {
        // A new view on each call, since one view can have only one parent; its size comes from
        // the LayoutParams it is added with.
        View divider = new View(getContext());
        divider.setBackgroundColor(Color.parseColor("#e5e5e5"));
        return divider;
    }

    public interface OnClickBottomListener {
        /**
         * 点击确定按钮
         */
        void onPositiveClick();

        /**
         * 点击取消按钮
         */
        void onNegtiveClick();
    }
}
