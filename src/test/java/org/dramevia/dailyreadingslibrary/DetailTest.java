/*
 * Robolectric tests for the pages that Main's rows open. Each test sets Main to a day of December
 * 2026, taps a row by position, starts the activity the tap asked for and checks the shown fields,
 * the share text and the up intent. The feeds come from the FeedServer that AppTest starts before
 * each test, so the expected titles and texts match that data.
 */
package org.dramevia.dailyreadingslibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.lang.reflect.Method;
import org.dramevia.dailyreadingslib.R;
import org.junit.Test;
import stubs.Launcher;

/** The detail pages that Main's rows open, and up navigation. */
public class DetailTest extends AppTest {

  /** Taps the row of Main, shown for that day, and opens the page it asks for. */
  SubInfoPage tap(int day, int position) throws Exception {
    // Each call opens a new Main, so a preference changed between two taps takes effect on the
    // next one.
    Main main = open(Main.class, null);
    // Months are zero-based as in Calendar, so 11 means December, as the dates checked below show.
    main.onComplete(2026, 11, day);
    Launcher.settle();
    // Row positions depend on the order of Main's rows for that day. On the 23rd, 1 is the fast, 3
    // the saint, 6 the Epistle and 9 the hourly prayer.
    MainDayTest.list(main).performItemClick(null, position, 0);
    // next() returns the intent the tap recorded, and Launcher starts it as a real page.
    return Launcher.start(next());
  }

  static String text(SubInfoPage page, int id) {
    return ((TextView) page.findViewById(id)).getText().toString();
  }

  static String share(SubInfoPage page) throws Exception {
    // getDefaultIntent is private, so it is reached through reflection; only its EXTRA_TEXT is
    // compared.
    Method intent = SubInfoPage.class.getDeclaredMethod("getDefaultIntent");
    intent.setAccessible(true);
    return ((Intent) intent.invoke(page)).getStringExtra(Intent.EXTRA_TEXT);
  }

  @Test
  public void fastingPageShowsTheRuleTextAndIcon() throws Exception {
    SubInfoPage page = tap(23, 1);
    assertEquals("Strict Fast", text(page, R.id.generaltext_title));
    assertEquals(app.getString(R.string.fast_strict_en), text(page, R.id.generaltext_subtitle));
    assertTrue(text(page, R.id.generaltext).startsWith("The Church fasts"));
    ImageView icon = page.findViewById(R.id.fastimage);
    assertEquals(R.drawable.ic_cross, shadowOf(icon.getDrawable()).getCreatedFromResId());
    // December 23, 2026 falls on a Wednesday, hence the "Wed" in the shared date.
    assertEquals("Wed, December 23, 2026 is a Fast Day: " + app.getString(R.string.fast_strict_en), share(page));
  }

  @Test
  public void saintPageShowsLifeHymnsCopyrightAndTheServersIcon() throws Exception {
    SubInfoPage page = tap(23, 3);
    assertEquals("Saints", page.getTitle().toString());
    assertEquals("Prophet Daniel and the Three Holy Youths", text(page, R.id.generaltext_title));
    assertEquals("December 17", text(page, R.id.generaltext_subtitle));
    assertTrue(text(page, R.id.generaltext).contains("Babylon"));
    assertTrue(text(page, R.id.generaltext).contains("Great are the accomplishments of faith."));
    assertTrue(text(page, R.id.copyrighttext).contains("Icon © Icon studio of the chapel"));
    ImageView icon = page.findViewById(R.id.generalimage);
    assertEquals(View.VISIBLE, icon.getVisibility());
    assertNotNull(icon.getDrawable());
    assertEquals("On December 17, we commemorate Prophet Daniel and the Three Holy Youths: "
        + "http://www.site.example/chapel/saints_view202&language=en", share(page));
  }

