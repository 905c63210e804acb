package com.obbefen.m54.errorcode;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.m54.R;

import java.util.HashMap;

/**
 * 错误信息的显示：标签页底部的状态行 (line_error_status, line_icon_status)
 * Observers are called on any thread, so the views are changed on the UI thread.
 */
public class StatusLine implements Observer {

	private final TextView text;
	private final ImageView icon;

	public StatusLine(Activity activity) {
		text = activity.findViewById(R.id.line_error_status);
		icon = activity.findViewById(R.id.line_icon_status);
	}

	/** The last message and status icon, which may have come while another screen was in front. */
	public void refresh() {
		update(ErrorCodeSubject.getInstance());
		icon.setImageResource(PhoneUtils.getNotificationIcon());
	}

	@Override
	public void update(ErrorCodeSubject o) {
		final String message = o.getMessage();
		final int color = o.getMessageColor() == ErrorCodeSubject.COLOR_MESSAGE_RED ? Color.RED : Color.WHITE;
		text.post(new Runnable() {
			@Override
			public void run() {
				text.setText(message);
				text.setTextColor(color);
			}
		});
	}

	@Override
	public void updateIcon(HashMap<Long, Integer> iconMap) {
		for (final Integer resId : iconMap.values()) {
			icon.post(new Runnable() {
				@Override
				public void run() {
					icon.setImageResource(resId);
				}
			});
		}
	}
}
