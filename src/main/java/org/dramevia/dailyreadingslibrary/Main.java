/*
 * Shows one day's fasting rule, saints, scripture readings and hourly prayers in a four-section
 * list, and opens a detail page for the tapped row. A day is picked by today's date, the date
 * picker, the Today action or a language change. Each pick sets the static month, day and year, a
 * SetURL feed and the date string, then runs MyAsyncTask, which fills four MainAdapter objects off
 * the UI thread. onPostExecute copies their results into the activity's fields, saves them with
 * setupBundle, then rebuilds the list through countLengths and createLists in that order, because
 * clicks use the section start positions. The same fields go into the instance-state bundle, so a
 * rotation or a launch with extras rebuilds the list without fetching again.
 */
package org.dramevia.dailyreadingslibrary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.dramevia.dailyreadingslib.R;

public class Main extends AppCompatActivity implements DateDialogs.OnCompleteListener {
	private SharedPreferences prefs;
	private static String interfaceLanguage = "";//system interface is in this language
    private static String contentLanguage = "";//liturgical content is in this language
    /**
     * Holds this activity so the anonymous listener, the dialog callback and the inner task can
     * pass it where a Main or a Context is needed.
     */
    private Main mainActivity;
	private MyAsyncTask mTask;
	private ArrayList<String> fasting = new ArrayList<String>();
	private String[] reading_title = null;
	private String[] reading_url = null;
	private String[] reading_public = null;
	private String[] saint_public = null;
	private String[] saint_title = null;
	private String[] saint_body = null;
	private String[] saint_icon = null;
	private String[] saint_copyright = null;
	private String[] saint_moreInfo = null;
	private String[] saint_url = null;
	private String[] saint_date = null;
	private ArrayList<String> reading_type = new ArrayList<String>();	
	private ArrayList<String> reading_body = new ArrayList<String>();
	private ArrayList<String> reading_proke = new ArrayList<String>();
	private ArrayList<String> reading_selection = new ArrayList<String>();
	private ArrayList<String> hourly_prayers_name = new ArrayList<String>();
	private ArrayList<String> hourly_prayers_text = new ArrayList<String>();
	private ArrayList<String> hourly_prayers_copyright = new ArrayList<String>();
	private String fasting_desc;
	private String fasting_sub_desc;
	private Integer fasting_image;
	private SeparatedListAdapter adapter = null;
	private ListView list = null;
	private Bundle mainBundle;
	/**
	 * First list position of the fasting, readings, saints and prayers sections. countLengths sets
	 * them, and the click listener subtracts them to turn a list position into an array index.
	 */
	private Integer intFasting, intReading, intSaints, intPrayers;
	private LinearLayout linearLayout = null;
	/**
	 * Static, so other classes can read the shown date through getYear, getMonth and getDay. month
	 * keeps SetDate's cmonth value, and every SetURL built from it adds one.
	 */
	private static Integer month,day,dtYear;
	private SetDate translateDates;
	private SetURL strFeed = null;
	private String date;
	/**
	 * Static flag that other classes set through setErrorParsing; onPostExecute checks it to
	 * choose between building the list and showing the retry dialog.
	 */
	private static Boolean errorParsing = false;
	/**
	 * Filled by MyAsyncTask.doInBackground and read back in onPostExecute; each run replaces all
	 * four with new instances.
	 */
	private MainAdapter fasting_arrays=null,readings_arrays=null,saints_arrays=null,prayers_arrays=null;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writing every field here lets onCreate rebuild the list after a rotation without another
		// fetch.
		setupBundle(outState);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity=this;
		// Both language values are static, so every Main instance shares the last value read here
		// or in onWindowFocusChanged.
		prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		interfaceLanguage = prefs.getString("interfaceLangPref","en");
		contentLanguage = prefs.getString("contentLangPref","en");
		
		mainBundle=new Bundle();
		
		if(savedInstanceState==null){
			// With no saved state, extras passed in the launching Intent act as the saved day, so
			// a caller can open this screen on data it already has.
			savedInstanceState = getIntent().getExtras();
		}
		
		// This replaces the empty Bundle made just above, so mainBundle is null on a fresh launch
		// until setupBundle runs after the first load.
		mainBundle = savedInstanceState;
		
		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setVerticalScrollBarEnabled(false);
		linearLayout.setHorizontalScrollBarEnabled(false);
		linearLayout.setId(R.id.mainlinearlayout);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		// The list is added to this layout later, either directly in onCreate or after the
		// background load finishes.
		setContentView(linearLayout,params);

