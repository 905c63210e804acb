package com.obbefen.contact;

import java.util.ArrayList;

/**
 * One entry of the contact list: its numbers, and the SIP extension and presence merged in for
 * it. ContactList and ContactAPI read the package fields directly.
 */
public class SipContact
{
	ArrayList<Phone> phones = new ArrayList<Phone>();
	boolean hasSipAccount;
	boolean sipOnline;
	/**
	 * 2 is a contact from the phone's address book; ContactList sorts type 1 after SIP contacts.
	 */
	int type;

	private String extension;
	private String displayName;

	public ArrayList<Phone> getPhone(){ return phones; }
	public void setPhone(ArrayList<Phone> phones){ this.phones = phones; }

	public String getExtension(){ return extension; }
	public void setExtension(String extension){ this.extension = extension; }

	public void setSipStatus(boolean online){ sipOnline = online; }
	public void setHasSipAccount(boolean hasSipAccount){ this.hasSipAccount = hasSipAccount; }

	public String getDisplayName(){ return displayName; }
	public void setDisplayName(String displayName){ this.displayName = displayName; }

	/** The address-book contact id. */
	public void setIdString(String idString){}
}
