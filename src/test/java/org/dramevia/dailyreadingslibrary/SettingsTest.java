/*
 * Opens the settings, about and donate activities and checks their titles, which preferences each
 * app type shows, and which intents their clicks start. pref finds a preference in the fragment
 * placed in android.R.id.content, and click calls its listener directly and returns the intent
 * that was started next.
 */
package org.dramevia.dailyreadingslibrary;

import static org.junit.Assert.*;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Button;
import android.widget.TextView;
import java.util.Calendar;
import org.dramevia.dailyreadingslib.R;
import org.junit.Test;

/** Settings, about and donate. */
public class SettingsTest extends AppTest {

  Preference pref(SetPreferenceActivity settings, String key) {
    // findPreference gives null for a key the fragment did not add, which the lite test relies on.
    return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
  }

  Intent click(Preference pref) {
    // The listener is called directly rather than through a view click, and a preference with no
    // listener would throw here.
    pref.getOnPreferenceClickListener().onPreferenceClick(pref);
    return next();
  }

  @Test
  public void liteSettingsOfferTheUpgradeOnTheStorePage() throws Exception {
    SetPreferenceActivity settings = open(SetPreferenceActivity.class, null);
    assertEquals("Settings", settings.getTitle().toString());
    // Lite settings have no content-language choice.
    assertNull(pref(settings, "contentLangPref"));
    assertEquals("Get the Plus edition", pref(settings, "upgradePref").getTitle().toString());
    Intent store = click(pref(settings, "upgradePref"));
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    // The upgrade opens the Plus edition's store page.
    assertEquals("market://details?id=org.dramevia.dailyreadingsfull", store.getDataString());
  }

  @Test
  public void plusSettingsAreTitledInTheInterfaceLanguageAndStoreTheContentLanguage() throws Exception {
    setPlus();
    prefs().edit().putString("interfaceLangPref", "el").commit();
    SetPreferenceActivity settings = open(SetPreferenceActivity.class, null);
    assertEquals("Ρυθμίσεις", settings.getTitle().toString());
    assertEquals("Γλώσσα περιεχομένου", pref(settings, "contentLangPref").getTitle().toString());
    assertEquals("Εμφάνιση προκειμένου", pref(settings, "showProk").getTitle().toString());
    assertEquals("Μέγεθος γραμμάτων", pref(settings, "fontSizePref").getTitle().toString());
    Preference content = pref(settings, "contentLangPref");
    // Calling the listener directly skips the framework's own save, so the stored "ar" shows that
    // the listener writes the value itself, and true means the change is accepted.
    assertTrue(content.getOnPreferenceChangeListener().onPreferenceChange(content, "ar"));
    assertEquals("ar", prefs().getString("contentLangPref", null));
    assertEquals(AboutUs.class.getName(), click(pref(settings, "aboutUsPref")).getComponent().getClassName());
    assertEquals(Donate.class.getName(), click(pref(settings, "donationPref")).getComponent().getClassName());
  }

  @Test
  public void aboutShowsVersionTextsAndCopyrightYearAndMailsFeedback() throws Exception {
    prefs().edit().putString("contentLangPref", "el").commit();
    AboutUs about = open(AboutUs.class, null);
    assertEquals("About Us", about.getTitle().toString());
    assertEquals("Daily Readings 1.0", ((TextView) about.findViewById(R.id.about_text_1)).getText().toString());
    // The year is read at run time, so the check holds in any year.
    assertEquals("Πνευματικά δικαιώματα © " + Calendar.getInstance().get(Calendar.YEAR),
        ((TextView) about.findViewById(R.id.about_text_2)).getText().toString());
    assertTrue(((TextView) about.findViewById(R.id.about_text_7)).getText().toString().endsWith("our volunteers and translators"));
    about.findViewById(R.id.feedback).performClick();
    Intent chooser = next();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // Feedback wraps the email in a chooser, and the email itself is carried in EXTRA_INTENT.
    Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Android Daily Readings Lite Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
    // Up navigation leads back to settings.
    assertEquals(SetPreferenceActivity.class.getName(), about.getSupportParentActivityIntent().getComponent().getClassName());
  }

  @Test
  public void donateShowsItsTextsAndOpensTheDonationPage() throws Exception {
    Donate donate = open(Donate.class, null);
    assertEquals("Thank you for supporting this ministry.", ((TextView) donate.findViewById(R.id.donatetext_thankyou)).getText().toString());
    assertEquals(app.getString(R.string.donate_address), ((TextView) donate.findViewById(R.id.donatetext_checkaddress)).getText().toString());
    Button give = donate.findViewById(R.id.btn_justgive);
    assertEquals("Donate online", give.getText().toString());
    give.performClick();
    // The donate button opens the donation page as a plain data intent.
    assertEquals("http://donations.example/", next().getDataString());
  }
}
