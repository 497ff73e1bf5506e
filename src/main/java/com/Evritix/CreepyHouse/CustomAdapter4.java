/*
 * Shows one row per string in a single array. item1 gets the string as its text, and item2 gets no
 * text, only G.getFontColor with G.cInt of that same string.
 */
package com.Evritix.CreepyHouse;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class CustomAdapter4 extends BaseAdapter {
    private Activity activity;
	private String[] items;
	private int resLayoutID;
    private static LayoutInflater inflater=null;
    public CustomAdapter4(Activity a, int layoutID, String[] data) {
        activity = a;
        resLayoutID = layoutID;
        items = data;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // With an empty array the list has no rows. A null array throws NullPointerException here.
        return items.length;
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
            vi = inflater.inflate(resLayoutID, null);
        }
        TextView text = (TextView) vi.findViewById (R.id.item1);
        text.setText(items[position]);
	    // The same variable is reused for item2, which keeps whatever text the layout gives it.
	    text = (TextView) vi.findViewById (R.id.item2);
	    G.getFontColor(text, G.cInt(items[position]));
        return vi;
    }
}
