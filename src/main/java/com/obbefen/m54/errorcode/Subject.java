package com.obbefen.m54.errorcode;

import java.util.HashMap;

/**
 * 被观察的对象
 */
public interface Subject {

	/***************************************
	 * attach 方法，使一个对象称为观察者。
	 */
	public void attach(Observer Observer);

	/*****************************************
	 * detach 方法，撤销一个指定的观察者。
	 */
	public void detach(Observer Observer);

	/*
	 * 通知所有观察者.
	 */
	public void notifyObservers();
	/*####################################################################
	 * 								IP Camera 图标更新
	 */
	public void updateIcon(HashMap<Long,Integer> iconMap);

}
