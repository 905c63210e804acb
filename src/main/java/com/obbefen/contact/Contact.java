package com.obbefen.contact;

/**
 * A contact read from the phone's address book, kept in the ContactList it was made for.
 */
public class Contact extends SipContact
{
	final ContactList contactList;

	public Contact(ContactList contactList, int type)
	{
		this.contactList = contactList;
		this.type = type;
	}
}
