/*
 * Shows three parallel arrays (nickname, message, date) in a fixed guestbook row layout. Entry
 * position of each array goes into item1, item2 and item3.
 */
package com.Evritix.CreepyHouse;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class CustomAdapter_old extends BaseAdapter {
    private Activity activity;
	private String[] nickname; 
	private String[] message;  
	private String[] date;     
    private static LayoutInflater inflater=null;
    public CustomAdapter_old(Activity a, String[] mNickname, String[] mMessage, String[] mDate) {
        activity = a;
        nickname = mNickname;
        message = mMessage;
        date = mDate;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // Only nickname sets the row count. message and date must be at least as long, or getView
        // throws ArrayIndexOutOfBoundsException.
        return nickname.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
    	View vi = convertView;
        if(convertView==null) {
            // The layout is fixed here, whereas the other adapters take it as a constructor
            // argument.
            vi = inflater.inflate(R.layout.guestbook_grid_item_old, null);
        }
    	TextView headerItem1 = (TextView) vi.findViewById (R.id.item1);
    	TextView headerItem2 = (TextView) vi.findViewById (R.id.item2);  
    	TextView headerItem3 = (TextView) vi.findViewById (R.id.item3);
    	headerItem1.setText(nickname[position]);
    	headerItem2.setText(message[position]);
    	// All three views are written on every call, so a recycled row never keeps text from its
    	// earlier position.
    	headerItem3.setText(date[position]);
        return vi;
    }
}
