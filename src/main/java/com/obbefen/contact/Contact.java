package com.obbefen.contact;

/**
 * A contact read from the phone's address book.
 */
public class Contact extends SipContact
{
	public Contact(ContactList contactList, int type)
	{
		this.type = type;
	}
}
