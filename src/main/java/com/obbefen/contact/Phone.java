package com.obbefen.contact;

/**
 * One number of a contact.
 */
public class Phone
{
	private final String number;

	public Phone(String number, String type)
	{
		this.number = number;
	}

	public String getNumber(){ return number; }
}
