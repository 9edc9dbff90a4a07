/*
 * Shows a splash screen, saves launch data to preferences, then uses a background task to decide
 * what happens next. The full or lite layout is chosen from the application's version flag. The
 * app type, a launch counter and today's date string are written to default shared preferences.
 * The task then checks connectivity. When online, it fills four MainAdapter objects from the feed
 * URL. Back on the UI thread, it packs their results into a Bundle for Main, or shows an error
 * dialog, or starts Main with no data when offline. Splash finishes itself on every path.
 */
package org.dramevia.dailyreadingslibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.dramevia.dailyreadingslib.R;

public class Splash extends Activity {

	/**
	 * Created with the activity instance and executed once in onCreate, because an AsyncTask can
	 * run only once; a recreated Splash gets a new task.
	 */
	private MyAsyncTask myTask = new MyAsyncTask();
	/**
	 * Lets the background thread reach the activity as a Context; it must be set before the task
	 * runs.
	 */
	private Context myref = null;
	/**
	 * Read from preferences before the task starts and defaults to "en"; each adapter method
	 * receives it.
	 */
	private String contentLanguage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts as lite and switches to plus only when the application reports the full version,
		// which also selects the layout.
		String appType = Constants.APP_LITE;
		if (((DailyReadingsLibApp)getApplication()).isFullVersion()) {
			appType = Constants.APP_PLUS;
			setContentView(R.layout.splash);
		} else {
			setContentView(R.layout.splash_lite);
		}
		
		TextView providedByTextView = (TextView)findViewById(R.id.providedbyTextView);
		final String providedBy = getString(getResources().getIdentifier("splash_providedby_en", "string", getPackageName()));
		providedByTextView.setText(providedBy);

		SetDate sd = new SetDate();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		contentLanguage = settings.getString("contentLangPref", "en");
		// Counts launches: a missing key reads as 0 and is stored as 1, the next launch stores 2,
		// and so on.
		int donatePrompt = settings.getInt("donate count", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Constants.APP_TYPE, appType);
		editor.putInt("donate count", donatePrompt + 1);
		// The same date string seeds both keys, so the current date starts equal to today's.
		editor.putString(Constants.TODAYS_DATE,sd.newDateStr);
		editor.putString(Constants.CURRENT_DATE, sd.newDateStr);
        
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();

		myref = this;
		this.myTask.execute();
	}	//	onCreate

	private class MyAsyncTask extends AsyncTask< Void, Void, Void > {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible on the UI thread.
		 */
		boolean online;
		
		/**
		 * These stay null when offline, and onPostExecute reads them only when online is true.
		 */
		private MainAdapter fasting_arrays = null;
		private MainAdapter reading_arrays = null;
		private MainAdapter saint_arrays = null;
		private MainAdapter hourly_arrays = null;
		

		@Override
		protected void onPostExecute( Void result ) {
			// Both the parse flag and the network check must pass before any adapter data is
			// bundled.
			if ( !Main.getErrorParsing() && online) {
				Intent mainIntent = new Intent( Splash.this, Main.class );
				Bundle arrayData = new Bundle();
				arrayData.putStringArrayList("fasting", fasting_arrays.getFasting());
				arrayData.putString("fasting_desc", fasting_arrays.getFastingDescription());
				arrayData.putString("fasting_sub_desc", fasting_arrays.getFastingSubTitle());
				arrayData.putInt("fasting_image", fasting_arrays.getFastingImage());

				arrayData.putStringArrayList("reading_type", reading_arrays.getReadingType());
				arrayData.putStringArray("reading_title", reading_arrays.getReadingTitle());
				arrayData.putStringArrayList("reading_body", reading_arrays.getReadingBody());
				arrayData.putStringArrayList("reading_prok", reading_arrays.getProkeimenon());
				arrayData.putStringArrayList("reading_selection", reading_arrays.getReadingSelection());
				arrayData.putStringArray("reading_url", reading_arrays.getURL());
				arrayData.putStringArray("reading_public", reading_arrays.getReadingPublicURL());

				arrayData.putStringArray("saint_public", saint_arrays.getSaintPublicURL());
				arrayData.putStringArray("saint_title", saint_arrays.getSaintsTitle());
				arrayData.putStringArray("saint_moreInfo", saint_arrays.getSaintsMoreInfo());
				arrayData.putStringArray("saint_body", saint_arrays.getSaintsBody());
				arrayData.putStringArray("saint_icon", saint_arrays.getSaintsIcon());
				arrayData.putStringArray("saint_copyright", saint_arrays.getSaintsCopy());
				arrayData.putStringArray("saint_url", saint_arrays.getSaintsURL());
				arrayData.putStringArray("saint_date", saint_arrays.getSaintsDate());
				arrayData.putStringArrayList("hourly_prayers_name", hourly_arrays.getPrayerName());
				arrayData.putStringArrayList("hourly_prayers_text", hourly_arrays.getPrayerText());
				arrayData.putStringArrayList("hourly_prayers_copyright", hourly_arrays.getPrayerCopy());

				mainIntent.putExtras(arrayData);
				Splash.this.startActivity(mainIntent);
				Splash.this.finish();

			} else {
				// Online but the parse flag is set: Main starts only from the dialog button, so
				// the return stops the plain fallthrough launch below.
				if (online) {
					AlertDialog.Builder alertbox = new AlertDialog.Builder(Splash.this);
					alertbox.setMessage(Constants.ERROR);
					alertbox.setNeutralButton(Constants.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// On a parse error Main starts once the error has been seen.
									Splash.this.startActivity(new Intent( Splash.this, Main.class ));
									Splash.this.finish();
								}
							});

					alertbox.show();
					return;
				}
				// Offline case: Main is started without any extras.
				Intent mainIntent = new Intent( Splash.this, Main.class );
				Splash.this.startActivity(mainIntent);
				Splash.this.finish();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {	
			// The feed URL is built from Main's content language, while the adapters receive the
			// language read from preferences.
			SetURL su = new SetURL(Main.getContentLang());
			SharedMethods sm = new SharedMethods();
			if (sm.isOnline(myref)) {
				online = true;
				fasting_arrays = new MainAdapter();
				fasting_arrays.fasting_method(myref, su.feedURL, contentLanguage);
				reading_arrays = new MainAdapter();
				reading_arrays.reading_method(myref, su.feedURL, contentLanguage, "main");
				saint_arrays = new MainAdapter();
				saint_arrays.saints_method(myref, su.feedURL, contentLanguage, "saintfeast", "main");					
				hourly_arrays = new MainAdapter();
				hourly_arrays.hourly_method(myref);

			} else {
				online = false;
			}
			return null;
		}
	}
}
