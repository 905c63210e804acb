/*
 * Lists ODP names as text rows whose color follows the status of the matching entity in the
 * ODPIGSys singleton. getView inflates the given layout into a new LinearLayout on every call and
 * ignores convertView. It looks up the entity by the same position as the name, so the name array
 * must be in the same order as the entities in ODPIGSys.
 */
package com.obbefen.m54.odp.control;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbefen.m54.R;

/**
 * 
 *       适配器
 * 
 */
public class ODPAdapter extends ArrayAdapter<String> {
	private static final String TAG = "ODPAdapter";

	// 定义成员变量
	private int resourceId;	//布局资源Id

	// 调用父类的构造方法
	public ODPAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
		// 保存布局资源Id
		this.resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 得到ODP显示的名字
		String user = getItem(position);
		// 创建一个临时布局
		LinearLayout userListItem = new LinearLayout(getContext());
		// 获取服务，进行布局
		LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true, the inflated layout becomes a child of userListItem,
		// which is the view that findViewById then searches.
		vi.inflate(resourceId, userListItem, true);

		//获取TexView
		TextView tvUsername = (TextView) userListItem.findViewById(R.id.odp_list_item_textview);
		// Uses the list position as the entity index, which links the displayed name to its
		// status.
		ODPEntity odp = ODPIGSys.getInstance().getODPEntity(position);
		//根据ODP状态改变TextView的颜色
		int odpStatus = odp.getODPStatus();
		// Status 1 is red, 3 is gray, and 2 or any unlisted value is black.
		if (odpStatus == 2) {
			tvUsername.setTextColor(Color.BLACK);
		} else if (odpStatus == 1) {
			tvUsername.setTextColor(Color.RED);
		} else if (odpStatus == 3) {
			tvUsername.setTextColor(Color.GRAY);
		} else if (odpStatus == 4) {
			// Status 4 only logs, so the text keeps the layout's default color.
			Log.i(TAG, "odp status error.");
		} else {
			// 其他状态显示为黑色
			tvUsername.setTextColor(Color.BLACK);
		}
		// 设置ODP显示的名字
		tvUsername.setText(user);
		return userListItem;
	}
}
