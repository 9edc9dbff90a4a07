package org.dramevia.dailyreadingslibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Adapter class that fills each row of the list from its map, using the
 * fonts and font size of the chosen language
 * 
 * Layout id = Textviews id to add the text to
 * Listobject id = backbone of layout, each objectitem will be a row of the listitem
 * image/indicator items hold a drawable resource id for the imageview at the same index
 * 
 *
 */
class CustomListAdapter extends SimpleAdapter {

	private List<? extends Map<String, ?>> theList;
	private Context myContext;
	private int[] layoutID;
	private String[] listObjectItems;	
	private boolean rowsEnabled;
	private int resID;
	private Typeface topBottomTextFont, middleTextFont;	
	private Float fontSize;
	
	/**
	 * listObjectID and textViewID are parallel: the key at position i fills the view at
	 * textViewID[i]. fontPref is a language code passed to SetFonts.
	 */
	CustomListAdapter(boolean enabled_rows, Context context,
			List<? extends Map<String, ?>> list, int resource,
			String[] listObjectID, int[] textViewID,
			String fontPref) {
		
		super(context, list, resource,
				listObjectID, textViewID);

		SetFonts fontsClass = new SetFonts(context);
		topBottomTextFont = fontsClass.setRegular(fontPref, context);
		middleTextFont = fontsClass.setBold(fontPref, context);

		fontSize = fontsClass.setFontSize();
		
		resID = resource;
		myContext = context;
		theList = list;
		rowsEnabled = enabled_rows;
		listObjectItems = listObjectID;
		layoutID = textViewID;
		
		notifyDataSetChanged();			
	}

	@Override
	public int getCount() {
		// The count is read live from the list passed in, so changes to that list show after
		// notifyDataSetChanged.
		return theList.size();
	}

	// all rows share the same enabled state
	@Override
	public boolean isEnabled(int position) {
		return rowsEnabled;
	}
	
	@Override
	public Object getItem(int position) {
	    return theList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
	    return position;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Map<String,Object> listObject = (Map<String, Object>) theList.get(position);		
		
	    /* create a new view of my layout and inflate it in the row when there is none to reuse */
	    if (convertView == null) {
	    	// Inflated without a parent, so the row root's own layout size attributes are not
	    	// applied.
	    	convertView = ((LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resID, null);
	    }
	    
		// add items to list with custom template	    
	    int index = 0;
		// index walks layoutID in step with listObjectItems. A null key still advances it, so
		// later keys keep their matching view.
		for (String key : listObjectItems) {
			
			if (key == null) {
				++index;
			} else {

				// if list object is a image/indicator retrieve the right image to the appropriate imageview
				if (key.equals(Constants.ITEM_IMAGE) || key.equals(Constants.ITEM_INDI)) {

					// retrieve the image view id for the imageview on this row (line) position based on the layout id index
					ImageView imageView = (ImageView) ( convertView.findViewById(layoutID[index]) );
					// The value must be an int or its string form. parseInt throws on anything
					// else, and a missing value throws NullPointerException.
					imageView.setImageResource(Integer.parseInt(listObject.get(key).toString()));
						
				// depending on which position and string is in the list object we change the text font/size
				} else {

					// retrieve the text view id for the textview on this row (line) position based on the layout id index
					TextView textView = (TextView) ( convertView.findViewById(layoutID[index]) );
					// A missing text empties the view, which may be recycled from another row.
					textView.setText(listObject.get(key) != null ? listObject.get(key).toString() : "");
					textView.setGravity(Gravity.START);
					
					if ((key.equalsIgnoreCase(Constants.ITEM_TOP)) || (key.equalsIgnoreCase(Constants.ITEM_BOTTOM))) {
						textView.setTypeface(topBottomTextFont);
						// Top and bottom lines are 3 smaller than the middle, e.g. size 18 becomes
						// 15.
						textView.setTextSize(fontSize-3);
					} else {
						textView.setTypeface(middleTextFont);
						textView.setTextSize(fontSize);
					}
				}
				
				++index;
			}
		} 	    

    	return convertView;
	}
}