  @Test
  public void readingPageShowsTheProkeimenonInRedUnlessTurnedOff() throws Exception {
    SubInfoPage page = tap(23, 6);
    assertEquals("Epistle", page.getTitle().toString());
    assertEquals("Galatians 3:8-12", text(page, R.id.generaltext_title));
    TextView prok = page.findViewById(R.id.generaltext_subtitle);
    assertTrue(prok.getText().toString().startsWith("Prokeimenon. Plagal of the Fourth Tone. Psalm 27."));
    assertEquals(Color.RED, prok.getCurrentTextColor());
    assertTrue(text(page, R.id.generaltext).startsWith("The Scripture, foreseeing"));
    assertEquals("The Epistle for Wed, December 23, 2026 is Galatians 3:8-12: "
        + "http://www.site.example/chapel/readings/3&language=en", share(page));

    // The page reads showProk when it is built, so only a page opened after this change hides the
    // prokeimenon.
    prefs().edit().putString("showProk", "No").commit();
    page = tap(23, 6);
    assertEquals(View.GONE, page.findViewById(R.id.generaltext_subtitle).getVisibility());
  }

  @Test
  public void twelveGospelsComeFromTheRawText() throws Exception {
    SubInfoPage page = tap(24, 6);
    assertEquals("Twelve Gospels", text(page, R.id.generaltext_title));
    assertTrue(text(page, R.id.generaltext).startsWith("The Twelve Passion Gospels"));
  }

  @Test
  public void hourlyPrayerPageShowsTextAndCopyrightAndSharesThem() throws Exception {
    SubInfoPage page = tap(23, 9);
    String title = text(page, R.id.generaltext_title);
    assertFalse(title.isEmpty());
    assertEquals("Chapel prayer book", text(page, R.id.copyrighttext));
    assertEquals(title + "\n\n" + text(page, R.id.generaltext) + "\n\nChapel prayer book", share(page));
  }

  @Test
  public void theLanguagesDialogFetchesThePageAgainInThatLanguage() throws Exception {
    SubInfoPage page = tap(23, 3);
    Toolbar bar = page.findViewById(android.support.v7.appcompat.R.id.action_bar);
    assertTrue(MenuItemCompat.getActionProvider(bar.getMenu().findItem(R.id.action_share)) instanceof ShareActionProvider);
    // Both apolytikia keep their text, though their headings are the same in these languages.
    for (String[] lang : new String[][] {{"1", "Προφήτης Δανιήλ και οι Τρεις Παίδες", "17 Δεκεμβρίου", "τῆς πίστεως", "ἐν τῇ καμίνῳ"},
        {"2", "النبي دانيال والفتية الثلاثة القديسون", "17 كانون الأول", "مآثر الإيمان", "في الأتون"}}) {
      // Each pass opens the languages dialog, tagged Constants.DIALOG + 6, and picks item 1
      // (Greek) or item 2 (Arabic). The page then reloads its title, date and both hymn texts in
      // that language.
      shadowOf(page).clickMenuItem(R.id.action_languages);
      Launcher.settle();
      DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + 6);
      ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, Integer.parseInt(lang[0]), 0);
      Launcher.settle();
      assertEquals(lang[1], text(page, R.id.generaltext_title));
      assertEquals(lang[2], text(page, R.id.generaltext_subtitle));
      assertTrue(text(page, R.id.generaltext).contains(lang[3]));
      assertTrue(text(page, R.id.generaltext).contains(lang[4]));
    }
  }

  @Test
  public void upGoesToTheParentWithItsBundle() throws Exception {
    SubInfoPage page = tap(23, 3);
    // The parent intent carries the long form of the date, and Main started from it shows the
    // short form in its title.
    Intent up = page.getSupportParentActivityIntent();
    assertEquals(Main.class.getName(), up.getComponent().getClassName());
    assertEquals("Wed, December 23, 2026", up.getStringExtra("readingdate"));
    Main main = Launcher.start(up);
    assertEquals("Wed, Dec 23, 2026", main.getTitle().toString());
  }
}