		translateDates=new SetDate();//this only has to be done once on Create
		this.setupDates();
		// date is a comma-separated string that SetDate builds; its pieces are handed to
		// getTranslatedDate to form the localized title.
		setTitle(translateDates.getTranslatedDate(date.split(","),interfaceLanguage,mainActivity));
		//when there is a background process going on, but the screen is rotated or
		// 	the back button is pushed while the action is still going on, the savedInstanceState is not null
		if(savedInstanceState!=null){
			// Offline with no saved day, the fields still hold their initial values here, so the list
			// shows empty sections and one blank saints row. A saved day is restored either way.
			boolean online = new SharedMethods().isOnline(mainActivity);//check to see if have Internet
			// A key named fasting exists only when setupBundle wrote the bundle, so this checks
			// for a saved day, not just for any extras.
			if(!online && !savedInstanceState.containsKey("fasting")){
					showADialog(Constants.NO_INTERNET_DIALOG_ID);
					setTitle(translateDates.getTranslatedDate(date.split(","),interfaceLanguage,mainActivity));					
					this.countLengths();
					this.createLists();

					linearLayout.addView(list);
					removeADialog(Constants.NO_INTERNET_DIALOG_ID);
			}else{	
				//pull out all data items from savedInstanceState
				//these are the items that we need to re populate the arrays and setup the listview
				fasting = savedInstanceState.getStringArrayList("fasting");
			    fasting_desc = savedInstanceState.getString("fasting_desc");
			    fasting_sub_desc = savedInstanceState.getString("fasting_sub_desc");
			    // setupBundle leaves fasting_image out when it is null, and getInt then returns 0,
			    // which createLists shows as a row with no image.
			    fasting_image = savedInstanceState.getInt("fasting_image");
			    reading_type = savedInstanceState.getStringArrayList("reading_type");
			    reading_title = savedInstanceState.getStringArray("reading_title");
			    reading_body = savedInstanceState.getStringArrayList("reading_body");
			    // The key is reading_prok, not reading_proke, matching what setupBundle writes.
			    reading_proke = savedInstanceState.getStringArrayList("reading_prok");
			    reading_selection = savedInstanceState.getStringArrayList("reading_selection");
			    reading_url = savedInstanceState.getStringArray("reading_url");
			    reading_public = savedInstanceState.getStringArray("reading_public");
			    saint_public = savedInstanceState.getStringArray("saint_public");
				saint_title = savedInstanceState.getStringArray("saint_title");
			    saint_body = savedInstanceState.getStringArray("saint_body");
			    saint_icon = savedInstanceState.getStringArray("saint_icon");
			    saint_copyright = savedInstanceState.getStringArray("saint_copyright");
			    saint_moreInfo = savedInstanceState.getStringArray("saint_moreInfo");
			    saint_url = savedInstanceState.getStringArray("saint_url");
			    saint_date = savedInstanceState.getStringArray("saint_date");
			    hourly_prayers_name = savedInstanceState.getStringArrayList("hourly_prayers_name");
			    hourly_prayers_text = savedInstanceState.getStringArrayList("hourly_prayers_text");
			    hourly_prayers_copyright = savedInstanceState.getStringArrayList("hourly_prayers_copyright");

			    // readingdate is the date these arrays were fetched for, with its month, day and year
			    // for the feed; without it the screen falls back to today.
			    date = savedInstanceState.getString("readingdate");
			    // A bundle without readingdate holds no saved date, so today's date and feed are
			    // rebuilt instead of leaving date null for the split calls below.
			    if(date==null){
			    	this.setupDates();
			    }else{
			    	month = savedInstanceState.getInt("month");
			    	day = savedInstanceState.getInt("day");
			    	dtYear = savedInstanceState.getInt("year");
			    	// Adds one to month exactly as setupDates does, so the feed URL matches the
			    	// one that produced the restored data.
			    	strFeed = new SetURL(month+1,day,dtYear,contentLanguage);
			    }
			    this.countLengths();
				this.createLists();				
				linearLayout.addView(list);
			}
		}else{  //the bundle is empty so load the data
			this.setupDates();		
			// Only a fresh launch with no extras fetches here; the restore branches above build
			// the list from stored arrays.
			mTask = new MyAsyncTask(this);			
			mTask.execute();
		}
        try {
            String storedVersion = prefs.getString(Constants.VERSION, "");
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;
            String myApp = prefs.getString(Constants.APP_TYPE, Constants.APP_LITE);
            // Only the plus edition records its version name, and only when it differs from the
            // stored one; a missing stored value reads as an empty string, so the first run always
            // writes it.
            if(myApp.equals(Constants.APP_PLUS) && !storedVersion.equals(version)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(Constants.VERSION, version);
                editor.apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("Main.java = " + e);
        }
		// Set again because the restore branch may have replaced date with the saved reading date.
		setTitle(translateDates.getTranslatedDate(date.split(","),interfaceLanguage,mainActivity));
	}
	/**
	 * Resets month, day, year, date and the feed to today. The feed gets the month plus one while
	 * the month field keeps SetDate's value, the same pair every other date change keeps.
	 */
	private void setupDates(){
		SetDate newDates= new SetDate();		
		strFeed = new SetURL(newDates.cmonth+1,newDates.cday,newDates.cyear,contentLanguage);
        month=newDates.cmonth;
        day=newDates.cday;
        dtYear=newDates.cyear;
        date=newDates.newDateStr;
	}
	/**
	 * Also makes this bundle the mainBundle that readings, saints and fasting clicks pass to
	 * SubInfoPage, so those pages get the day shown now. month, day and dtYear are unboxed by
	 * putInt, so a date must already be set.
	 */
	protected void setupBundle(Bundle bundle){
		bundle.putString("readingdate", date);
		bundle.putInt("month", month);
		bundle.putInt("day", day);
		bundle.putInt("year", dtYear);
		bundle.putStringArrayList("fasting", fasting);
		bundle.putString("fasting_desc", fasting_desc);
		bundle.putString("fasting_sub_desc", fasting_sub_desc);
		// putInt would unbox a null image, so the key is skipped; onCreate then reads 0 for it.
		if(this.fasting_image!=null){
			bundle.putInt("fasting_image", fasting_image);
		}
		bundle.putStringArrayList("reading_type", reading_type);
		bundle.putStringArray("reading_title", reading_title);
		bundle.putStringArrayList("reading_body", reading_body);
		bundle.putStringArrayList("reading_prok", reading_proke);
		bundle.putStringArrayList("reading_selection", reading_selection);
		bundle.putStringArray("reading_url", reading_url);
		bundle.putStringArray("reading_public", reading_public);
		bundle.putStringArray("saint_public", saint_public);
		bundle.putStringArray("saint_title", saint_title);
		bundle.putStringArray("saint_body", saint_body);
		bundle.putStringArray("saint_icon", saint_icon);
		bundle.putStringArray("saint_copyright", saint_copyright);
		bundle.putStringArray("saint_moreInfo", saint_moreInfo);
		bundle.putStringArray("saint_url", saint_url);
		bundle.putStringArray("saint_date", saint_date);
		bundle.putStringArrayList("hourly_prayers_name", hourly_prayers_name);
		bundle.putStringArrayList("hourly_prayers_copyright", hourly_prayers_copyright);
		bundle.putStringArrayList("hourly_prayers_text", hourly_prayers_text);
		mainBundle=bundle;
	}
	@Override
	public void onResume(){
		super.onResume();
        SetDate newDate=new SetDate();
        // When TODAYS_DATE was never stored, the default is today itself, so the comparison
        // matches and nothing reloads.
        String dateOnState = prefs.getString(Constants.TODAYS_DATE, newDate.newDateStr);
		 // Reloads only when the stored date and today differ, moving the screen to today's
		 // readings.
		 if(!dateOnState.equalsIgnoreCase(newDate.newDateStr)){
			strFeed = new SetURL(newDate.cmonth+1,newDate.cday,newDate.cyear,contentLanguage);
	        month=newDate.cmonth;
	        day=newDate.cday;
	        dtYear=newDate.cyear;
	        date=newDate.newDateStr;
			 beginParsing();
		 }		 
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every gain of focus, including a return from the settings screen, which is how a
		// language change made there is picked up.
		if(hasFocus){
			SharedMethods methods = new SharedMethods();	
			SetDate newDate=new SetDate();
			SharedPreferences mysharedPreferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
			// When SetDate gives no date string, CURRENT_DATE is set to a marker value, which the
			// language branch below then reads as date.
			if(newDate.newDateStr==null){
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(Constants.CURRENT_DATE,"first time through");
				editor.apply();
			}
			//see if we need to change languages - one could have changed while the app was sleeping
			 if((!mysharedPreferences.getString("interfaceLangPref","en").equals(interfaceLanguage)
	    			||!mysharedPreferences.getString("contentLangPref","en").equals(contentLanguage))
	    			&& methods.isOnline(mainActivity)){  //languages do not match, so reload
    			interfaceLanguage=mysharedPreferences.getString("interfaceLangPref","en");
    			contentLanguage=mysharedPreferences.getString("contentLangPref","en");
    			SharedPreferences.Editor editor = prefs.edit();
    			// Restores the last loaded day that onPostExecute stored, so a language change
    			// refetches that day, not today. The defaults are 0, 0 and 2015 when none was
    			// stored.
    			month = prefs.getInt("month", 0);
    			day = prefs.getInt("day", 0);
    			dtYear = prefs.getInt("year", 2015);
    			
    			strFeed = new SetURL(month+1,day,dtYear,contentLanguage);
    			
    	        date=prefs.getString(Constants.CURRENT_DATE, "");
    	        // With no stored date, the day falls back to today; setupDates also overwrites the
    	        // month, day, year and feed read just above.
    	        if(date.equals("")){
    	        	this.setupDates();
    	        	editor.putString(Constants.CURRENT_DATE, date);
    	        }
    			editor.apply();
    			
    			SharedPreferences.Editor prefsEditor = mysharedPreferences.edit();
    			prefsEditor.putString("interfaceLangPref",interfaceLanguage);
    			prefsEditor.putString("contentLangPref",contentLanguage);
    			prefsEditor.apply();
    			
    			beginParsing();
    		}
		}
	}
	//first list position of each section; every section is preceded by a header row
	private void countLengths(){
		intSaints=0;
		intReading=0;
		intFasting=1;
		intPrayers=0;
		// Starting at 2 counts the fasting header and one fasting row, so these offsets hold only
		// while the fasting section shows a single row.
		int position=2;
		intSaints=position+1;
		if(saint_body!=null){
			// Saint rows are counted from saint_body, and readings from reading_title below;
			// createLists builds rows from saint_title and reading_type, so those lengths must
			// agree for clicks to reach the right index.
			position+=saint_body.length;
		}
		position++;
		intReading=position+1;
		if(reading_title!=null){
			position+=reading_title.length;
		}
		position++;
		intPrayers=position+1;
	}

