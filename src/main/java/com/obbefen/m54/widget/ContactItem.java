/*
 * Each field has a getter and setter with no checks; ContactAdapter reads the names, image, type,
 * SIP flag and presence to render a row.
 */
package com.obbefen.m54.widget;

import android.graphics.Bitmap;

/**
 * Plain holder for one contact row. ContactAdapter treats any field left null as unset.
 */
public class ContactItem {
	private long id;
	private String displayNameIg;
	
	/**
	 * -1 means no type has been set. ContactAdapter gives type 3 the message count.
	 */
	private int    type         = -1;
	/**
	 * When non-null, ContactAdapter puts the SIP label on the second line whatever the other names
	 * hold.
	 */
	private String mobileName;
	private boolean isMobile;
	
	/**
	 * Used as the row name only for non-SIP items with no mobile name and an empty displayNameIg.
	 */
	private String displayName;
	private Bitmap displayImage;
	
	private String sipNumber;
	/**
	 * Consulted only when both mobileName and displayNameIg are empty; true swaps displayName for
	 * the SIP label and number.
	 */
	private boolean isSip;
	/**
	 * Picks the green or red background behind the avatar in ContactAdapter.
	 */
	private boolean onLine ;

	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public String getDisplayNameIg() {
		return displayNameIg;
	}

	public void setDisplayNameIg(String displayNameIg) {
		this.displayNameIg = displayNameIg;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMobileName() {
		return mobileName;
	}

	public void setMobileName(String mobileName) {
		this.mobileName = mobileName;
	}

	public boolean isMobile() {
		return isMobile;
	}

	public void setMobile(boolean isMobile) {
		this.isMobile = isMobile;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Bitmap getDisplayImage() {
		return displayImage;
	}

	public void setDisplayImage(Bitmap displayImage) {
		this.displayImage = displayImage;
	}

	public String getSipNumber() {
		return sipNumber;
	}

	public void setSipNumber(String sipNumber) {
		this.sipNumber = sipNumber;
	}

	public boolean isSip() {
		return isSip;
	}

	public void setSip(boolean isSip) {
		this.isSip = isSip;
	}

	public void setOnLine(boolean onL) {	
	   this.onLine = onL;
		
	}
	public boolean isOnLine(){
		return onLine;
		
	}

}
