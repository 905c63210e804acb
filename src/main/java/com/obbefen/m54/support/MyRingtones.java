package com.obbefen.m54.support;

/**
 * A ring tone found on the device, a row of ringtonesmanager.db: its name, file path and the
 * first letter (pinyin for Chinese names) used to sort and index the list.
 */
public class MyRingtones {

	private String name;
	private String path;
	private String firstLetter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
}
