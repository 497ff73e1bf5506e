/*
 * Binds parallel string arrays to list rows inflated from a layout the caller picks, with one row
 * per entry of the first array. getView reuses a recycled row when it is given one. It fills item1
 * to item4 only for the arrays that are non-null. When a colour array is given, it passes that
 * entry through G.getFontColor for both item1 and item2.
 */
package com.Evritix.CreepyHouse;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class CustomAdapter extends BaseAdapter {
    private Activity activity;
	private String[] first;
	private String[] text1;
	private String[] text2;
	private String[] text3;
	private String[] text4;
	private String[] colors;
	private int resLayoutID;
    /**
     * Static, so every construction replaces it with the inflater of the latest activity, and all
     * instances share that one.
     */
    private static LayoutInflater inflater=null;
    /**
     * The arrays come in the order first, item1, item2, colours, item4, item3.
     */
    public CustomAdapter(Activity a, int layoutID, String[] mFirst, String[] mText1, String[] mText2, String[] mColors, String[] mText4, String[] mText3) {
        activity = a;
        resLayoutID = layoutID;
        first = mFirst;
        text1 = mText1;
        text2 = mText2;
    	colors = mColors;
    	text4 = mText4;
    	text3 = mText3;
       inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The count comes from first alone, and first is never displayed. Every non-null array
        // must be at least this long, or getView throws ArrayIndexOutOfBoundsException.
        return first.length;
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the row's data.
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
        if (text1 != null) {
	    	TextView line = (TextView) vi.findViewById (R.id.item1);
	    	line.setText(text1[position]);
        }
        if (text2 != null) {
	    	TextView line = (TextView) vi.findViewById (R.id.item2);
	    	line.setText(text2[position]);
        }
        if (text3 != null) {
	    	TextView line = (TextView) vi.findViewById (R.id.item3);
	    	line.setText(text3[position]);
        }
        if (text4 != null) {
	    	TextView line = (TextView) vi.findViewById (R.id.item4);
	    	line.setText(text4[position]);
        }
        // Runs after the text is set, so it tints item1 and item2 whichever text arrays were null.
        if (colors != null) {
        	TextView line = (TextView) vi.findViewById(R.id.item1);
        	G.getFontColor(line, G.cInt(colors[position]));
        	line = (TextView) vi.findViewById(R.id.item2);
        	G.getFontColor(line, G.cInt(colors[position]));        	
        }
        return vi;
    }
}