	private void createLists(){		
		//create new lists for the listview
		List<Map<String, Object>> fasting_items = new LinkedList<Map<String, Object>>();
		List<Map<String, Object>> reading_items = new LinkedList<Map<String, Object>>();
		List<Map<String, Object>> hourly_prayers_items = new LinkedList<Map<String, Object>>();		
		List<Map<String, Object>> saint_items = new LinkedList<Map<String,Object>>();
		for(String current_fasting:fasting){
            if(current_fasting != null){
                // fasting_image is unboxed by the switch, so it must be set whenever fasting has
                // entries. Values 1 to 4 pick an icon, and any other value, such as the 0 read
                // from a bundle without the key, shows none.
                switch (fasting_image){
                    case 1:
                        fasting_items.add(createItem(R.drawable.ic_cross, null, current_fasting.trim(),fasting_desc,0));
                        break;
                    case 2:
                        fasting_items.add(createItem(R.drawable.ic_fish, null, current_fasting.trim(),fasting_desc,0));
                        break;
                    case 3:
                        fasting_items.add(createItem(R.drawable.ic_cheese, null, current_fasting.trim(),fasting_desc,0));
                        break;
                    case 4:
                        fasting_items.add(createItem(R.drawable.ic_grapes, null, current_fasting.trim(),fasting_desc,0));
                        break;
                    default:
                        fasting_items.add(createItem(0, null, current_fasting.trim(),fasting_desc,0));
                }
            }else{
                // A null entry shows a localized no-fasting title; with contentLanguage en the
                // string resource looked up by name is fast_none_title_en.
                fasting_items.add(createItem(0,null,getString(getResources().getIdentifier("fast_none_title_" + contentLanguage , "string", getPackageName())),fasting_desc,0));
            }
		}
		// One row per reading type, with reading_title read at the same index, so reading_title
		// must be at least as long as reading_type; a null title shows as an empty string.
		for (int i=0; i<reading_type.size(); i++){
			String rTitle = reading_title[i]!=null ? reading_title[i].trim() : "";
			reading_items.add(createItem(0,reading_type.get(i),rTitle,"",R.drawable.ic_indicator));	
		}
		for(int i=0;i<hourly_prayers_name.size();i++){
			hourly_prayers_items.add(createItem(0,null,hourly_prayers_name.get(i),null,R.drawable.ic_indicator));
		}
		// A null title shows as an empty row, so rows stay in step with the saint arrays, and a
		// moreInfo value of "1" adds the indicator arrow. saint_moreInfo must be at least as long
		// as saint_title.
		if(saint_title!=null){
			for (int i=0; i<saint_title.length; i++) {
				if(saint_title[i]!=null){
					// Titles may hold HTML markup; fromHtml turns it into plain styled text, and
					// only its text is kept for the row.
					Spanned mySaints = Html.fromHtml(saint_title[i]);
					if(saint_moreInfo[i].equals("1")){
						saint_items.add(createItem(0,null,mySaints.toString().trim(),null,R.drawable.ic_indicator));
					}else{
						saint_items.add(createItem(0,null,mySaints.toString().trim(),null,0));
					}
				}else{
					saint_items.add(createItem(0,null,"",null,0));
				}
			}
		}else{
			saint_items.add(createItem(0,null,null,null,0));
		}
		
		// create our list and custom adapter  
		
		adapter= new SeparatedListAdapter(this);
		list=new ListView(this);
		
		// Section headers use the interface language, while the rows' own strings and the adapters
		// use the content language.
		adapter.addSection(getString(getResources().getIdentifier("fast_actionbar_title_" + interfaceLanguage , "string", getPackageName())), 
				new CustomListAdapter(true,mainActivity,fasting_items, R.layout.list_fasting, new String[] { "image", "middle" , "bottom"},
                        new int[] { R.id.myimgview, R.id.list_fasting_middle, R.id.list_fasting_bottom },contentLanguage));
		adapter.addSection(getString(getResources().getIdentifier("saints_actionbar_title_" + interfaceLanguage , "string", getPackageName())), 
				new CustomListAdapter(true, mainActivity, saint_items, R.layout.list_saints, new String[] { "middle", "indicator"},
						new int[] { R.id.list_saints_middle, R.id.indicator_saints },contentLanguage));
		adapter.addSection(getString(getResources().getIdentifier("reading_actionbar_title_" + interfaceLanguage , "string", getPackageName())), 
				new CustomListAdapter(true,mainActivity,reading_items,R.layout.list_readings,new String[] {"top", "middle", "indicator"},
						new int[] { R.id.list_readings_top, R.id.list_readings_middle, R.id.indicator_readings},contentLanguage));
		adapter.addSection(getString(getResources().getIdentifier("prayers_actionbar_title_" + interfaceLanguage , "string", getPackageName())), 
				new CustomListAdapter(true,mainActivity,hourly_prayers_items,R.layout.list_hourlyprayers,new String[] {"middle", "indicator"},
						new int[] { R.id.list_hourlyprayers_middle, R.id.indicator_readings},contentLanguage));		

		list.setAdapter(adapter);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		list.setLayoutParams(params);	
		list.setVerticalScrollBarEnabled(false);
		list.setHorizontalScrollBarEnabled(false);
		list.setCacheColorHint(0);
		
		// attach the on click listener to the listview
		list.setOnItemClickListener(ListClickListener);
	}

	
	private Map<String, Object> createItem(int image, String top, String middle,
			String bottom, int i) {
		// Every item holds all five keys, null where unused, so each section adapter finds every
		// key it asks for.
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("image", image);
		item.put("top", top);
		item.put("middle", middle);
		item.put("bottom", bottom);
		item.put("indicator", i);
		return item;

	}
	
