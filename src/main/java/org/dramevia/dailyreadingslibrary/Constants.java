/*
 * Holds shared constants for the app: page and dialog identifiers, preference and bundle keys,
 * feed and page URLs built from one base address, XML element names, row keys for list templates,
 * and fixed strings for times of day, status messages and app variants. The entries without final
 * are static fields that code can reassign at run time.
 */
package org.dramevia.dailyreadingslibrary;

public class Constants {
			
	// MAIN PAGE ITEMS
	final static int PAGE_SAINTSEARCH = 1;
	final static int PAGE_PRAYERS = 2;	
	final static int PAGE_GLOSSARY = 3;
	final static int PAGE_PASCHALION = 4;
	final static int PAGE_FASTING = 5;
	final static int PAGE_SAINTS = 6;
	final static int PAGE_READINGS= 7;
	final static int PAGE_HOURLYPRAYERS = 8;	
	
	/**
	 * These dialog ids are not consecutive, and each one must stay distinct so that dialogs are
	 * told apart.
	 */
	final static int DATE_DIALOG_ID = 0;
	final static int LOADING_DIALOG_ID = 2;
	final static int LANGUAGE_DIALOG_ID = 6;
	final static int ERROR_DIALOG_ID = 7;
	final static int CHARACTERS_DIALOG_ID = 8;
	final static int NO_INTERNET_DIALOG_ID = 10;
	
	
	/**
	 * These preference keys are read by AboutUs with "en" as the default value.
	 */
	final static String PREFS_LANG_CONTENT = "contentLangPref";
	final static String PREFS_LANG_INTERFACE = "interfaceLangPref";

	/**
	 * These are the extra keys used when passing page data between activities in a Bundle.
	 */
	final static String BUNDLE_URL = "URL";
	final static String BUNDLE_TITLE = "ActivityTitle";
	final static String BUNDLE_SUBTITLE = "ActivitySubTitle";
	final static String BUNDLE_TEXT = "ActivityText";
	final static String BUNDLE_SHAREDATE = "ShareDate";
	final static String BUNDLE_ICON = "ActivityIcon";
	final static String BUNDLE_IMAGE = "ActivityImage";
	final static String BUNDLE_COPYRIGHT = "ActivityCopyright";
	final static String BUNDLE_PAGETYPE = "pageType";
	final static String BUNDLE_PUBLICURL = "PublicURL";
	
	
	/**
	 * Most of the feed URLs below are this base joined with a path. Several of them end in "?" or
	 * "=", so a query value must be appended before use.
	 */
	final static String ONLINECHAPEL_URL = "http://content.example/";
	final static String READINGS_URL = ONLINECHAPEL_URL+"daily.asp?";
	final static String PRAYERS_URL = ONLINECHAPEL_URL+"dailyreadingsapp/prayers-mobile.xml";
	final static String SAINTSVIEW_URL = "http://www.site.example/chapel/saints_view";
	final static String SAINTS_URL = ONLINECHAPEL_URL+"saints.asp";	
	final static String SAINTS_URL_CONTENTID = SAINTS_URL+"?contentid=";	
	final static String NO_URL = "No URL";
	final static String SAINTSEARCH_URL = ONLINECHAPEL_URL+"saints-search.asp?language=";
	final static String PASCHALION_URL = ONLINECHAPEL_URL+"annual.asp?year=";	
	final static String HOURLY_PRAYERS_URL = ONLINECHAPEL_URL+"prayer.asp";
	final static String GLOSSARY_URL = ONLINECHAPEL_URL+"dailyreadingsapp/glossary-mobile.xml";
	/**
	 * These name the repeated XML element that is read for each glossary, livestream or prayer
	 * entry.
	 */
	final static String GLOSSARY_XMLROOT = "entry";	
	final static String LIVESTREAM_URL = ONLINECHAPEL_URL+"dailyreadingsapp/livestream-mobile.xml";
	final static String LIVESTREAM_XMLROOT = "parish";
	final static String PRAYERS_XMLROOT = "prayer";
	final static String DONATE_URL = "http://donate.example/";	
	
	final static String GOOGLEPLAY_URL = "http://play.google.com/store/apps/details?id=org.dramevia.dailyreadingsfull";	
	final static String ORTHODOXTERMINOLOGY_URL = "https://www.site.example/-/a-dictionary-of-orthodox-terminology-part-1";
	
	
	final static String LANG_EN = "en";
	/**
	 * These are the row-map keys used by CustomListAdapter. Values under image and indicator are
	 * parsed as drawable ids. Top and bottom text uses the regular face at the chosen size minus
	 * 3, for example 18 becomes 15, and other text uses bold at full size.
	 */
	final static String ITEM_IMAGE = "image";
	final static String ITEM_INDI = "indicator";
	final static String ITEM_TOP = "top";	
	final static String ITEM_MIDDLE = "middle";	
	final static String ITEM_BOTTOM = "bottom";		
	
	
	static String CURRENT_DATE = "Current Date";  
	static String DATEDIALOG = "datedialog"; 
	static String DIALOG = "dialog"; 
	
	static String TODAYS_DATE = "Today date";
	
	static String TIME_MORNING = "morning";
	static String TIME_AFTERNOON = "afternoon";	
	static String TIME_EVENING = "evening";		
	static String TIME_MEAL = "meal";
	static String TIME_SUNDAY = "sunday";	
	static String NO_TIME = "NoTime";
	
	static String ERROR = "Error retrieving data. Please try again.";
	static String OK = "OK";	
	static String NIL = "NIL";
	
	/**
	 * These are names for the app variant: one key and two values, one for Plus and one for Lite.
	 */
	static String APP_TYPE = "AppType";
	static String APP_PLUS = "MyPrefsPlus";
	static String APP_LITE = "MyPrefs";	
	
	static String VERSION = "version";
	
	static String YES = "yes";
	static String NO = "no";	
}
