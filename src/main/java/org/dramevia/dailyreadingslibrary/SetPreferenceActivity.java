/*
 * Shows the settings screen, localizing each label with string resources whose names end in the
 * interface language code stored under interfaceLangPref (default "en"). The activity sets its
 * title and hosts the Preferences fragment. That fragment loads one of two preference layouts,
 * depending on whether the stored app type is plus or lite, then retitles each preference by key
 * and wires up click or change listeners. Up navigation returns to the Main activity, which is
 * resolved by class name at run time.
 */
package org.dramevia.dailyreadingslibrary;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import org.dramevia.dailyreadingslib.R;

public class SetPreferenceActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ActionBar actionBar = getSupportActionBar();
    if (getSupportActionBar()!= null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    final String lang = PreferenceManager.getDefaultSharedPreferences(this).getString(
        "interfaceLangPref", "en");
    // getIdentifier returns 0 when no resource matches, so an interface language without a
    // settings_title_ string makes getString throw here.
    final int preferencesTitleID = getResources().getIdentifier(
        "settings_title_" + lang, "string", getPackageName());
    setTitle(getString(preferencesTitleID));

    // Replacing android.R.id.content puts the fragment in place of any content view, so the
    // activity needs no layout of its own.
    getFragmentManager()
        .beginTransaction()
        .replace(android.R.id.content, new Preferences())
        .commit();
  }

  @Override
  public Intent getSupportParentActivityIntent() {
    // The launching intent is kept as the result if Main cannot be loaded, and the
    // ClassNotFoundException only prints a stack trace. Otherwise a new explicit intent for Main
    // is returned, so Up goes there.
    Intent intent = getIntent();
    try {
      Class<?> cls = Class.forName("org.dramevia.dailyreadingslibrary.Main");
      intent = new Intent(this, cls);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    return intent;
  }

  /**
   * Builds the whole preference list in onCreate. findPreference returns null for a key absent
   * from the loaded layout, and setTitle is then called on it, so every key used here must exist
   * in that layout.
   */
  public static class Preferences extends PreferenceFragment {
    private Context context;
    private String interfaceLanguage;
    private SharedPreferences.Editor editor;

    SetPreferenceActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      context = getActivity();
      final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
      // A missing app type counts as lite, so only an explicit APP_PLUS value brings in the
      // language settings.
      final String appType = settings.getString(Constants.APP_TYPE, Constants.APP_LITE);
      // get the interface language setting
      interfaceLanguage = settings.getString("interfaceLangPref", "en");

      // The plus layout must hold the Lang_Settings, Content_Settings, interfaceLangPref and
      // contentLangPref keys, and the lite layout must hold Upgrade and upgradePref. Both must
      // hold every key used after the branch.
      if (appType.equals(Constants.APP_PLUS))
        addPreferencesFromResource(R.layout.preferences);
      else
        addPreferencesFromResource(R.layout.preferences_lite);

      editor = settings.edit();

      Preference customPref = findPreference("Settings_Title");
      int aResID = getResources().getIdentifier(
          "settings_title_" + interfaceLanguage, "string", context.getPackageName());
      // Settings_Title is retitled for both app types, using the same settings_title_ string that
      // the activity uses for its title.
      customPref.setTitle(getString(aResID));

      if (appType.equals(Constants.APP_PLUS)) {
        // set the entries in the Language category
        customPref = findPreference("Lang_Settings");
        aResID =
            getResources().getIdentifier("language_settings_" + interfaceLanguage, "string",
                context.getPackageName());
        customPref.setTitle(getString(aResID));
        customPref = findPreference("Content_Settings");
        aResID =
            getResources().getIdentifier("content_settings_" + interfaceLanguage, "string",
                context.getPackageName());
        customPref.setTitle(getString(aResID));
        customPref = findPreference("interfaceLangPref");
        aResID =
            getResources().getIdentifier("titlesinterface_" + interfaceLanguage, "string",
                context.getPackageName());
        customPref.setTitle(getString(aResID));
        customPref = findPreference("contentLangPref");
        aResID =
            getResources().getIdentifier("language_content_" + interfaceLanguage, "string",
                context.getPackageName());
        customPref.setTitle(getString(aResID));
        // Writes the new content language straight through the shared editor; returning true also
        // lets the preference store the value itself under the same key.
        customPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object newValue) {
            editor.putString("contentLangPref", newValue.toString());
            editor.apply();
            return true;
          }
        });
      } else { //must be APP_LITE
        // The lite upgrade labels always use the _en resources, whatever interfaceLanguage is.
        customPref = findPreference("Upgrade");
        aResID =
            getResources().getIdentifier("upgrade_en", "string",
                context.getPackageName());
        customPref.setTitle(getString(aResID));
        customPref = findPreference("upgradePref");
        aResID =
            getResources().getIdentifier("upgrade_to_new_en", "string",
                context.getPackageName());
        customPref.setTitle(getString(aResID));
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          public boolean onPreferenceClick(Preference preference) {
            try {
              // Tries the market: URI first and falls back to opening the web address when no
              // activity handles that scheme.
              startActivity(new Intent(Intent.ACTION_VIEW,
                  Uri.parse("market://details?id=org.dramevia.dailyreadingsfull")));
            } catch (ActivityNotFoundException anfe) {
              startActivity(new Intent(Intent.ACTION_VIEW, Uri
                  .parse("http://play.google.com/store/apps/details?id=org.dramevia.dailyreadingsfull")));
            }
            return true;
          }
        });

      }

      // The remaining titles and listeners apply to both layouts.
      customPref = findPreference("Font_Settings");
      aResID =
          getResources().getIdentifier("font_settings_" + interfaceLanguage, "string",
              context.getPackageName());
      customPref.setTitle(getString(aResID));

      customPref = findPreference("showProk");
      aResID =
          getResources().getIdentifier("show_prok_" + interfaceLanguage, "string",
              context.getPackageName());
      customPref.setTitle(getString(aResID));

      customPref = findPreference("fontSizePref");
      aResID =
          getResources().getIdentifier("font_size_" + interfaceLanguage, "string",
              context.getPackageName());
      customPref.setTitle(getString(aResID));

      customPref = findPreference("fontFacePref");
      aResID =
          getResources().getIdentifier("font_face_" + interfaceLanguage, "string",
              context.getPackageName());
      customPref.setTitle(getString(aResID));

      customPref = findPreference("About_Settings");
      aResID =
          getResources().getIdentifier("about_" + interfaceLanguage, "string",
              context.getPackageName());
      customPref.setTitle(getString(aResID));

      customPref = findPreference("aboutUsPref");
      aResID =
          getResources().getIdentifier("about_us_title_" + interfaceLanguage, "string",
              context.getPackageName());
      customPref.setTitle(getString(aResID));
      customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

        public boolean onPreferenceClick(Preference preference) {
          Intent prefAbout = new Intent(context, AboutUs.class);
          // Opens AboutUs from the fragment's context; returning true marks the click as handled.
          startActivityForResult(prefAbout, 0);
          return true;
        }
      });

      customPref = findPreference("Donate_Settings");
      aResID =
          getResources().getIdentifier("donate_" + interfaceLanguage, "string",
              context.getPackageName());
      customPref.setTitle(getString(aResID));

      customPref = findPreference("donationPref");
      aResID =
          getResources().getIdentifier("donate_actionbar_title_" + interfaceLanguage, "string",
              context.getPackageName());
      customPref.setTitle(getString(aResID));
      // Follows the same pattern as the about entry, but opens the Donate activity.
      customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

        public boolean onPreferenceClick(Preference preference) {
          Intent prefAbout = new Intent(context, Donate.class);
          startActivityForResult(prefAbout, 0);
          return true;
        }
      });

      //save the editor changes
      editor.apply();
    }
  }
}
