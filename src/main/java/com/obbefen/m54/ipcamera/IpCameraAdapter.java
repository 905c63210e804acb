/*
 * Shows camera names in a list, coloring each row from the TcServiceCallback type and online-state
 * lists at the same position.
 */
package com.obbefen.m54.ipcamera;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.R;

import java.util.List;

public class IpCameraAdapter extends ArrayAdapter<String> {
	private int resourceId;

	public IpCameraAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
	}

	/**
	 * 重写getView方法来定制每一条
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String user = getItem(position); // 获取当前项
		// A new row is inflated on every call and convertView is not reused.
		LinearLayout userListItem = new LinearLayout(getContext()); // 初始化布局

		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(resourceId, userListItem, true); // 填充布局到userListItem中
		TextView tvUsername = (TextView) userListItem
				.findViewById(R.id.ip_camera_list_item_textview);
		// Both lists are read at the row's position, so each must be at least as long as the name
		// list, or get throws.
		int status = TcServiceCallback.mOnlineIpcamera.get(position);
		int type = TcServiceCallback.mTypeIpcamera.get(position);
		// For example, type 1 with status 0 is green, and type 2 with status 1 is gray. Type 0 is
		// always black, and any other status keeps the layout's default color.
		if (type == 0) {
			tvUsername.setTextColor(Color.BLACK);
		} else if (type == 1 || type == 2) {
			if (status == 0) {
				tvUsername.setTextColor(Color.GREEN);
			} else if (status == 1) {// 离线
				tvUsername.setTextColor(Color.GRAY);
			}
		}
		tvUsername.setText(user);
		return userListItem;
	}
}
