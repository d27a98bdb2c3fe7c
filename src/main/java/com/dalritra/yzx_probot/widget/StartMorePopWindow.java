package com.dalritra.yzx_probot.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalritra.library.model.DeviceModel;
import com.dalritra.library.utils.DeviceUtil;
import com.dalritra.yzx_probot.adapter.DeviceAdapter;

import java.util.List;

/**
 * Drop-down list of the bound devices for switching the current one. A tap outside closes it;
 * a row tap is reported through IStartMore and the caller dismisses the popup.
 */
public class StartMorePopWindow extends PopupWindow {

    private static final float WIDTH_DP = 200;

    private final Activity activity;
    private final ListView listView;
    private IStartMore iStartMore;

    public StartMorePopWindow(Activity activity, List<DeviceModel> deviceList) {
        super(activity);
        this.activity = activity;

        listView = new ListView(activity);
        listView.setAdapter(new DeviceAdapter(activity, deviceList));
        // Reads the field at tap time, so the callback may be set after the popup is shown.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (iStartMore != null) {
                iStartMore.checkedIndex(position);
            }
        });
        setContentView(listView);

        setWidth(DeviceUtil.dip2px(WIDTH_DP));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus a background drawable lets outside taps and Back dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setiStartMore(IStartMore iStartMore) {
        this.iStartMore = iStartMore;
    }

    /**
     * Shows the list under the anchor, horizontally centred on it.
     */
    public void showPopupWindow(View anchor) {
        showAsDropDown(anchor, (anchor.getWidth() - getWidth()) / 2, 0);
    }

    /**
     * Shows a new device list. DeviceAdapter copies the list when built, so a new one is set.
     */
    public void notifyListChange(List<DeviceModel> deviceList) {
        listView.setAdapter(new DeviceAdapter(activity, deviceList));
    }
}
