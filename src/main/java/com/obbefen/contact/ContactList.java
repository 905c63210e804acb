/*
 * A list of SipContact entries with a map from stripped phone number to entry. mergeContact uses
 * that map to decide whether an incoming SIP contact updates an existing entry or is added as a
 * new one. Methods that change or read the maps are synchronized on the list, and ContactAPI also
 * reads and edits phoneHash directly.
 */
package com.obbefen.contact;

import android.util.Log;

import com.obbefen.m54.support.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ContactList extends ArrayList<SipContact>
{
	private static final String TAG="ContactList";
	
	private static final long serialVersionUID = 1L;
	/**
	 * Keys always pass through Settings.strip, so lookups must strip as well, as get does. A later
	 * put for the same number replaces the earlier entry.
	 */
	final HashMap<String, SipContact> phoneHash = new HashMap<String, SipContact>();
	final HashMap<String, SipContact> sipHash = new HashMap<String, SipContact>();
	
    /**
     * This is static, so all lists share it. If it is unset, unmatched SIP names start with
     * "null".
     */
    private static String defaultName ;
	
	public static void setSipDefaultName(String s){defaultName = s;}
	
	/**
	 * The extension is indexed as well as the phones, so it resolves through get. With auto true
	 * the list is re-sorted after each add.
	 */
	public synchronized void addContact(SipContact c, boolean auto)
	{
		add(c);
		for(int i=0; i< c.getPhone().size(); i++)
		{
			putPhoneHash(((Phone) c.getPhone().get(i)).getNumber(), c);
		}
		if (c.hasSipAccount&& c.getExtension() !=null)
		{
			putPhoneHash(c.getExtension(), c);
		}
		if (auto) sort();
	}
	
	public synchronized SipContact get(String name)
	{
		return phoneHash.get(Settings.strip(name));
	}
	public synchronized void addPhoneMapping(String name, SipContact c)
	{
		putPhoneHash(name, c );
	}
    
	/**
	 * On a match, the SIP data is copied onto the existing entry and c itself is not stored.
	 * Otherwise c is renamed to the default name plus its number and added.
	 */
	public synchronized void mergeContact(SipContact c, boolean auto)
	{
		// merge based on the number string
		String num = Settings.strip(c.phones.get(0).getNumber());
	      if (  phoneHash.containsKey(num)  )
	      {
	    	  SipContact matchedContact = phoneHash.get(num);
	    	  // here this is merge, instead of replace
	    	  matchedContact.setHasSipAccount(true);
	    	  matchedContact.setExtension(  c.getExtension() );
	    	  matchedContact.setSipStatus( c.sipOnline );
	    	  Log.i(TAG, "Phone Number Match Found: " + matchedContact.getDisplayName() );
	      }
	      else
	      {
	    	  c.setDisplayName(defaultName+"("+((Phone) c.getPhone().get(0)).getNumber()+")");
	    	  addContact(c, auto);
	    	  Log.w(TAG, "Phone Number Match NOT Found: " + c.getDisplayName()+":" + ((Phone) c.getPhone().get(0)).getNumber() );
		      
	      }
          if (auto) sort();
	}
    
    
    public synchronized void sort()
    {
    	Collections.sort(this, new CustomComparator());		
    }
    
    /**
     * Ranks entries as 2 for a SIP account, 1 for type 1 (type wins when both apply), and 0
     * otherwise. Returning j-i puts higher ranks first. Collections.sort is stable, so entries of
     * equal rank keep their insertion order.
     */
    public class CustomComparator implements Comparator<SipContact> {
        @Override
        public int compare(SipContact sc1, SipContact sc2)
        {
        	int i=0;
        	int j=0;
        	if (sc1.type == 1) i=1;
        	else if (sc1.hasSipAccount) i=2;
        	
        	if (sc2.type == 1) j=1;
        	else if (sc2.hasSipAccount) j=2;
        	
            return j-i;
        }
    }
    
	public synchronized void putPhoneHash(String num, SipContact c)
	{
		phoneHash.put(Settings.strip(num), c);
	}

}
