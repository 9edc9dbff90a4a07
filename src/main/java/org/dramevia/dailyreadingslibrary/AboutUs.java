package org.dramevia.dailyreadingslibrary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

import org.dramevia.dailyreadingslib.R;

public class AboutUs extends AppCompatActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aboutus);

		ActionBar actionBar = getSupportActionBar();
		
		if (getSupportActionBar() != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Both codes fall back to "en" when the preference was never saved, so the lookups below
		// still build names such as about_us_title_en.
		final String selected_content_language = prefs.getString(Constants.PREFS_LANG_CONTENT, "en");
		final String selected_interface_language = prefs.getString(Constants.PREFS_LANG_INTERFACE, "en");

		// change title via code depending on interface language selected
		int id_title = getResources().getIdentifier("about_us_title_"+selected_interface_language , "string", getPackageName());
		// The title uses the interface language, while the button and body texts below use the
		// content language. For "fr" the name is about_us_title_fr, and a string with that name
		// must exist, or getIdentifier returns 0 and getString fails.
		setTitle(getString(id_title));

		// change button text in feedback
		Button feedback = (Button)super.findViewById(R.id.feedback);
		int id_button = getResources().getIdentifier("about_us_feedback_button_"+selected_content_language , "string", getPackageName());
		feedback.setText(getString(id_button));

		// add version to about us text
		TextView text1 = (TextView) findViewById(R.id.about_text_1);
		TextView text2 = (TextView) findViewById(R.id.about_text_2);
		TextView text3 = (TextView) findViewById(R.id.about_text_3);
		TextView text4 = (TextView) findViewById(R.id.about_text_4);
		TextView text5 = (TextView) findViewById(R.id.about_text_5);
		TextView text6 = (TextView) findViewById(R.id.about_text_6);
		TextView text7 = (TextView) findViewById(R.id.about_text_7);
		// The version line starts with the app name, and a space plus versionName is appended
		// after it. If the package lookup throws, only the name is shown.
		String version = getString(getResources().getIdentifier("about_us_app_name" , "string", getPackageName()));
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version += " " + pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println("AboutUs.java = " + e);
		}

		// retrieve fonts and sizes to be used for the content_language chosen
		final SetFonts fonts = new SetFonts(AboutUs.this);
		// The size and typefaces come from SetFonts for the content language, so they match the
		// readings text elsewhere.
		final Float font_size = fonts.setFontSize();
		final Typeface font_content_regular = fonts.setRegular(selected_content_language, this);
		final Typeface font_content_bold = fonts.setBold(selected_content_language, this);

		// set the font type face for all texts
		text1.setTypeface(font_content_bold);
		text2.setTypeface(font_content_regular);
		text3.setTypeface(font_content_regular);
		text4.setTypeface(font_content_regular);
		text5.setTypeface(font_content_regular);
		text6.setTypeface(font_content_regular);
		text7.setTypeface(font_content_regular);

		// set the font size of all texts
		text1.setTextSize(font_size);
		text2.setTextSize(font_size);
		text3.setTextSize(font_size);
		text4.setTextSize(font_size);
		text5.setTextSize(font_size);
		text6.setTextSize(font_size);
		text7.setTextSize(font_size);

		// get the current year for copyright
		Calendar now = Calendar.getInstance();
		String year_Str = String.valueOf(now.get(Calendar.YEAR));

		// set text for view scrollview
		text1.setText(version);

		int id_copyright = getResources().getIdentifier("about_us_copyright_"+selected_content_language , "string", getPackageName());
		text2.setText(getString(id_copyright)+" "+ year_Str);

		String intro_text = getString(getResources().getIdentifier("about_us_providedby_"+selected_content_language , "string", getPackageName()));
		// Html.fromHtml turns the tags in these resource strings into styled text instead of
		// showing them literally.
		text3.setText(Html.fromHtml(intro_text));

		String read_text = getString(getResources().getIdentifier("about_us_readings_"+selected_content_language , "string", getPackageName()));
		text4.setText(Html.fromHtml(read_text));

		String saint_text = getString(getResources().getIdentifier("about_us_saints_"+selected_content_language , "string", getPackageName()));
		text5.setText(Html.fromHtml(saint_text));

		String contract_text = getString(getResources().getIdentifier("about_us_dev_"+selected_content_language , "string", getPackageName()));
		// The team name uses a single resource with no language suffix, so it is the same for
		// every language.
		text6.setText(Html.fromHtml(contract_text)+ " " +getString(getResources().getIdentifier("dev_team" , "string", getPackageName())));

		String special_text = getString(getResources().getIdentifier("about_us_thanks_"+selected_content_language , "string", getPackageName()));
		text7.setText(Html.fromHtml(special_text)+ " " +getString(getResources().getIdentifier("special_thanks_team" , "string", getPackageName())));

		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// For feedback, send user to email app
				boolean isPlus = ((DailyReadingsLibApp) getApplication()).isFullVersion();
				final Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("plain/text");
				email.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
				if (isPlus)
					email.putExtra(Intent.EXTRA_SUBJECT, "Android Daily Readings Plus Feedback");
				else
					email.putExtra(Intent.EXTRA_SUBJECT, "Android Daily Readings Lite Feedback");

				// The chooser lets the user pick which app handles the send intent.
				AboutUs.this.startActivity(Intent.createChooser(email, ""));
			}
		});

	}

	@Override
	public Intent getSupportParentActivityIntent() {

		Intent upIntent = null;
		try {
			// The parent is resolved by class name at run time. If the lookup fails, the stack
			// trace is printed and null is returned.
			upIntent = new Intent(this, Class.forName("org.dramevia.dailyreadingslibrary.SetPreferenceActivity"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return upIntent;
	}

	@Override
	public void onCreateSupportNavigateUpTaskStack(TaskStackBuilder builder) {
		// The parent stack is built from the manifest's parent declarations for this activity.
		builder.addParentStack(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		// The plain menu is inflated before the superclass call, whose return value decides
		// whether the menu is shown.
		inflater.inflate(R.menu.menu_plain, menu);

		return super.onCreateOptionsMenu(menu);

	}

}
