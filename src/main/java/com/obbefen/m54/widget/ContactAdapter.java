/*
 * Binds contact rows for a ListView: the count, items and views all come from the static
 * SipContacts.sipContactArray, and each row shows an avatar, a name line, a second line and an
 * online or offline background. The text comes from a chain of fallbacks over displayNameIg,
 * mobileName, displayName and sipNumber. For type-3 items the second line shows a new/total
 * message count read from TcServiceCallback at bind time. Views are recycled through a ViewHolder
 * stored in each row's tag.
 */
package com.obbefen.m54.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.R;

import java.io.File;
import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter{

	private static final String TAG = "ContactAdapter";
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder viewHolder;
	private ArrayList<ContactItem> sipContacts=null;
	
	private class ViewHolder{		
		TextView displayName;
		TextView displayExt;
		ImageView photo;
	}
	
	public ContactAdapter(Context context,ArrayList<ContactItem> sipContacts) {
		mContext = context;
		this.sipContacts = sipContacts;		
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		viewHolder = new ViewHolder();
		
	}
	@Override
	public boolean isEmpty() {		
		return SipContacts.sipContactArray.isEmpty();
	}
	
	@Override
	public int getCount() {		
		return SipContacts.sipContactArray.size();
	}
	
	@Override
	public Object getItem(int position) {		
		return SipContacts.sipContactArray.get(position);
	}
	
	@Override
	public long getItemId(int position) {		
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactItem item = SipContacts.sipContactArray.get(position);
		
		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// its tag.
		if (convertView == null) {
			convertView=mInflater.inflate(R.layout.contact_item, parent,false);
			viewHolder = new ViewHolder();
			viewHolder.displayName = (TextView) convertView.findViewById(R.id.contact_name);
			viewHolder.displayExt = (TextView) convertView.findViewById(R.id.contact_name_ext);
			viewHolder.photo = (ImageView) convertView.findViewById(R.id.contact_photo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		if (item != null) {
			String digGIG;
			// Cleared first because a recycled row may still show the previous item's second line.
			viewHolder.displayExt.setText("");// used to display new voice messages
			if(item.getDisplayImage()!=null){
				viewHolder.photo.setImageBitmap(item.getDisplayImage());
			}else{
				viewHolder.photo.setImageResource(R.drawable.ic_noavatar);
				
			}
			digGIG=item.getDisplayNameIg();
			// With no mobile name and an empty displayNameIg, a non-SIP item shows displayName and
			// a SIP item shows the sip_contact_name string plus its number; a non-empty
			// displayNameIg becomes the name with that SIP label below.
			if(item.getMobileName()==null){
				if(digGIG == null|| digGIG.equals("")|| digGIG.length() == 0){
				
				if(!item.isSip()){
					// type 3 shows the new/total message count
					if (item.getType() == 3 ) {
						TcServiceCallback callback = TcServiceCallback.getInstance();
						int mMessageCount = callback.mMessageCount;
						int mNumberNew = callback.mNumberNew;
						
							StringBuilder sb = new StringBuilder();
							// Shown only when both counts are non-zero; with 2 new of 5,
							// File.separator ("/" on Android) gives "2/5".
							if (mNumberNew != 0 && mMessageCount != 0 && sb != null) {
								sb.append(mNumberNew).append(File.separator).append(mMessageCount);
								viewHolder.displayExt.setText(sb.toString());
							}
					}

					viewHolder.displayName.setText(item.getDisplayName());
				}else{
					viewHolder.displayName.setText(mContext
						.getString(R.string.sip_contact_name)
						+" "
						+ item.getSipNumber());
				}
		}else{	
					viewHolder.displayName.setText(digGIG);
					viewHolder.displayExt.setText(
							mContext
							.getString(R.string.sip_contact_name) + " " + item.getSipNumber());
				}
				}else{
					
					// With a mobile name, the name line prefers a non-empty displayNameIg over
					// mobileName, and the second line is always the SIP label.
					if(digGIG == null|| digGIG.equals("") || digGIG.length() == 0){
						viewHolder.displayName.setText(item.getMobileName());
						viewHolder.displayExt.setText(
								mContext
								.getString(R.string.sip_contact_name) + " " + item.getSipNumber());
					}else{
						viewHolder.displayName.setText(digGIG);
						viewHolder.displayExt.setText(
								mContext
								.getString(R.string.sip_contact_name) + " " + item.getSipNumber());
					}
				}
			if (!item.isOnLine())
			{
				viewHolder.photo.setBackgroundResource(R.drawable.red_offline);
			}
			else
			{
				viewHolder.photo.setBackgroundResource(R.drawable.green_online);
			}

		}

		return convertView;
	}
}
