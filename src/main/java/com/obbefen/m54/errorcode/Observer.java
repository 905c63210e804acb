package com.obbefen.m54.errorcode;

import java.util.HashMap;

/**
 * 错误信息的观察者
 */
public interface Observer {

	/**
	 * This method is called whenever the observed object is changed.
	 */
	public void update(ErrorCodeSubject o);
	/*####################################################################
	 * 								IP Camera 图标更新
	 */
	public void updateIcon(HashMap<Long,Integer> iconMap);
}
