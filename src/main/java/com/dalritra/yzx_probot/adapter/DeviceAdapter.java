/*
 * Backs a list widget with device entries, showing each device's nickname beside a circular
 * launcher-icon avatar styled with a white border and a centred shadow. Both constructors copy the
 * given list into the adapter's own list through refreshDeviceList, so later changes to the
 * caller's list do not show until that copy is refilled. getView builds each row from
 * device_list_item_layout and reads the row's model by position.
 */
package com.dalritra.yzx_probot.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.dalritra.library.model.DeviceModel;
import com.dalritra.library.utils.DeviceUtil;
import com.dalritra.yzx_probot.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {

	private static final String TAG = "DeviceAdapter";
	/**
	 * The adapter's own copy of the devices, created at declaration so it is never null; getCount,
	 * getItem and getView read only this list.
	 */
	private List<DeviceModel> deviceModelList = new ArrayList<>();
	private Context mContext;

	private OnAddDeviceListener onAddDeviceListener;

	public DeviceAdapter(Context context, List<DeviceModel> deviceModelList) {
		this.mContext = context;
		refreshDeviceList(deviceModelList);
	}


	public DeviceAdapter(List<DeviceModel> deviceModelList, OnAddDeviceListener onAddDeviceListener) {
		super();
		refreshDeviceList(deviceModelList);
		this.onAddDeviceListener = onAddDeviceListener;
	}

	/**
	 * Clears and then refills the owned list before asking the widget to redraw, so the adapter
	 * holds exactly the given devices; a null argument throws in addAll.
	 */
	private void refreshDeviceList(List<DeviceModel> deviceModelList) {
		this.deviceModelList.clear();
		this.deviceModelList.addAll(deviceModelList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return deviceModelList.size();
	}

	@Override
	public DeviceModel getItem(int position) {
		return deviceModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(parent.getContext(),R.layout.device_list_item_layout,null);
		CircularImageView deviceHeadIcon = view.findViewById(R.id.device_head_icon);
		TextView tvDeviceName = view.findViewById(R.id.tv_device_name);
		tvDeviceName.setText(deviceModelList.get(position).getNickName());
		deviceHeadIcon.setImageResource(R.drawable.ic_launcher);
		initCircleImageView(deviceHeadIcon);
		return view;
	}


	/**
	 * The border width is converted from 4 dp through DeviceUtil, while the shadow radius of 8 is
	 * passed as is.
	 */
	private void initCircleImageView(CircularImageView iv) {
		iv.setBorderColor(iv.getContext().getResources().getColor(android.R.color.white));
		iv.setBorderWidth(DeviceUtil.dip2fpx(4));
		iv.addShadow();
		iv.setShadowRadius(8);
		iv.setShadowColor(iv.getContext().getResources().getColor(R.color.color_0000000_20));
		iv.setShadowGravity(CircularImageView.ShadowGravity.CENTER);
	}


	/**
	 * 监听添加设备
	 */
	public interface OnAddDeviceListener {

		/**
		 * 添加设备
		 */
		void onAddDevice();
	}
}
