/*
 * Extends CommonDialog by inserting a single-line EditText into the inherited root right after the
 * message, above the rule and button row. It keeps a listener of its own interface type and
 * overrides both click hooks, so the positive button hands the input's current text to that
 * listener.
 */
package com.dalritra.yzx_probot.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalritra.library.utils.DeviceUtil;

/**
 * Like CommonDialog, with a one-line input under the message. "确定" hands the entered text to
 * the listener; callers dismiss the dialog themselves.
 */
public class CommonEditDialog extends CommonDialog {

    private final EditText inputEt;

    /**
     * Separate from CommonDialog's private listener field, which this class cannot reach.
     */
    private OnClickBottomListener onClickBottomListener;

    public CommonEditDialog(Context context) {
        super(context);
        inputEt = new EditText(context);
        inputEt.setSingleLine(true);
        inputEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 16 dp at the sides and bottom, none on top, since the message already has 24 dp bottom
        // padding.
        inputParams.setMargins(DeviceUtil.dip2px(16), 0, DeviceUtil.dip2px(16), DeviceUtil.dip2px(16));
        // Right under the message.
        root.addView(inputEt, root.indexOfChild(messageTv) + 1, inputParams);
    }

    /**
     * Each override narrows the return type so chained calls stay on CommonEditDialog and can
     * reach its own listener setter.
     */
    @Override
    public CommonEditDialog setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public CommonEditDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public CommonEditDialog setSingle(boolean single) {
        super.setSingle(single);
        return this;
    }

    /**
     * An overload, not an override: its parameter is this class's interface.
     */
    public CommonEditDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    @Override
    protected void onPositiveClick() {
        if (onClickBottomListener != null) {
            // The text is read when the button is tapped, so it is whatever the box holds at that
            // moment.
            onClickBottomListener.onPositiveClick(inputEt.getText().toString());
        }
    }

    @Override
    protected void onNegtiveClick() {
        if (onClickBottomListener != null) {
            onClickBottomListener.onNegtiveClick();
        }
    }

    public interface OnClickBottomListener {
        /**
         * @param editString the text in the input box, as entered (may be empty)
         */
        void onPositiveClick(String editString);

        void onNegtiveClick();
    }
}