	public AdapterView.OnItemClickListener ListClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle= new Bundle();
			Intent intent; 
			// Subtracting that section's start position gives the index into its arrays; for
			// example, with saints from 3, position 4 opens the second saint.
			Integer chk=adapter.getItemViewType(position);//the section type of the clicked row
			switch(chk){
				case 1://fasting
					intent = new Intent(mainActivity, SubInfoPage.class);
					int fast_position = position - intFasting;
					// fasting.get uses the offset from intFasting, so the first fasting row opens
					// fasting entry 0.
					bundle.putString("ActivityTitle", fasting.get(fast_position));
					bundle.putString("ActivitySubTitle", fasting_sub_desc);
					bundle.putInt("ActivityImage", fasting_image);
					bundle.putString("URL",strFeed.feedURL);
					bundle.putString("ShareDate", date);
					bundle.putInt("pageType", Constants.PAGE_FASTING); // indicating fasting page
					bundle.putBundle("mainBundle",mainBundle);
					break;
				case 2://saints
					intent = new Intent(mainActivity, SubInfoPage.class);
					int saints_position = position - intSaints;
					bundle.putString("ActivityTitle",saint_title[saints_position]);
					bundle.putString("ActivitySubTitle",saint_date[saints_position]);
					bundle.putString("ActivityIcon", saint_icon[saints_position]);
					bundle.putString("ActivityCopyright",saint_copyright[saints_position]);
					bundle.putString("ActivityText", saint_body[saints_position]);
					bundle.putInt("pageType", Constants.PAGE_SAINTS); // indicating saints page				
					bundle.putString("URL",saint_url[saints_position]);   
					bundle.putString("PublicURL",saint_public[saints_position]);
					bundle.putString("ShareDate",date);
					bundle.putBundle("mainBundle",mainBundle);
					break;
				case 3://readings
					intent = new Intent(mainActivity, SubInfoPage.class);					
					int readings_position = position - intReading;
					bundle.putString("ReadingType", reading_type.get(readings_position));
                    String episReading = "";
                    // When the title is the localized Twelve Gospels name, the page gets that name
                    // and ActivityText stays empty; any other title sends its body text.
                    if(getString(getResources().getIdentifier("reading_12gospels_" + contentLanguage , "string", getPackageName())).equalsIgnoreCase(reading_title[readings_position])) {
                        bundle.putString("ActivityTitle", getString(getResources().getIdentifier("reading_12gospels_" + contentLanguage , "string", getPackageName())));//12 Gospels Readings translated
                    }else{
                        bundle.putString("ActivityTitle", reading_title[readings_position]);
                        episReading = reading_body.get(readings_position);
                    }
                    // Only an epistle row gets a subtitle, and it is always the first prokeimenon
                    // in the list, whatever the row's index.
                    if(reading_type.get(readings_position).equalsIgnoreCase(getString(getResources().getIdentifier("reading_epistle_" + contentLanguage , "string", getPackageName())))&&reading_proke.size()>0){
						bundle.putString("ActivitySubTitle",reading_proke.get(0));   
					} 
					bundle.putString("ActivityText", episReading);  
					bundle.putString("URL",reading_url[readings_position]); 
					bundle.putString("PublicURL",reading_public[readings_position]); 
					bundle.putString("ShareDate",date);
					bundle.putInt("pageType", Constants.PAGE_READINGS);
					bundle.putBundle("mainBundle",mainBundle);
					break;
				case 4://prayers
					intent = new Intent(mainActivity, SubInfoPage.class);
					// Prayer pages get no ShareDate and no mainBundle, unlike the other three
					// sections.
					int prayers_position = position-intPrayers;					
					bundle.putString("ActivityTitle",hourly_prayers_name.get(prayers_position));
					bundle.putString("ActivityText",hourly_prayers_text.get(prayers_position));
					bundle.putString("ActivityCopyright",hourly_prayers_copyright.get(prayers_position));
					bundle.putInt("pageType", Constants.PAGE_HOURLYPRAYERS);
					bundle.putString("ActivityIcon", "");
					bundle.putString("URL","No URL");
					bundle.putString("PublicURL","");
					break;
				default:
					// Any other view type opens SubInfoPage with an empty bundle.
					intent = new Intent(mainActivity,SubInfoPage.class);
					break;
			}   
			intent.putExtras(bundle);
			startActivityForResult(intent,0);
		}
	};
	/**
	 * Measures a Bundle by writing it into a pooled Parcel and reading the written size; the
	 * Parcel is recycled before returning, so it must not be used after.
	 */
	int getBundleSizeInBytes(Bundle b)
	{
	    Parcel p = Parcel.obtain();
	    p.writeBundle(b);
	    int byteSize = p.dataSize();
	    p.recycle();
	    return byteSize; // size of the bundle in bytes
	}
	/**
	 * A new task is made each time, because an AsyncTask instance can run execute only once.
	 */
	private void beginParsing(){
		mTask = new MyAsyncTask(this);			
		mTask.execute();
	}
	//	This is the asynchronous part of the program
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {         
		private Main activity;
		private boolean areWeOnline;

		private MyAsyncTask(Main activity){
			this.activity = activity;
		}
	    @Override
	    protected  void onPreExecute() {
	     	// Shown on the UI thread before the fetch starts; onPostExecute or onCancelled removes
	     	// it.
	     	showADialog(Constants.LOADING_DIALOG_ID);
	    }
	    @Override
		protected Void doInBackground(Void... passing){
			SharedMethods methods = new SharedMethods();			
		    // Checked once per run and kept for onPostExecute, so both halves act on the same
		    // answer.
		    areWeOnline=methods.isOnline(mainActivity);

			// Do operation getting all the data
			fasting_arrays= new MainAdapter();
			readings_arrays= new MainAdapter();			
			saints_arrays= new MainAdapter();	
			prayers_arrays= new MainAdapter();	
			// Offline, the four new MainAdapter objects stay empty and onPostExecute shows the
			// no-internet dialog instead of reading them.
			if(areWeOnline){
				//hourly prayers
				prayers_arrays.hourly_method(mTask.activity);
				//fasting parse
				fasting_arrays.fasting_method(mTask.activity,strFeed.feedURL,contentLanguage);
			    //readings parse
				readings_arrays.reading_method(mainActivity,strFeed.feedURL,contentLanguage,"main");
				//saints parse
				saints_arrays.saints_method(mTask.activity,strFeed.feedURL,contentLanguage,"saintfeast","main");
			}
			return null;
		}
	    @Override
	    protected void onPostExecute(Void result) {
	    	// errorParsing is read only here on the UI thread; when set, the old list stays on
	    	// screen and a retry dialog is shown.
	    	if(!errorParsing){
	    		if(areWeOnline){//we have Internet and we need to fill in the lists

	    			linearLayout.removeAllViews();
	    			setTitle(translateDates.getTranslatedDate(date.split(","),interfaceLanguage,mainActivity));
	    			
	    			// Stores the loaded day; onWindowFocusChanged reads these back to refetch the
	    			// same day after a language change.
	    			prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
	    			SharedPreferences.Editor editor = prefs.edit();
	    			editor.putString(Constants.CURRENT_DATE, date);
	    			editor.putInt("month", month);
	    			editor.putInt("day", day);
	    			editor.putInt("year", dtYear);
	    			editor.apply();

	    			//clear the old data before loading the new, here on the UI thread that the list's
	    			// clicks read, and only once the new data has come
	    			fasting = null;
	    			fasting_desc = null; 
	    			fasting_sub_desc = null;
	    			reading_type = null;		    
	    			reading_title = null;
	    			reading_body = null;
	    			reading_proke = null;
	    			saint_title = null;
	    			saint_body = null;
	    			saint_icon = null;
	    			saint_date = null;
	    			hourly_prayers_name = null;
	    			hourly_prayers_text = null;
	    			hourly_prayers_copyright = null;
	    			saint_copyright = null;
	    			saint_moreInfo = null;

	    			// Every field is replaced from the new adapters before countLengths and
	    			// createLists read them, so the list and its click offsets describe one day.
	    			fasting=fasting_arrays.getFasting();
	    		    fasting_desc=fasting_arrays.getFastingDescription();//fasting's little textview
	    		    fasting_sub_desc=fasting_arrays.getFastingSubTitle();// textview for calling up Subscreen
	    		    fasting_image=fasting_arrays.getFastingImage();
	    		    reading_type=readings_arrays.getReadingType();
	    		    reading_body=readings_arrays.getReadingBody();
	    		    reading_selection=readings_arrays.getReadingSelection();
	    		    reading_title=readings_arrays.getReadingTitle();
	    		    reading_proke=readings_arrays.getProkeimenon();
	    		    reading_url=readings_arrays.getURL();
	    		    reading_public=readings_arrays.getReadingPublicURL();
	    			saint_public=saints_arrays.getSaintPublicURL();
	    			saint_title=saints_arrays.getSaintsTitle();
	    		    saint_body=saints_arrays.getSaintsBody();
	    		    saint_icon=saints_arrays.getSaintsIcon();
	    		    saint_copyright = saints_arrays.getSaintsCopy();
	    		    saint_moreInfo = saints_arrays.getSaintsMoreInfo();
	    		    saint_url=saints_arrays.getSaintsURL();
	    		    saint_date=saints_arrays.getSaintsDate();
	    		    hourly_prayers_name=prayers_arrays.getPrayerName();
	    		    hourly_prayers_text=prayers_arrays.getPrayerText();
	    		    hourly_prayers_copyright = prayers_arrays.getPrayerCopy();
	    		    
	    		    // put the values into a bundle so they survive a screen rotation
	    			Bundle savedInstanceState = new Bundle();
	    			// The new Bundle is filled here only so setupBundle sets mainBundle to the new
	    			// day, which the click listener passes on.
	    			setupBundle(savedInstanceState);
	    		    //count all the items so that it is easy to run a switch on the listview
	    		    countLengths();
	    			//Create the listview				
	    			createLists();
					linearLayout.addView(list);
	    		}else{//No Internet
	    			// The loading dialog goes first, so only the no-internet dialog stays up.
	    			removeADialog(Constants.LOADING_DIALOG_ID);
	    			showADialog(Constants.NO_INTERNET_DIALOG_ID);   			
	    		}
	    	}else{
				removeADialog(Constants.LOADING_DIALOG_ID);
				AlertDialog.Builder builder = new AlertDialog.Builder(mTask.activity);
				// The retry button's text is looked up by name in the interface language, for
				// example ok_en.
				builder.setMessage(Constants.ERROR);
				builder.setNeutralButton(getString(getResources().getIdentifier("ok_" + interfaceLanguage , "string", getPackageName())),
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {		
						// Cleared first, or hourly_method would skip the prayers before any feed is read.
						setErrorParsing(false);
						// A fresh task is needed because the one that reported the error cannot
						// execute again.
						mTask=new MyAsyncTask(mainActivity);
						mTask.execute();			
					}
				});
				builder.show();
			}
	    	// Runs after every branch, removing the loading dialog on success too; removeADialog
	    	// does nothing when that dialog is already gone.
	    	if(activity!=null){
	    		activity.removeADialog(Constants.LOADING_DIALOG_ID);
	    	}
	    }
		@Override
		public void onCancelled(){
			// Without this, a cancelled run would leave the loading dialog on screen.
			removeADialog(Constants.LOADING_DIALOG_ID);
		}
	}// end of Asynchronous Part

    // this is for the alert dialogs if they are needed
    public void showADialog(int dialogID){
        // Any dialog already shown under the same tag is removed in the same transaction, so one
        // ID never shows twice.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + dialogID);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        if(dialogID != Constants.DATE_DIALOG_ID) {
            // Every ID except the date picker gets a Dialogs fragment tagged with the DIALOG
            // prefix plus the ID, which is the tag removeADialog looks up.
            Dialogs newFragment = Dialogs.newInstance(dialogID, interfaceLanguage, contentLanguage, null);
            newFragment.show(ft, Constants.DIALOG+dialogID);
        } else {
            // Create and show the date picker.
            DateDialogs dateFragment = new DateDialogs();
            // The date picker uses its own tag, so removeADialog with DATE_DIALOG_ID does not find
            // it; it reports back through onComplete.
            dateFragment.show(ft, Constants.DATEDIALOG);
        }
    }
	/**
	 * Dismisses the dialog tagged for this ID; when none is showing, nothing happens.
	 */
	void removeADialog(int dialogID){
	    DialogFragment frag = (DialogFragment) getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + dialogID);
	    if(frag!=null)
	    	frag.dismiss();
	}
	/**
	 * Lets other classes read the content language without a Main instance; it holds the value
	 * from the last onCreate or language reload.
	 */
	public static String getContentLang(){
		return contentLanguage;
	}
	 public static void setErrorParsing(boolean errorParsing) {
		 Main.errorParsing = errorParsing;
	 }
	 public static Boolean getErrorParsing() {
		return errorParsing;
	}
	 /**
	  * These unbox the static fields, so they hold a value only after some Main has set a date.
	  */
	 public static int getYear(){
	        return dtYear;
	    }
	    public static int getMonth(){
	        return month;
	    }
	    public static int getDay(){
	        return day;
	    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// This opens a new Main with no extras, which loads today's day from the network.
		if(id==R.id.action_readings){
			setupActivity(Main.class);
			return true;
		}
		if(id==R.id.action_saintsearch){
			setupActivity(SaintSearch.class);
			return true;
		}
		if(id==R.id.action_prayers){
			setupActivity(Prayers.class);
			return true;
		}
		if(id==R.id.action_glossary){
			setupActivity(Glossary.class);
			return true;
		}
		if(id==R.id.action_movablefeasts){
			setupActivity(Paschalion.class);
			return true;
		}
		if(id==R.id.action_stream){
			setupActivity(LiveStreaming.class);
			return true;
		}
		if(id==R.id.action_settings){
			setupActivity(SetPreferenceActivity.class);
			return true;
		}
		if(id==R.id.action_calendar){
            showADialog(Constants.DATE_DIALOG_ID);//call picker
            // Returns false after opening the picker; the chosen date comes back through
            // onComplete.
            return false;
		}
		if(id==R.id.action_today){
			SetDate newDates=new SetDate();
			// Refetches only when the shown date is not already today.
			if(!date.equalsIgnoreCase(newDates.newDateStr)){
				strFeed = new SetURL(newDates.cmonth+1,newDates.cday,newDates.cyear,contentLanguage);
		        month=newDates.cmonth;
		        day=newDates.cday;
		        dtYear=newDates.cyear;
		        date=newDates.newDateStr;
		        beginParsing();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
   private void setupActivity(Class<?> cls){
	   startActivity(new Intent(this,cls));
   }
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       MenuInflater inflater = getMenuInflater();
	   // Plus and lite editions inflate different menus; the APP_TYPE preference picks one, with
	   // lite as the default.
	   String appType = prefs.getString(Constants.APP_TYPE,Constants.APP_LITE);
	   if(appType.equals(Constants.APP_PLUS)){
		   inflater.inflate(R.menu.main, menu);
	   }else{
		   inflater.inflate(R.menu.main_lite, menu);
	   }
	   // setTitle gets a resource ID found by name, so today_en would be used for
	   // interfaceLanguage en.
	   menu.findItem(R.id.action_today).setTitle(getResources().getIdentifier("today_" + interfaceLanguage , "string", getPackageName()));
	   // These four items are retitled only when the plus menu was inflated.
	   if(appType.equals(Constants.APP_PLUS)){
		   menu.findItem(R.id.action_movablefeasts).setTitle(getResources().getIdentifier("movable_actionbar_title_" + interfaceLanguage , "string", getPackageName()));
		   menu.findItem(R.id.action_glossary).setTitle(getResources().getIdentifier("glossary_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
		   menu.findItem(R.id.action_saintsearch).setTitle(getResources().getIdentifier("saint_search_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
		   menu.findItem(R.id.action_stream).setTitle(getResources().getIdentifier("live_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
	   }
	   menu.findItem(R.id.action_prayers).setTitle(getResources().getIdentifier("prayers_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
	   menu.findItem(R.id.action_readings).setTitle(getResources().getIdentifier("reading_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
	   menu.findItem(R.id.action_settings).setTitle(getResources().getIdentifier("settings_title_" + interfaceLanguage, "string", getPackageName()));
       return super.onCreateOptionsMenu(menu);
   }
	@Override
	public void onComplete(int year, int monthOfYear, int dayOfMonth) {
		// date is set up first, so the comparison below has a value to compare.
		if(date==null)
			this.setupDates();
		// Note the argument order: month, then day, then year.
		SetDate newDates = new SetDate(monthOfYear,dayOfMonth,year);
        // Picking the day already shown does nothing; any other day rebuilds the feed and
        // refetches.
        if(!date.equalsIgnoreCase(newDates.newDateStr)){
			strFeed = new SetURL(newDates.cmonth+1,newDates.cday,newDates.cyear,contentLanguage);
	        month=newDates.cmonth;
	        day=newDates.cday;
	        dtYear=newDates.cyear;
	        date=newDates.newDateStr;
	        beginParsing();
		}
	}
}
