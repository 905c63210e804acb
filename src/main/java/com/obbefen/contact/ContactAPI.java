/*
 * A single shared instance loads device contacts that have phone numbers through a ContentResolver
 * into a ContactList. It also keeps a separate list of SIP contacts to merge into that list.
 * setContentResolver must be called before getContactCount, newContactList or getPhoneNumbers,
 * because each of them queries cr. addSip merges at once when a list exists. newContactList
 * rebuilds the list and merges every stored SIP contact again, and clearSipContact undoes those
 * merges.
 */
package com.obbefen.contact;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.obbefen.m54.support.Settings;

import java.util.ArrayList;

public class ContactAPI
{
  private static final String TAG="ContactAPI";
  
  /**
   * The instance is created eagerly when the class loads, and the private constructor blocks any
   * other instance.
   */
  private static final ContactAPI instance = new ContactAPI();

  public static final ContactAPI getInstance(){ return instance;}
  private ContactList contactList;

  /**
   * This list is kept apart from contactList so it survives newContactList rebuilds and
   * clearSipContact can find what was merged.
   */
  private final ArrayList<SipContact> sipContacts = new ArrayList<SipContact>();
  private   Cursor cur = null;
  private   ContentResolver cr;
  
  
  private ContactAPI(){}

  /**
   * Each stored SIP contact is looked up by its stripped first number. A local Contact that
   * absorbed it gets its SIP fields reset, while a SIP-only entry is taken out of both the list
   * and the phone index. The stored list is cleared even when no contact list exists.
   */
  public void clearSipContact()
  {
	  if (contactList != null)
	  {
		  for (int i=0; i<sipContacts.size(); i++)
		  {
			 // Every SIP contact needs at least one phone; get(0) throws on an empty phone list.
			 String num =  Settings.strip(sipContacts.get(i).phones.get(0).getNumber()); 
			 SipContact c= contactList.phoneHash.get(num);
			 if (c == null)
			 {
				 Log.e(TAG, "clearSipContact() number not found=" + sipContacts.get(i).phones.get(0).getNumber());
			 }
			 else
			 {
				 // mergeContact either flags an existing entry or inserts the SIP contact itself,
				 // and this type check tells the two cases apart.
				 if (c instanceof Contact )
				 {
					 // this is local contact
					 c.setSipStatus(false);
					 c.setExtension(null);
					 c.setHasSipAccount(false);
				 }
				 else
				 {
				      Log.e("clearSipContact", "clearSipContact remove "+ num +" successful=" + contactList.contains(c));
				      contactList.remove(c);
				      contactList.phoneHash.remove(num);
				 }
			 }
		  }
	  }
	  sipContacts.clear();
  }
  
  public void addSip(SipContact sipc)
  {
	  // The contact is stored even when no list exists yet, so a later newContactList still merges
	  // it.
	  sipContacts.add(sipc);
	  if (contactList != null)
	  {
	      contactList.mergeContact(sipc, false);
	  }
	  
  }
  public ArrayList<SipContact> getSipContacts(){return sipContacts;}
  public int getContactCount()
  {
	  int i = 0;
	   // This counts every contact row, including rows without a phone number.
	   Cursor cursor =cr.query(
		       ContactsContract.Contacts.CONTENT_URI,
		       null, 
		       null, 
		       null, null);
		   i=cursor.getCount();
	  cursor.close();

	   return i;
  }
  public Cursor getCursor(){return cur;}
  public void setCursor(final Cursor cur){this.cur=cur;}
  
  public ContentResolver getContentResolver(){return cr;}
  public void setContentResolver(final ContentResolver cr){this.cr=cr;}
  
  public Intent getContactIntent()
  {
	  Intent  intentContact =  new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	  
	  return intentContact;
  }
  
  public ContactList getContactList(){return contactList; }
 
  /**
   * Builds a new list, keeping only rows whose HAS_PHONE_NUMBER is "1", as type-2 Contacts. Stored
   * SIP contacts are merged afterwards so any whose number matches a local phone attach to that
   * entry. Inserts and merges pass auto false, so the list is sorted once at the end instead of
   * after each step.
   */
  public ContactList newContactList(){
	  contactList = new ContactList();
	  long time = System.currentTimeMillis();
	  cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
              null, null, null, null);
      // On an empty result the loop is skipped. The cursor stays open in the field and remains
      // reachable through getCursor.
      if (cur.moveToFirst()) {
    	  int  hasPhone = cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
    	  int   nameFiled=cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
    	  do
    	  {
    		  String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
    		  String s = cur.getString(hasPhone);
    		  if (s.equals("1"))
    		  {
    			  Contact c = new Contact(contactList, 2);
    			  c.setHasSipAccount(false);
    			  c.setIdString(id);
    			  c.setDisplayName( cur.getString( nameFiled));
    			  c.setPhone(getPhoneNumbers( id));
    			  contactList.addContact(c, false);
    		  }
    	  }
    	  while (cur.moveToNext());
      }
      Log.i(TAG, "Time=" + (System.currentTimeMillis()-time) +", items=" +contactList.size() );
      int sz = sipContacts.size();
      for (int i = 0; i < sz; i++)
      {
    	  SipContact sc = sipContacts.get(i);
    	  contactList.mergeContact(sc, false);
      }
      contactList.sort();
      return contactList;
  }

  /**
   * The column indexes are read from the first phone cursor and reused for every later query; -1
   * means they have not been read yet.
   */
  int number=-1;
  int type=-1;
  public   ArrayList<Phone> getPhoneNumbers( final String pId)
  {
	  final ArrayList<Phone>phones= new ArrayList<Phone>();
	  // Get all phone numbers.
      Cursor pCur = cr.query(
              ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
              ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{pId}, null);
      pCur.moveToFirst();
      if (number==-1)
      {
      number=pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
      type=pCur.getColumnIndex( ContactsContract.CommonDataKinds.Phone.TYPE);
      }
      // The do-while reads the first row without a check, so it relies on at least one phone row.
      // newContactList only passes ids whose HAS_PHONE_NUMBER is "1".
      do
      {

    	  phones.add(new Phone(pCur.getString(number), pCur.getString(type)));
      } while (pCur.moveToNext());
      pCur.close();
    	  return phones;
      }
}
