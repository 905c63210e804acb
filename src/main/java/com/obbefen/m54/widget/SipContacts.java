/*
 * Holds the one static contact list shared with ContactAdapter. InitSipArray() appends five online
 * sample contacts, numbers 19990 to 19994 named 0 to 4, and repeated calls append duplicates.
 */
package com.obbefen.m54.widget;

import java.util.ArrayList;

public class SipContacts {

	/**
	 * Shared list that ContactAdapter reads for every row.
	 */
	public static ArrayList<ContactItem> sipContactArray = new ArrayList<ContactItem>();
	
	public static ArrayList<ContactItem> getSipContactArray(){
		
		return sipContactArray;
	}
	public static void InitSipArray(){
		
		
		for(int i=0;i<5;i++){
			ContactItem item = new ContactItem();
			
			item.setSipNumber("1999"+String.valueOf(i));
			item.setDisplayName(Integer.valueOf(i).toString());
			item.setOnLine(true);
			sipContactArray.add(item);
		}
		
		
	}
}
