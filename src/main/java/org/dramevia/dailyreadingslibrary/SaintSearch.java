/*
 * Lets the user search saints by text in the chosen content language and open a result. Language
 * preferences are read in onCreate and build the screen; the go button or Enter runs
 * performSearch, which checks connectivity and query length before starting MyAsyncTask. The task
 * fetches matches through MainAdapter off the main thread, then copies them into the four parallel
 * saint_ arrays that createResultList and the item click listener both index by position. Loading,
 * error and hint dialogs are shown and removed through tag-keyed fragments, and a result that
 * arrives after state is saved is parked in endedAway until onPostResume.
 */
package org.dramevia.dailyreadingslibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.dramevia.dailyreadingslib.R;

public class SaintSearch extends AppCompatActivity {

	/**
	 * Language codes from the preferences, defaulting to "en", appended to resource names to pick
	 * localized strings.
	 */
	private String interfaceLanguage;
	private String contentLanguage;
	private LinearLayout linearLayout = null;
	/**
	 * These four arrays run in parallel: index y in each describes the same result, so they must
	 * be replaced together.
	 */
	private String[] saint_moreInfo;
	private String[] saint_title;
	private String[] saint_url;
	private String[] saint_date;
	private EditText searchTextBox;
	private TextView tv = null;
	/**
	 * Holds at most one finished task whose result could not be shown yet; a newer one replaces
	 * it.
	 */
	private MyAsyncTask endedAway = null;

	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			performSearch();
		}
	};

	private View.OnClickListener editTextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Tapping the box clears any previous query so a new one can be typed at once.
			searchTextBox.setText("", TextView.BufferType.EDITABLE);	
		}
	};

	// Create list items\\
	private Map<String, Object> createItem(String middle, final String bottom,
			int theResource) {

		// The keys "middle", "bottom" and "indicator" must match the from-array given to
		// CustomListAdapter, which maps them in order to the three row view ids.
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("middle", middle);
		item.put("bottom", bottom);
		item.put("indicator", theResource);
		return item;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// A search that ended while the user was away shows its result now.
		if (endedAway != null) {
			// Runs on the main thread here, so the UI can be touched; the argument is unused
			// because the result type is Void.
			endedAway.onPostExecute(null);
			// Cleared so the same result is not replayed on the next resume.
			endedAway = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		interfaceLanguage = prefs.getString("interfaceLangPref","en");
		contentLanguage = prefs.getString("contentLangPref","en");
		createList();
	}

	private void createList() {
		// The views below exist only after this layout is set.
		setContentView(R.layout.saintsearch);

		tv = (TextView) findViewById(R.id.resultsHeader);
		linearLayout = (LinearLayout) findViewById(R.id.resultsList);
		linearLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
		linearLayout.setVerticalScrollBarEnabled(false);
		linearLayout.setHorizontalScrollBarEnabled(false);

		// Must follow the lookup of tv, which it writes to.
		setInterfaceTitles();

		searchTextBox = (EditText) findViewById(R.id.input_search_query);
		searchTextBox.setOnClickListener(editTextClickListener);
		searchTextBox.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		          // Perform action on key press
		        	performSearch();
		        }
		        // Returning false leaves the key event to the default handling as well; only
		        // ACTION_DOWN triggers, so one press searches once.
		        return false;
		    }
		});

		ImageButton go = (ImageButton) findViewById (R.id.button_go);
		go.setOnClickListener(searchClickListener);
	}

	private void performSearch() {
		SharedMethods shmd = new SharedMethods();
		boolean online = shmd.isOnline(this);
		
		if (!online) {
			// Offline, no task starts and the keyboard stays open.
			showADialog(Constants.NO_INTERNET_DIALOG_ID);
		} else {
			String searchText = searchTextBox.getText().toString().trim();
			// The length is checked after trimming, so "  a" is too short.
			if (searchText.length() > 2) {
				new MyAsyncTask().execute(searchText);
			}else{
				showADialog(Constants.CHARACTERS_DIALOG_ID);
			}
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hidden whether or not the search started, since the user has finished typing either
			// way.
			imm.hideSoftInputFromWindow(searchTextBox.getWindowToken(), 0);
		}
	}

	// **AsyncTask Class
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private class MyAsyncTask extends AsyncTask<String, String, Void> {
		MainAdapter saint_adapter;
		private Context context;

		private MyAsyncTask() {
			this.saint_adapter = null;
			// Kept as the activity so onPreExecute can check whether it is finishing.
			this.context = SaintSearch.this;
		}
		@Override
		protected void onPreExecute() {

			// Skips the loading dialog when the activity is already closing.
			if (!((Activity) this.context).isFinishing()) {
				showADialog(Constants.LOADING_DIALOG_ID);
			}
		}
		@Override
		protected Void doInBackground(String... params) {
			String searchText = params[0];

			this.saint_adapter = new MainAdapter();
			// Uri.encode escapes the query for use in the URL, so "st john" becomes "st%20john";
			// the content language is sent as given.
			String searchURL = "http://chapel.example/saints-search.asp?language=" + contentLanguage + "&searchtext=" + Uri.encode(searchText);
			this.saint_adapter.saints_method(this.context,searchURL, contentLanguage,"saint","search");
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Dialogs can't change once the state is saved, as when the user has left, so the
			// result waits until the screen is back.
			if (getSupportFragmentManager().isStateSaved()) {
				endedAway = this;
				return;
			}
			// The outcome is read from a flag that Main exposes; when it is true the adapter's
			// arrays are left alone and only the error dialog is shown.
			if ((Main.getErrorParsing()) == false) {
				saint_title = this.saint_adapter.getSaintsTitle();
				saint_moreInfo = this.saint_adapter.getSaintsMoreInfo();
				saint_url = this.saint_adapter.getSaintsURL();
				saint_date = this.saint_adapter.getSaintsDate();
				createResultList();
				// Removed after the list is built, so the spinner covers the rebuild.
				removeADialog(Constants.LOADING_DIALOG_ID);
			}else{
				removeADialog(Constants.LOADING_DIALOG_ID);
				showADialog(Constants.ERROR_DIALOG_ID);
			}
		}
	}

	private void createResultList() {
		// Clears the previous search's list so results never stack up.
		linearLayout.removeAllViews();
		List<Map<String, Object>> data = new LinkedList<Map<String, Object>>();
		// No matches: the arrays become a single placeholder row holding the localized no-results
		// text, an empty date and "0", which gives no indicator. saint_url is not replaced here.
		if (saint_title.length < 1) {
			saint_title = new String [1];
			saint_date = new String [1];
			saint_moreInfo = new String [1];
			
			int id = getResources().getIdentifier("saint_search_no_results_" + contentLanguage, "string", getPackageName());
			saint_title[0] = getString(id);
			saint_date[0] = "";
			saint_moreInfo[0] = "0";
		}
		for (int y = 0; y < saint_title.length; y++) {
			// Both a null date and the literal text "null" are shown as empty.
			if(saint_date[y] == null || saint_date[y].equalsIgnoreCase("null")) {
				saint_date[y] = "";
			}
			// Only "1" gets the indicator drawable; any other value passes 0 as the resource.
			if (saint_moreInfo[y].equals("1")) {
				data.add(createItem(saint_title[y], saint_date[y],
						R.drawable.ic_indicator));
			} else {
				data.add(createItem(saint_title[y], saint_date[y], 0));
			}	
		}
		
		ListView resultsList = new ListView(this);
		// The placeholder row is spotted by comparing the first title, ignoring case, with the
		// no-results string; that case passes false to CustomListAdapter, real results pass true.
		if (saint_title[0].equalsIgnoreCase(getString(getResources().getIdentifier("saint_search_no_results_" + contentLanguage, "string", getPackageName())))) {
			resultsList.setAdapter(new CustomListAdapter(false, this, data,
					R.layout.list_search_results, new String[] { "middle",
							"bottom", "indicator" }, new int[] {
							R.id.list_search_middle, R.id.list_search_bottom,
							R.id.indicator_Search }, contentLanguage));	
		}else {
			resultsList.setAdapter(new CustomListAdapter(true, this, data,
					R.layout.list_search_results, new String[] { "middle",
							"bottom", "indicator" }, new int[] {
							R.id.list_search_middle, R.id.list_search_bottom,
							R.id.indicator_Search }, contentLanguage));
		}

		resultsList.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
		resultsList.setVerticalScrollBarEnabled(false);
		resultsList.setHorizontalScrollBarEnabled(false);
		resultsList.setCacheColorHint(Color.TRANSPARENT);
		resultsList.setOnItemClickListener(ListClickListener);
	
		linearLayout.addView(resultsList);
	}

	public AdapterView.OnItemClickListener ListClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> a, View v, int position,
				long id) {

		    // position indexes the parallel arrays filled by the last search.
		    Intent m = new Intent(SaintSearch.this,SubInfoPage.class);
		        
		    Bundle bundle = new Bundle();
		    
		    bundle.putString("ActivityTitle",saint_title[position]);
		    bundle.putInt("pageType", Constants.PAGE_SAINTSEARCH);
		    
		    // When the item URL contains the search site's saints-page prefix, that prefix is
		    // swapped for the public site's view prefix and the result is sent as PublicURL;
		    // otherwise PublicURL is empty.
		    if (saint_url[position].contains("http://chapel.example/saints.asp")) {
		    	bundle.putString("PublicURL",saint_url[position].replace("http://chapel.example/saints.asp", "http://www.portal.example/chapel/saints_view"));
		    }else {
		    	bundle.putString("PublicURL", "");
		    }
		    
		    bundle.putString("URL", saint_url[position]);
		 
		    //Add the bundle to the intent
		    m.putExtras(bundle);
		        
		  //Fire the Intent
		  startActivityForResult(m,0);
		}
	};


	private void setInterfaceTitles() {
		
		// Resource names end in the language code, so "en" looks up
		// "saint_search_actionbar_title_en". If no such string exists, getIdentifier returns 0 and
		// getString throws.
		int id = getResources().getIdentifier("saint_search_actionbar_title_" + interfaceLanguage, "string", getPackageName());
		setTitle(getString(id));
		
		id = getResources().getIdentifier("saint_search_results_title_" + interfaceLanguage, "string", getPackageName());
		tv.setText(getString(id));
		SetFonts sf = new SetFonts(this);
		// The header font is chosen per interface language.
		Typeface font2 = sf.setSectionHeader(interfaceLanguage, this);
		tv.setTypeface(font2);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// noinspection SimplifiableIfStatement

		if (id == R.id.action_readings) {
			// Each menu choice starts the matching screen as a new activity, this one included.
			setupActivity(Main.class);
			return true;
		}

		if (id == R.id.action_saintsearch) {
			setupActivity(SaintSearch.class);
			return true;
		}
		if (id == R.id.action_prayers) {
			setupActivity(Prayers.class);
			return true;
		}

		if (id == R.id.action_glossary) {
			setupActivity(Glossary.class);
			return true;
		}

		if (id == R.id.action_movablefeasts) {
			setupActivity(Paschalion.class);
			return true;
		}

		if (id == R.id.action_stream) {
			setupActivity(LiveStreaming.class);
			return true;
		}

		if (id == R.id.action_settings) {
			setupActivity(SetPreferenceActivity.class);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_prayers, menu);
		// setTitle gets the resource id from getIdentifier, so each menu label follows the
		// interface language like the screen titles.
		menu.findItem(R.id.action_movablefeasts).setTitle(getResources().getIdentifier("movable_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
		
		menu.findItem(R.id.action_prayers).setTitle(getResources().getIdentifier("prayers_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
		
		menu.findItem(R.id.action_readings).setTitle(getResources().getIdentifier("reading_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
		
		menu.findItem(R.id.action_glossary).setTitle(getResources().getIdentifier("glossary_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
		
		menu.findItem(R.id.action_settings).setTitle(getResources().getIdentifier("settings_title_" + interfaceLanguage, "string", getPackageName()));
		
		menu.findItem(R.id.action_saintsearch).setTitle(getResources().getIdentifier("saint_search_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
		

		menu.findItem(R.id.action_stream).setTitle(getResources().getIdentifier("live_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
		
		
		return super.onCreateOptionsMenu(menu);
	}

	private void setupActivity(Class<?> c) {
		Intent i = new Intent(this, c);
		startActivity(i);
	}
	public void showADialog(int id) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Each dialog kind has its own tag built from its id, so an old copy is removed before a
		// new one is shown, and removeADialog can find it later.
		Fragment prev = getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + id);
		if(prev != null){
			ft.remove(prev);
		}
		// Putting the transaction on the back stack lets Back undo it.
		ft.addToBackStack(null);
		Dialogs.newInstance(id, interfaceLanguage, contentLanguage, null).show(ft, Constants.DIALOG + id);
	}
	void removeADialog(int id) {
		DialogFragment df = (DialogFragment) getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + id);
		// Nothing happens if that dialog is not showing.
		if (df != null) {
			df.dismiss();
		}
	}
}
