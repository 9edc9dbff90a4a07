/*
 * Builds the header rows of a sectioned list. It keeps its own list of section names and shows the
 * one at each position. The view passed in for reuse is filled again, or the layout given at
 * construction is inflated. The header typeface is made once, with "EN" fixed.
 */
package org.dramevia.dailyreadingslibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.dramevia.dailyreadingslib.R;

public class HeaderAdapter extends ArrayAdapter<String> {
	private ArrayList<String> sections;
	private Context myContext;
	private int resID;
	private Typeface headerFont;

	public HeaderAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		myContext = context;
		resID = textViewResourceId;
		sections = new ArrayList<String>();
		headerFont = new SetFonts(myContext).setSectionHeader("EN", myContext);
	}

	/**
	 * Stores into this class's own sections list, which getView reads by position, rather than
	 * into the ArrayAdapter's list.
	 */
	public void add(String section) {
		sections.add(section);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflator = (LayoutInflater) myContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflator.inflate(resID, null);
		}
		TextView header = (TextView) view.findViewById(R.id.list_header_text);
		header.setText(sections.get(position));
		header.setTypeface(headerFont);
		return view;
	}
}
