package org.dramevia.dailyreadingslibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.dramevia.dailyreadingslib.R;

/**
 * Implements LangListener so that a language picked in the dialog reaches onLanguageSelection,
 * which starts a refetch in the new content language.
 */
public class SubInfoPage extends AppCompatActivity implements LangListener {

	/**
	 * Kept only to be handed back to Main and Paschalion, through Up navigation or the menu.
	 */
	private Bundle mainBundle = null, movableBundle = null;
	private TextView viewTitle, viewText, viewCopyright, viewSubTitle;
	/**
	 * temp_image picks the fasting drawable in setFinalView: 1 to 4 map to cross, fish, cheese and
	 * grapes, and 0 shows none.
	 */
	private int pageType, temp_image = 0;
	private ShareActionProvider mShareActionProvider;
	/**
	 * actionBarTitle is set by setTitleforPage and is also the first share field for readings;
	 * temp_icon is the icon URL that the background task downloads.
	 */
	private String interfaceLanguage, contentLanguage, temp_icon = null, shareDate, shareURL, readingType,
			parsingURL, actionBarTitle = "";
	/**
	 * reparse becomes true only in onLanguageSelection, and it makes the task refetch fasting,
	 * saints, readings and hourly prayers; showProk comes from the "showProk" preference and
	 * controls the prokeimenon line on readings.
	 */
	private boolean reparse = false, showProk = true, haveimage;
	private String temp_title = null, temp_subtitle = null, temp_text = null, temp_copyright = null;
	private ImageView image;
	/**
	 * Written on the background thread in doInBackground and read on the main thread in
	 * setFinalView; it is also saved, so a restored instance can show it without downloading
	 * again.
	 */
	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.subinfopage);
		// A restored instance redraws from the saved fields without fetching again, unless it was
		// saved before its fetch had ended and so has no text. A fresh start reads the language
		// preferences and fetches in the background. Nothing is set up when the intent has no
		// extras.
		if (savedInstanceState != null){
			interfaceLanguage = savedInstanceState.getString("interfaceLanguage");
			contentLanguage = savedInstanceState.getString("contentLanguage");
			getBundleStuff(savedInstanceState);
			setUpActionBar(pageType);
			setView();
			if (temp_text == null) {
				beginParsing();
			} else {
				setFinalView();
			}
		} else {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			interfaceLanguage = preferences.getString("interfaceLangPref", "en");
			contentLanguage = preferences.getString("contentLangPref", "en").toLowerCase(Locale.getDefault());
			Bundle extras = getIntent().getExtras();
			if (extras != null){
				getBundleStuff(extras);
				setView();
				setUpActionBar(pageType);
				beginParsing();
			}
		}

	}

	/**
	 * Serves both intent extras and restored state, because onSaveInstanceState writes the same
	 * keys. Missing keys leave strings null, ints 0 and booleans false.
	 */
	private void getBundleStuff(Bundle extras){
		temp_title = extras.getString("ActivityTitle");
		temp_subtitle = extras.getString("ActivitySubTitle");
		temp_text = extras.getString("ActivityText");
		temp_copyright = extras.getString("ActivityCopyright");
		pageType = extras.getInt("pageType");
		shareDate = extras.getString("ShareDate");
		shareURL = extras.getString("PublicURL");
		mainBundle = extras.getBundle("mainBundle");
		movableBundle = extras.getBundle("movableBundle");
		parsingURL = extras.getString("URL");
		temp_icon = extras.getString("ActivityIcon");
		temp_image = extras.getInt("ActivityImage");
		readingType = extras.getString("ReadingType");
		haveimage = extras.getBoolean("haveimage");
		bitmap = extras.getParcelable("bitmap");
	}
	
	/**
	 * Looks up the views and applies fonts, so contentLanguage must already be set; showProk is
	 * true only when the preference string equals "Yes".
	 */
	private void setView(){
		
		showProk = PreferenceManager.getDefaultSharedPreferences(this).getString("showProk", "Yes").equals("Yes");
		viewTitle = (TextView) findViewById(R.id.generaltext_title);
		viewText = (TextView) findViewById(R.id.generaltext);
		viewSubTitle = (TextView) findViewById(R.id.generaltext_subtitle);
		viewCopyright = (TextView) findViewById(R.id.copyrighttext);
		setFonts();
		ScrollView scroller = (ScrollView) findViewById(R.id.SubInfo_ScrollView);
		scroller.setVerticalScrollBarEnabled(false);
		scroller.setHorizontalScrollBarEnabled(false);
		image = (ImageView) findViewById(R.id.generalimage);
		image.setBackground(null);
		
	}

	/**
	 * The Up arrow is enabled only when a support action bar exists, but the title is set in
	 * either case.
	 */
	private void setUpActionBar(int pageType){
		ActionBar supportActionBar = getSupportActionBar();
		if(getSupportActionBar() != null){
			supportActionBar.setDisplayHomeAsUpEnabled(true);
		}
		setTitleforPage(pageType);
	}

	/**
	 * Builds a string resource name from a prefix plus interfaceLanguage, for example
	 * "glossary_actionbar_title_" and "el" give glossary_actionbar_title_el. getIdentifier returns
	 * 0 when no such resource exists, and getString(0) then throws, so every prefix used needs a
	 * string for each interface language. For readings, readingType is compared without regard to
	 * case with the localized epistle, gospel, Old Testament and "mg" names, and the matching
	 * localized name becomes the title. Anything else, including an empty readingType, gets the
	 * generic readings title.
	 */
	private void setTitleforPage(int pageType){
		int resid;
		switch (pageType){
			case Constants.PAGE_SAINTSEARCH:
				resid = getResources().getIdentifier("saint_search_actionbar_title_" + interfaceLanguage , "string", getPackageName());
				actionBarTitle = getString(resid);
				break;
			case Constants.PAGE_READINGS:
				if (!readingType.isEmpty()){
					if (readingType.equalsIgnoreCase(getString(getResources().getIdentifier("reading_epistle_" + interfaceLanguage, "string", getPackageName())))){
						actionBarTitle = getString(getResources().getIdentifier("reading_epistle_" + interfaceLanguage, "string", getPackageName()));
					} else if (readingType.equalsIgnoreCase(getString(getResources().getIdentifier("reading_gospel_" + interfaceLanguage, "string", getPackageName())))){
						actionBarTitle = getString(getResources().getIdentifier("reading_gospel_" + interfaceLanguage, "string", getPackageName()));
					} else if (readingType.equalsIgnoreCase(getString(getResources().getIdentifier("reading_ot_" + interfaceLanguage, "string", getPackageName())))) {
						actionBarTitle = getString(getResources().getIdentifier("reading_ot_" + interfaceLanguage, "string", getPackageName()));
					} else if (readingType.equalsIgnoreCase(getString(getResources().getIdentifier("reading_mg_" + interfaceLanguage, "string", getPackageName())))) {
						actionBarTitle = getString(getResources().getIdentifier("reading_mg_" + interfaceLanguage, "string", getPackageName()));
					} else {
						actionBarTitle = getString(getResources().getIdentifier("reading_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
					}
				} else {
					actionBarTitle = getString(getResources().getIdentifier("reading_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
				}
				break;
			case Constants.PAGE_SAINTS:
				resid = getResources().getIdentifier("saints_actionbar_title_" + interfaceLanguage, "string", getPackageName());
				actionBarTitle = getString(resid);
				break;
			case Constants.PAGE_PRAYERS:
			case Constants.PAGE_HOURLYPRAYERS:
				resid = getResources().getIdentifier("prayers_actionbar_title_" + interfaceLanguage, "string", getPackageName());
				actionBarTitle = getString(resid);
				break;
			case Constants.PAGE_GLOSSARY:
				resid = getResources().getIdentifier("glossary_actionbar_title_" + interfaceLanguage, "string", getPackageName());
				actionBarTitle = getString(resid);
				break;
			case Constants.PAGE_PASCHALION:
				resid = getResources().getIdentifier("movable_actionbar_title_" + interfaceLanguage, "string", getPackageName());
				actionBarTitle = getString(resid);
				break;
			case Constants.PAGE_FASTING:
				resid = getResources().getIdentifier("fast_actionbar_title_" + interfaceLanguage, "string", getPackageName());
				actionBarTitle = getString(resid);
				break;
			default:
				resid = getResources().getIdentifier("reading_none_" + interfaceLanguage, "string", getPackageName());
				actionBarTitle = getString(resid);
		}
		setTitle(actionBarTitle);
	}

	@Override
	public void onCreateSupportNavigateUpTaskStack(TaskStackBuilder builder){
		builder.addParentStack(this);
	}

	@Override
	public Intent getSupportParentActivityIntent(){
		String activityName = "Main";
		Bundle bundleparse = mainBundle;
		switch (pageType){
			case Constants.PAGE_SAINTSEARCH:
				activityName = "SaintSearch";
				bundleparse = null;
				break;
			case Constants.PAGE_PRAYERS:
				activityName = "Prayers";
				bundleparse = null;
				break;
			case Constants.PAGE_GLOSSARY:
				activityName = "Glossary";
				bundleparse = null;
				break;
			case Constants.PAGE_PASCHALION:
				activityName = "Paschalion";
				bundleparse = movableBundle;
				break;
			default:
				break;
		}

		Intent mIntent = null;
		try {
			mIntent = new Intent(this, Class.forName("org.dramevia.dailyreadingslibrary." + activityName));
			if (bundleparse != null){
				mIntent.putExtras(bundleparse);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return mIntent;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("ActivityTitle", temp_title);
		savedInstanceState.putString("ActivitySubTitle", temp_subtitle);
		savedInstanceState.putString("ActivityText", temp_text);
		savedInstanceState.putString("ActivityIcon", temp_icon);
		savedInstanceState.putInt("ActivityImage", temp_image);
		savedInstanceState.putString("ActivityCopyright", temp_copyright);
		savedInstanceState.putString("interfaceLanguage", interfaceLanguage);
		savedInstanceState.putString("contentLanguage", contentLanguage);
		savedInstanceState.putBundle("mainBundle", mainBundle);
		savedInstanceState.putBundle("movableBundle", movableBundle);
		savedInstanceState.putInt("pageType", pageType);
		savedInstanceState.putString("ShareDate", shareDate);
		savedInstanceState.putString("PublicURL", shareURL);
		savedInstanceState.putString("URL", parsingURL);
		savedInstanceState.putString("ReadingType", readingType);
		savedInstanceState.putString("ActionBarTitle", actionBarTitle);
		savedInstanceState.putBoolean("haveimage", haveimage);
		savedInstanceState.putParcelable("bitmap", bitmap);

	}

	/**
	 * Blocks on network I/O, so it must be called off the main thread, as doInBackground does.
	 * Returns null on an IOException, and BitmapFactory also returns null when the stream does not
	 * decode to an image.
	 */
	public static Bitmap getBitmapFromURL(String strURL){
		try {
			URL url = new URL(strURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			return BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Opens the raw resource named by the request plus contentLanguage, for example "fasting" with
	 * "el" gives fasting_el. Only "fasting" and "twelvegospels" set resid; any other request
	 * leaves 0, and openRawResource then throws. The bytes are copied one at a time and turned
	 * into text with the platform default charset.
	 */
	private String readTxt(String request){

		String message;
		int resid = 0;
		if (request.equals("fasting")){
			resid = getResources().getIdentifier(request + "_" + contentLanguage, "raw", getPackageName());
		} else if (request.equals("twelvegospels")){
			resid = getResources().getIdentifier(request + "_" + contentLanguage, "raw", getPackageName());
		}
		InputStream inputStream = getResources().openRawResource(resid);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			int i = inputStream.read();
			while (i != -1){
				byteArrayOutputStream.write(i);
				i = inputStream.read();
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		message = byteArrayOutputStream.toString();
		return message;

	}

	private void  setFonts() {

		SetFonts font = new SetFonts(this);
		Float fontSize = font.setFontSize();
		viewTitle.setTypeface(font.setBold(contentLanguage, this));
		viewTitle.setTextSize(fontSize + 1);
		viewText.setTypeface(font.setRegular(contentLanguage, this));
		viewText.setTextSize(fontSize);
		viewCopyright.setTypeface(font.setItalic(contentLanguage, this));
		viewCopyright.setTextSize(fontSize - 2);
		viewSubTitle.setTypeface(font.setItalic(contentLanguage, this));
		viewSubTitle.setTextSize(fontSize - 2);

	}

	/**
	 * Builds a plain-text ACTION_SEND intent from the text the views show now, so it reflects
	 * whatever setFinalView last rendered.
	 */
	private Intent getDefaultIntent() {

		String message = "";
		String urlstring = shareURL;
		String title_text = viewTitle.getText().toString();
		String subtitle_text = viewSubTitle.getText().toString();
		String text = viewText.getText().toString();
		String temp_copyright = viewCopyright.getText().toString();
		// A null URL becomes "" and then "&language=el" for Greek; "...?id=5" becomes
		// "...?id=5&language=el", and a URL that already has "language=" is left as it is.
		if (urlstring == null){
			urlstring = "";
		}
		if (!urlstring.contains("language=")){
			urlstring = urlstring + "&language=" + contentLanguage;
		}
		SharedMethods sharedMethods = new SharedMethods();
		// Only saint search, saints and readings use the adjusted urlstring; the other pages pass
		// the raw shareURL, prayers, glossary and hourly prayers always pass "en", and an
		// unmatched pageType shares an empty message.
		switch (pageType) {
			case Constants.PAGE_SAINTSEARCH:
				message = sharedMethods.generateShareMessage(pageType, contentLanguage, this, shareDate, title_text, subtitle_text, null, urlstring);
				break;
			case Constants.PAGE_PRAYERS:
				message = sharedMethods.generateShareMessage(pageType, "en", this, null, title_text, text, temp_copyright, shareURL);
				break;
			case Constants.PAGE_GLOSSARY:
				message = sharedMethods.generateShareMessage(pageType, "en", this, null, title_text, text, temp_copyright, shareURL);
				break;
			case Constants.PAGE_PASCHALION:
				message = sharedMethods.generateShareMessage(pageType, contentLanguage, this, shareDate, title_text, null, null, shareURL);
				break;
			case Constants.PAGE_FASTING:
				message = sharedMethods.generateShareMessage(pageType, contentLanguage, this, shareDate, null, subtitle_text, null, null);
				break;
			case Constants.PAGE_SAINTS:
				message = sharedMethods.generateShareMessage(pageType, contentLanguage, this, shareDate, title_text, subtitle_text, null, urlstring);
				break;
			case Constants.PAGE_READINGS:
				message = sharedMethods.generateShareMessage(pageType, contentLanguage, this, shareDate, actionBarTitle, title_text, null, urlstring);
				break;
			case Constants.PAGE_HOURLYPRAYERS:
				message = sharedMethods.generateShareMessage(pageType, "en", this, null, title_text, text, temp_copyright, shareURL);
				break;
		}
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, message);
		return i;
	}

	/**
	 * Starts a new task on each call; it is called from onCreate and from each language selection.
	 */
	private void beginParsing() {

		new BitmapDownloaderTask().execute();

	}

	/**
	 * Reads and writes the outer activity's fields directly. The String parameters are ignored and
	 * the result is always null, so results travel through the fields and main_adapter. AsyncTask
	 * makes the writes done in doInBackground visible in onPostExecute.
	 */
	private class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

		private Context context = SubInfoPage.this;
		private MainAdapter main_adapter = null;

		@Override
		protected void onPreExecute() {

			// The language dialog is dismissed because picking a language is one of the ways this
			// task starts.
			if (!((Activity) context).isFinishing()) {
				removeADialog(Constants.LANGUAGE_DIALOG_ID);
				showADialog(Constants.LOADING_DIALOG_ID);
			}

		}

		@Override
		protected Bitmap doInBackground(String... args) {

			// A new adapter for each run, so onPostExecute only reads what this run fetched.
			main_adapter = new MainAdapter();
			switch (pageType){
				// Saint search always fetches, whether or not reparse is set.
				case Constants.PAGE_SAINTSEARCH:
					main_adapter.saints_method(context ,parsingURL, contentLanguage, "saintfeast", "finishsearch");
					break;
				case Constants.PAGE_PASCHALION:
					// "No URL" means the extras already hold the content, so nothing is fetched.
					// Otherwise Paschalion fetches on every run, and the first icon becomes
					// temp_icon.
					if (!parsingURL.equals("No URL")) {
						main_adapter.saints_method(context, parsingURL, contentLanguage, "saintfeast", "langchange");
						if (main_adapter.getSaintsIcon().length > 0) {
							temp_icon = main_adapter.getSaintsIcon()[0];
						}
					}
					break;
				case Constants.PAGE_FASTING:
					// These page types fetch only after a language change. Prayers and glossary
					// have no case here and never fetch.
					if (reparse){
						main_adapter.fasting_method(getBaseContext(), parsingURL, contentLanguage);
					}
					break;
				case Constants.PAGE_SAINTS:
					if (reparse){
						if (!parsingURL.equals("No URL")) {
							main_adapter.saints_method(context, parsingURL, contentLanguage, "saintfeast", "langchange");
							if (main_adapter.getSaintsIcon().length > 0) {
								temp_icon = main_adapter.getSaintsIcon()[0];
							}
						}
					}
					break;
				case Constants.PAGE_READINGS:
					if (reparse) main_adapter.reading_method(context, parsingURL, contentLanguage, "langchange");
					break;
				case Constants.PAGE_HOURLYPRAYERS:
					if (reparse) main_adapter.hourly_method(context);
					break;

			}
			// The downloaded bitmap is passed back through the bitmap field, not the return value,
			// and haveimage records whether it decoded. setFinalView reads bitmap only when
			// haveimage is true.
			if (temp_icon != null){
				// Runs whenever an icon URL is known, from the extras or from the fetch above,
				// including on a restore that had no text.
				bitmap = SubInfoPage.getBitmapFromURL(temp_icon);
				haveimage = bitmap != null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap icon) {

			// Runs on the main thread and copies the adapter results into the temp_* fields, then
			// renders them.
			switch (pageType){
				case Constants.PAGE_SAINTSEARCH:
					temp_title = main_adapter.getSaintTitle();
					if (main_adapter.getSaintsDate().length > 0) temp_subtitle = main_adapter.getSaintsDate()[0];
					temp_text = main_adapter.getSaintsBody()[0];
					if (main_adapter.getSaintsCopy().length > 0) temp_copyright = main_adapter.getSaintsCopy()[0];
					break;
				case Constants.PAGE_PASCHALION:
					if (parsingURL.equals("No URL")){
						// The title is compared with the Great Lent and Apostles' Fast names in
						// all three of English, Greek and Arabic, so an entry in any of them is
						// recognised and swapped for the contentLanguage version.
						if (!(temp_title.equalsIgnoreCase(getString(getResources().getIdentifier("beginning_of_great_lent_en" , "string", getPackageName()))))
								&& !(temp_title.equalsIgnoreCase(getString(getResources().getIdentifier("beginning_of_great_lent_el" , "string", getPackageName()))))
								&& !(temp_title.equalsIgnoreCase(getString(getResources().getIdentifier("beginning_of_great_lent_ar" , "string", getPackageName()))))){
							if (temp_title.equalsIgnoreCase(getString(getResources().getIdentifier("apostles_fast_en" , "string", getPackageName())))
							|| temp_title.equalsIgnoreCase(getString(getResources().getIdentifier("apostles_fast_el" , "string", getPackageName())))
							|| temp_title.equalsIgnoreCase(getString(getResources().getIdentifier("apostles_fast_ar" , "string", getPackageName())))){
								temp_text = getString(getResources().getIdentifier("apostles_fast_note_" + contentLanguage , "string", getPackageName()));
								temp_title = getString(getResources().getIdentifier("apostles_fast_" + contentLanguage , "string", getPackageName()));
								String temp_subtitlestring = temp_subtitle;
								// When the subtitle is not a "no days" string in any of the three
								// languages it is kept as the day count; otherwise it is replaced
								// by the contentLanguage "no days" text. In both cases it gets the
								// localized duration label, as in "<duration label>: 12".
								if (!(temp_subtitle.equalsIgnoreCase(getString(getResources().getIdentifier("apostles_fast_nodays_en" , "string", getPackageName()))))
									&& !(temp_subtitle.equalsIgnoreCase(getString(getResources().getIdentifier("apostles_fast_nodays_el" , "string", getPackageName()))))
									&& !(temp_subtitle.equalsIgnoreCase(getString(getResources().getIdentifier("apostles_fast_nodays_ar" , "string", getPackageName()))))){
								} else {
									temp_subtitlestring = getString(getResources().getIdentifier("apostles_fast_nodays_" + contentLanguage , "string", getPackageName()));
								}
								temp_subtitle = getString(getResources().getIdentifier("apostles_fast_duration_" + contentLanguage , "string", getPackageName())) + ": " + temp_subtitlestring;
							}
						} else {
							temp_title = getString(getResources().getIdentifier("beginning_of_great_lent_" + contentLanguage , "string", getPackageName()));
						}
					} else {
						// With a URL, the title and body always come from the fetch, but the date
						// changes only after a language change. An Arabic date is reformatted
						// through SharedMethods.
						temp_title = main_adapter.getSaintTitle();
						temp_text = main_adapter.getSaintsBody()[0];
						if (reparse){
							if (main_adapter.getSaintsDate().length > 0){
								if (contentLanguage.equalsIgnoreCase("ar")){
									SharedMethods sharedMethods = new SharedMethods(main_adapter.getSaintsDate()[0], contentLanguage, getBaseContext());
									temp_subtitle = sharedMethods.getNewDateStr();
								} else {
									temp_subtitle = main_adapter.getSaintsDate()[0];
								}
							}
						}
						if (main_adapter.getSaintsCopy().length > 0){
							temp_copyright = main_adapter.getSaintsCopy()[0];
						}
					}
					// Only Paschalion clears reparse here; other page types leave it set, so later
					// runs in this instance also refetch.
					if (reparse) reparse=false;
					break;
				case Constants.PAGE_FASTING:
					// The body always comes from the fasting raw file in the current content
					// language, and the title and subtitle change only on a refetch.
					if (reparse){
						temp_title = main_adapter.getFasting().get(0);
						temp_text = readTxt("fasting");
						temp_subtitle = main_adapter.getFastingSubTitle();
					} else {
						temp_text = readTxt("fasting");
					}
					break;
				case Constants.PAGE_SAINTS:
					if (reparse){
						temp_title = main_adapter.getSaintTitle();
						if (main_adapter.getSaintsDate().length > 0) temp_subtitle = main_adapter.getSaintsDate()[0];
						temp_text = main_adapter.getSaintsBody()[0];
						if (main_adapter.getSaintsCopy().length > 0) temp_copyright = main_adapter.getSaintsCopy()[0];
					}
					break;
				case Constants.PAGE_READINGS:
					// A twelve-gospels reading is recognised by its title matching the
					// contentLanguage string, and its body comes from the twelvegospels raw file,
					// not the adapter.
					if (temp_title.equals(getString(getResources().getIdentifier("reading_12gospels_" + contentLanguage, "string", getPackageName())))){
						temp_title = getString(getResources().getIdentifier("reading_12gospels_" + contentLanguage, "string", getPackageName()));
						temp_text = readTxt("twelvegospels");
					} else {
						if (reparse){
							temp_title = main_adapter.getReadingTitle()[0];
							temp_text = main_adapter.getReadingBody().get(0);

							// The prokeimenon is used only when both the array and the list are
							// non-empty; otherwise "" makes setFinalView hide the subtitle.
							if (main_adapter.getProkeimenonArray().length > 0 && main_adapter.getProkeimenon().size() != 0){
								temp_subtitle = main_adapter.getProkeimenon().get(0);
							} else {
								temp_subtitle = "";
							}
						}
					}
					break;
				case Constants.PAGE_HOURLYPRAYERS:
					if (reparse){
						temp_title = main_adapter.getPrayerName().get(0);
						temp_text = main_adapter.getPrayerText().get(0);
						temp_copyright = main_adapter.getPrayerCopy().get(0);
					}
					break;
			}

			setFinalView();

		}
	}

	/**
	 * Called from onPostExecute, and from onCreate when restored state already has text. It
	 * renders the temp_* fields for the current pageType, then refreshes the share intent,
	 * reapplies fonts and dismisses the loading dialog.
	 */
	protected void setFinalView() {

		viewTitle.setGravity(Gravity.START);
		viewSubTitle.setGravity(Gravity.START);
		viewText.setGravity(Gravity.START);
		viewCopyright.setGravity(Gravity.START);
		if (temp_title != null){
			viewTitle.setText(Html.fromHtml(temp_title));
		}
		// With no icon URL the image is hidden for every page type.
		if (temp_icon == null){
			image.setBackground(null);
			image.setVisibility(View.GONE);
		}


		switch (pageType) {
			case Constants.PAGE_SAINTSEARCH:
			case Constants.PAGE_PASCHALION:
			case Constants.PAGE_SAINTS:
				viewText.setText(Html.fromHtml(temp_text));
				// For saints and saint search, a non-empty subtitle is a date reformatted through
				// SharedMethods; Paschalion shows it as it is. An empty subtitle is hidden except
				// on Paschalion, where the view stays visible.
				if (temp_subtitle != null && !temp_subtitle.equals("")){
					if (pageType == Constants.PAGE_SAINTS || pageType == Constants.PAGE_SAINTSEARCH){
						SharedMethods sharedMethods = new SharedMethods(temp_subtitle, contentLanguage, this);
						viewSubTitle.setText(sharedMethods.getNewDateStr());
					} else {
						viewSubTitle.setText(temp_subtitle);
					}
				} else {
					if (pageType == Constants.PAGE_PASCHALION){
						viewSubTitle.setText(temp_subtitle);
					} else {
						viewSubTitle.setVisibility(View.GONE);
					}
				}
				viewCopyright.setText(temp_copyright);
				// haveimage is true only when doInBackground decoded a bitmap or restored state
				// carried one.
				if(haveimage){
					image = (ImageView) findViewById(R.id.generalimage);
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					int screenwidth = metrics.widthPixels;
					// Scale the icon down to half the screen width when it is wider
					if (bitmap.getWidth() > screenwidth/2){
						// Integer math, with the multiply done before the divide: screen 1080 and
						// bitmap 800x600 give 540 * 600 / 800 = 405, so the image is shown at
						// 540x405 with the aspect ratio kept.
						int dstHeight = (screenwidth/2) * bitmap.getHeight() / bitmap.getWidth();
						Bitmap dst = Bitmap.createScaledBitmap(bitmap, (screenwidth/2), dstHeight, false);
						image.setImageBitmap(dst);
					} else {
						image.setImageBitmap(bitmap);
					}
				} else {
					image.setVisibility(View.GONE);
				}
				break;
			case Constants.PAGE_PRAYERS:
			case Constants.PAGE_HOURLYPRAYERS:
				image.setVisibility(View.GONE);
				viewSubTitle.setVisibility(View.GONE);
				viewText.setText(Html.fromHtml(temp_text));
				viewText.setMovementMethod(LinkMovementMethod.getInstance());
				viewCopyright.setMovementMethod(LinkMovementMethod.getInstance());
				viewCopyright.setText(Html.fromHtml(temp_copyright));
				break;
			case Constants.PAGE_GLOSSARY:
				viewTitle.setText(temp_title);
				viewSubTitle.setText(temp_subtitle);
				viewText.setText(temp_text);
				viewCopyright.setVisibility(View.GONE);
				break;
			case Constants.PAGE_FASTING:
				// Expects a non-null subtitle; the body is read from the raw file here if the task
				// has not set it.
				if(temp_subtitle.length() > 0){
					viewSubTitle.setText(temp_subtitle);
				}
				if (temp_text == null) temp_text = readTxt("fasting");
				viewText.setText(temp_text);
				if (temp_image > 0){
					ImageView img = (ImageView) findViewById(R.id.fastimage);
					// Values above 4 leave the fasting image unchanged.
					switch (temp_image) {
						case 1 : img.setImageResource( R.drawable.ic_cross);
							break;
						case 2 : img.setImageResource( R.drawable.ic_fish);
							break;
						case 3 : img.setImageResource( R.drawable.ic_cheese);
							break;
						case 4 : img.setImageResource( R.drawable.ic_grapes);
							break;
					}
				}
				break;
			case Constants.PAGE_READINGS:
				// The prokeimenon is shown in red only when it is non-empty and showProk is on;
				// otherwise the line is hidden.
				if (temp_subtitle != null){
					if (temp_subtitle.length() > 0 && showProk){
						viewSubTitle.setText(temp_subtitle);
						viewSubTitle.setTextColor(Color.RED);
					} else {
						viewSubTitle.setVisibility(View.GONE);
					}
				} else {
					viewSubTitle.setVisibility(View.GONE);
				}
				// The twelve-gospels body is plain text read from a raw file, while other reading
				// bodies are parsed as HTML.
				if (temp_text == null) {
					temp_text = "";
				}
				if (temp_title == null){
					temp_title = "";
				} else if (temp_title.equals(getString(getResources().getIdentifier("reading_12gospels_" + contentLanguage, "string", getPackageName())))){
					viewText.setText(temp_text);
				} else {
					viewText.setText(Html.fromHtml(temp_text));
				}
				break;
		}

		try {
			// The menu may be built before the content arrives, so the share intent is rebuilt
			// here from the final text.
			if (mShareActionProvider != null) {
				mShareActionProvider.setShareIntent(getDefaultIntent());
			}
		} catch (NullPointerException npe){
			System.out.println("Error, running Android 4.4.4 mShareActionProvider");
		}
		setFonts();
		removeADialog(Constants.LOADING_DIALOG_ID);

	}

	/**
	 * Removes any dialog that has the same tag first, so each id has at most one. The transaction
	 * goes on the back stack, so Back pops the dialog.
	 */
	public void showADialog(int id){

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + id);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		Dialogs newFragment = Dialogs.newInstance(id, interfaceLanguage, contentLanguage, null);
		newFragment.show(ft, Constants.DIALOG + id);


	}

	/**
	 * Does nothing when no dialog with that tag is showing.
	 */
	void removeADialog(int id){

		DialogFragment frag = (DialogFragment) getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + id);
		if (frag != null){
			frag.dismiss();
		}


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if(item.getItemId() == R.id.action_readings){
			// Readings and movable feasts reopen with their saved bundles, while the other menu
			// targets start with no extras.
			Intent intent = new Intent(this, Main.class);
			if (mainBundle != null) intent.putExtras(mainBundle);
			startActivity(intent);
			return true;
		} else if(item.getItemId() == R.id.action_saintsearch){
			setupActivity(SaintSearch.class);
			return true;
		} else if (item.getItemId() == R.id.action_prayers){
			setupActivity(Prayers.class);
			return true;
		} else if (item.getItemId() == R.id.action_glossary){
			setupActivity(Glossary.class);
			return true;
		} else if (item.getItemId() == R.id.action_movablefeasts){
			Intent intent = new Intent(this, Paschalion.class);
			if (movableBundle != null) intent.putExtras(movableBundle);
			startActivity(intent);
			return true;
		} else if (item.getItemId() == R.id.action_stream){
			setupActivity(LiveStreaming.class);
			return true;
		} else if (item.getItemId() == R.id.action_settings){
			setupActivity(SetPreferenceActivity.class);
			return true;
		} else if (item.getItemId() == R.id.action_languages){
			// The chosen language comes back through onLanguageSelection.
			showADialog(Constants.LANGUAGE_DIALOG_ID);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}


	}

	/**
	 * Starts the target activity with no extras.
	 */
	private void setupActivity(Class<?> cls) {

		Intent intent  = new Intent(this, cls);
		startActivity(intent);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		MenuInflater inflater = getMenuInflater();
		// The plus and lite apps inflate different menus, and the titles of the movable feasts,
		// glossary, saint search and stream items are set only in the plus branch.
		String apptype = PreferenceManager.getDefaultSharedPreferences(this).getString(Constants.APP_TYPE, Constants.APP_LITE);
		if (apptype.equals(Constants.APP_PLUS)){
			inflater.inflate(R.menu.subinfopage_menu, menu);
		} else {
			inflater.inflate(R.menu.subinfopage_menu_lite, menu);
		}
		MenuItem item = menu.findItem(R.id.action_share);

		// Falls back to English so the resource names below can still be built when
		// interfaceLanguage is unset.
		if (interfaceLanguage == null) {
			interfaceLanguage = "en";
		}
		int resid;
		if (apptype.equals(Constants.APP_PLUS)){
			resid = getResources().getIdentifier("movable_actionbar_title_" + interfaceLanguage , "string", getPackageName());
			menu.findItem(R.id.action_movablefeasts).setTitle(resid);
			resid = getResources().getIdentifier("glossary_actionbar_title_" + interfaceLanguage , "string", getPackageName());
			menu.findItem(R.id.action_glossary).setTitle(resid);
			resid = getResources().getIdentifier("saint_search_actionbar_title_" + interfaceLanguage , "string", getPackageName());
			menu.findItem(R.id.action_saintsearch).setTitle(resid);
			resid = getResources().getIdentifier("live_actionbar_title_" + interfaceLanguage , "string", getPackageName());
			menu.findItem(R.id.action_stream).setTitle(resid);
		}
		resid = getResources().getIdentifier("prayers_actionbar_title_" + interfaceLanguage , "string", getPackageName());
		menu.findItem(R.id.action_prayers).setTitle(resid);
		resid = getResources().getIdentifier("reading_actionbar_title_" + interfaceLanguage , "string", getPackageName());
		menu.findItem(R.id.action_readings).setTitle(resid);
		resid = getResources().getIdentifier("settings_title_" + interfaceLanguage , "string", getPackageName());
		menu.findItem(R.id.action_settings).setTitle(resid);


		try {
			// The provider attached to the share item replaces the one built on the line before.
			// If the lookup returns null, setShareIntent throws, the share item is removed and the
			// field stays null, so setFinalView skips it.
			mShareActionProvider = new ShareActionProvider(this);
			mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
			mShareActionProvider.setShareIntent(getDefaultIntent());
		} catch (NullPointerException npe){
			System.out.println("Error, running Android 4.4.4, onCreateOptionsMenu");
			menu.removeItem(menu.findItem(R.id.action_share).getItemId());
		}

		// Glossary and prayer pages hide the language choice; their share messages also always use
		// "en".
		if (pageType == Constants.PAGE_GLOSSARY || pageType == Constants.PAGE_PRAYERS || pageType == Constants.PAGE_HOURLYPRAYERS){
			menu.findItem(R.id.action_languages).setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Only the content language changes. Setting reparse makes the task refetch instead of reusing
	 * the extras.
	 */
	@Override
	public void onLanguageSelection(String langSelection) {

		contentLanguage = langSelection;
		reparse = true;
		beginParsing();

	}

}
