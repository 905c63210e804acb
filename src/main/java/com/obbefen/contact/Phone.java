package com.obbefen.contact;

/**
 * One number of a contact, with its address-book type (mobile, home, ...) as text.
 */
public class Phone
{
	private final String number;
	private final String type;

	public Phone(String number, String type)
	{
		this.number = number;
		this.type = type;
	}

	public String getNumber(){ return number; }
}
