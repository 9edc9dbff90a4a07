/*
 * Robolectric tests for the list screens: prayers, glossary, movable feasts, saint search and live
 * streams. The rows helper flattens a sectioned adapter into one string, so a whole list and its
 * section headers are checked in one assertion. Other tests stop the feed server, go offline or
 * hold AsyncTasks in a list to check the error, warning and loading dialogs and what happens when
 * a screen is rotated or left before its fetch ends.
 */
package org.dramevia.dailyreadingslibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import org.dramevia.dailyreadingslib.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubs.FeedServer;
import stubs.Launcher;

/** Prayers, glossary, movable feasts, saint search and live streams. */
public class ListsTest extends AppTest {

  /** Orthodox Pascha on the civil calendar. */
  static final Map<Integer, String> PASCHA = java.util.Collections.unmodifiableMap(new java.util.HashMap<Integer, String>() {{
    // Keys cover 2025 to 2029. The feast test looks up both the current feast year and the year
    // before it.
    put(2025, "April 20"); put(2026, "April 12"); put(2027, "May 2"); put(2028, "April 16"); put(2029, "April 8");
  }});

  static ListView list(Activity screen, int container) {
    // Each screen adds its ListView as the first child of the given container.
    return (ListView) ((ViewGroup) screen.findViewById(container)).getChildAt(0);
  }

  /** The middle text of each row, and "#" + header for each section header. */
  static String rows(ListView list) {
    StringBuilder out = new StringBuilder();
    Adapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      Object item = adapter.getItem(i);
      // Rows of a section are maps and headers are plain values. Example: the lite prayers give
      // "#Meals|Blessing of the Table|".
      out.append(item instanceof Map ? ((Map<?, ?>) item).get("middle") : "#" + item).append('|');
    }
    return out.toString();
  }

  Intent tap(ListView list, int position) {
    list.performItemClick(null, position, 0);
    // Only the intent the tap started is returned; the page itself is not launched.
    return next();
  }

  @Test
  public void prayersComeInSectionsByTagLiteKeepingLiteOnes() throws Exception {
    Prayers lite = open(Prayers.class, null);
    // The lite app shows fewer prayers from the same feed than the plus app does below.
    assertEquals("#Daily Prayers|Trisagion Prayers|Prayer of Thanksgiving|Evening Hymn|#Meals|Blessing of the Table|",
        rows(list(lite, R.id.glossaryList)));
    // Position 5 is Blessing of the Table, the fourth prayer, after two header rows. Its pageType
    // 2 must match Constants.PAGE_PRAYERS, which Prayers puts in the extras.
    Bundle page = tap(list(lite, R.id.glossaryList), 5).getExtras();
    assertEquals(2, page.getInt("pageType"));
    SubInfoPage shown = open(SubInfoPage.class, page);
    assertEquals("Blessing of the Table", DetailTest.text(shown, R.id.generaltext_title));
    assertEquals("The eyes of all look to You in hope.", DetailTest.text(shown, R.id.generaltext).trim());
    assertEquals("Chapel prayer book", DetailTest.text(shown, R.id.copyrighttext));
    assertEquals(Prayers.class.getName(), shown.getSupportParentActivityIntent().getComponent().getClassName());

    // A Prayers screen opened after setPlus shows two more Daily and Meals prayers and a Sunday
    // section.
    setPlus();
    Prayers plus = open(Prayers.class, null);
    assertEquals("#Daily Prayers|Trisagion Prayers|Prayer before Work|Prayer of Thanksgiving|Evening Hymn|#Meals|"
        + "Blessing of the Table|Thanksgiving after Meals|#Sunday|Prayer on the Lord's Day|", rows(list(plus, R.id.glossaryList)));
  }

  @Test
  public void glossaryWordsComeInLetterSectionsAndOpenWithTheirOrigin() throws Exception {
    Glossary glossary = open(Glossary.class, null);
    ListView words = list(glossary, R.id.glossaryList);
    assertEquals("#A|Akathist|Antidoron|Apolytikion|#B|Bema|#C|Canon|#K|Kontakion|#P|Prokeimenon|", rows(words));
    // Position 5 is Bema, after the #A header, three words and #B. Position 7 is Canon, and its
    // null subtitle shows a word with no origin.
    Bundle bema = tap(words, 5).getExtras();
    assertEquals(3, bema.getInt("pageType"));
    assertEquals("Bema", bema.getString("ActivityTitle"));
    assertEquals("Greek: step", bema.getString("ActivitySubTitle"));
    assertEquals("The raised area of the sanctuary.", bema.getString("ActivityText"));
    Bundle canon = tap(words, 7).getExtras();
    assertEquals("Canon", canon.getString("ActivityTitle"));
    assertNull(canon.getString("ActivitySubTitle"));
  }

  @Test
  public void movableFeastsOfTheYearOpenTheirPagesAndNotes() throws Exception {
    Paschalion feasts = open(Paschalion.class, null);
    Calendar now = Calendar.getInstance();
    // The feast year is the next year from June 30 onward. For example, June 30, 2026 expects
    // 2027, while June 29 still expects 2026.
    boolean afterJune29 = now.get(Calendar.MONTH) > Calendar.JUNE
        || (now.get(Calendar.MONTH) == Calendar.JUNE && now.get(Calendar.DAY_OF_MONTH) > 29);
    int year = now.get(Calendar.YEAR) + (afterJune29 ? 1 : 0);
    assertEquals("Movable feasts of " + year + " — Pascha falls on:",
        ((TextView) feasts.findViewById(R.id.movableHeaderLine1)).getText().toString());
    ListView list = list(feasts, R.id.movableList);
    // The 16 rows have no headers, so positions are feast indexes: 5 is the start of Lent, 11
    // Pascha and 15 the Apostles' Fast.
    assertEquals(16, list.getAdapter().getCount());
    Map<?, ?> pascha = (Map<?, ?>) list.getAdapter().getItem(11);
    assertEquals("Great and Holy Pascha", pascha.get("middle"));
    assertEquals(R.drawable.feasts_pascha, pascha.get("image"));
    assertEquals(PASCHA.get(year), pascha.get("bottom"));
    assertEquals("Sunday, " + PASCHA.get(year), ((TextView) feasts.findViewById(R.id.movableHeaderLine2)).getText().toString());

    Intent paschaPage = tap(list, 11);
    assertTrue(paschaPage.getStringExtra("PublicURL").startsWith("http://www.dramevia.org/chapel/saints_view?contentid=1009&"));
    SubInfoPage page = Launcher.start(paschaPage);
    assertEquals("Holy Pascha", DetailTest.text(page, R.id.generaltext_title));
    assertEquals("The Church keeps the feast of the Holy Pascha.", DetailTest.text(page, R.id.generaltext));
    Bundle lent = tap(list, 5).getExtras();
    // Lent's row opens a page built from a string resource, with "No URL" instead of an address.
    assertEquals("No URL", lent.getString("URL"));
    assertEquals(app.getString(R.string.feasts_beglent_en), lent.getString("ActivityText"));
    Bundle apostles = tap(list, 15).getExtras();
    assertTrue(apostles.getString("ActivityTitle").startsWith("Apostles' Fast"));
    // Checks that the Apostles' Fast text includes June 28.
    assertTrue(apostles.getString("ActivityText").contains("June 28"));

    shadowOf(feasts).clickMenuItem(R.id.action_calendar);
    Launcher.settle();
    // The year dialog is tagged Constants.DIALOG + 0, and item 0 in it is the year before the
    // current feast year.
    DialogFragment years = (DialogFragment) feasts.getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + 0);
    ((AlertDialog) years.getDialog()).getListView().performItemClick(null, 0, 0);
    Launcher.settle();
    int chosen = year - 1;
    assertTrue(((TextView) feasts.findViewById(R.id.movableHeaderLine1)).getText().toString().contains(" " + chosen + " "));
    assertEquals(PASCHA.get(chosen), ((Map<?, ?>) list(feasts, R.id.movableList).getAdapter().getItem(11)).get("bottom"));
  }

  @Test
  public void aFailedAnnualFeedShowsTheErrorDialogWhoseOkRetries() throws Exception {
    // The server is stopped before the screen opens, so its first fetch fails and the error dialog
    // appears. The server is restarted before its button is pressed, so the retry loads all 16
    // feasts.
    feeds.stop();
    Paschalion feasts = open(Paschalion.class, null);
    AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(Constants.ERROR, shadowOf(error).getMessage().toString());
    feeds = FeedServer.start();
    error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    Launcher.settle();
    assertEquals(16, list(feasts, R.id.movableList).getAdapter().getCount());
  }

  @Test
  public void feastsOpenedOfflineTakeAYearFromTheCalendarOnceOnline() throws Exception {
    // Offline, the screen shows dialog 10 and loads nothing. Back online, picking item 1 in the
    // year dialog loads the full list.
    MainDayTest.online(false);
    Paschalion feasts = open(Paschalion.class, null);
    assertNotNull(feasts.getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + 10));
    MainDayTest.online(true);
    shadowOf(feasts).clickMenuItem(R.id.action_calendar);
    Launcher.settle();
    DialogFragment years = (DialogFragment) feasts.getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + 0);
    ((AlertDialog) years.getDialog()).getListView().performItemClick(null, 1, 0);
    Launcher.settle();
    assertEquals(16, list(feasts, R.id.movableList).getAdapter().getCount());
  }

  @Test
  public void feastTitlesFollowTheContentLanguage() throws Exception {
    // The content language, unlike the interface language, selects the feast names and the month
    // names in the dates.
    prefs().edit().putString("contentLangPref", "el").commit();
    Paschalion feasts = open(Paschalion.class, null);
    Map<?, ?> pascha = (Map<?, ?>) list(feasts, R.id.movableList).getAdapter().getItem(11);
    assertEquals("Άγιον Πάσχα", pascha.get("middle"));
    assertEquals("Αρχή του Τριωδίου", ((Map<?, ?>) list(feasts, R.id.movableList).getAdapter().getItem(0)).get("middle"));
    // Pascha can fall in April or May, so either Greek month name is accepted.
    assertTrue(((String) pascha.get("bottom")).matches("\\d+ (Απριλίου|Μαΐου)"));
  }

  SaintSearch search(String text) throws Exception {
    SaintSearch search = open(SaintSearch.class, null);
    ((EditText) search.findViewById(R.id.input_search_query)).setText(text);
    search.findViewById(R.id.button_go).performClick();
    Launcher.settle();
    return search;
  }

  @Test
  public void saintSearchListsMatchesWithDatesAndOpensTheSaint() throws Exception {
    // The expected December 6 comes from the result's date field, shown as the row's bottom text.
    SaintSearch search = search("Saint Nicholas");
    ListView results = list(search, R.id.resultsList);
    Map<?, ?> nicholas = (Map<?, ?>) results.getAdapter().getItem(0);
    assertEquals("Saint Nicholas the Wonderworker", nicholas.get("middle"));
    assertEquals("December 6", nicholas.get("bottom"));
    Intent open = tap(results, 0);
    assertEquals(1, open.getIntExtra("pageType", 0));
    SubInfoPage page = Launcher.start(open);
    assertEquals("Saint Nicholas the Wonderworker", DetailTest.text(page, R.id.generaltext_title));
    assertEquals("December 6", DetailTest.text(page, R.id.generaltext_subtitle));
    assertTrue(DetailTest.text(page, R.id.generaltext).contains("Myra"));

    // Rotated while it loads, the page fetches again.
    List<Runnable> pending = new ArrayList<>();
    // Tasks are held in pending instead of running, so the page is recreated while its fetch is
    // still outstanding. Running them afterwards shows that the recreated page ends up with the
    // saint's text.
    ShadowPausedAsyncTask.overrideExecutor(pending::add);
    ActivityController<SubInfoPage> rotated = Robolectric.buildActivity(SubInfoPage.class, open).setup();
    rotated.recreate();
    pending.forEach(Runnable::run);
    Launcher.settle();
    assertTrue(DetailTest.text(rotated.get(), R.id.generaltext).contains("Myra"));
  }

  @Test
  public void aSearchEndingAfterTheUserLeftListsItsMatches() throws Exception {
    // The search starts, then the screen is paused, stopped and its state saved before the held
    // task runs. After it resumes, the list shows the match for the lowercase fragment "nicho".
    ActivityController<SaintSearch> left = Robolectric.buildActivity(SaintSearch.class).setup();
    List<Runnable> pending = new ArrayList<>();
    ShadowPausedAsyncTask.overrideExecutor(pending::add);
    ((EditText) left.get().findViewById(R.id.input_search_query)).setText("nicho");
    left.get().findViewById(R.id.button_go).performClick();
    left.pause().stop().saveInstanceState(new Bundle());
    pending.forEach(Runnable::run);
    Launcher.settle();
    left.start().resume();
    assertEquals("Saint Nicholas the Wonderworker|", rows(list(left.get(), R.id.resultsList)));
  }

  @Test
  public void saintSearchWarnsOnFewLettersAndShowsNoMatchAndOffline() throws Exception {
    // Two letters are too few, so warning dialog 8 appears instead of a search.
    SaintSearch search = search("ab");
    assertNotNull(search.getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + 8));
    search = search("zzz");
    assertEquals("No results found|", rows(list(search, R.id.resultsList)));
    // With the server down, dialog 7 is shown and no loading dialog (2) is left behind.
    feeds.stop();
    search = search("nicho");
    assertNotNull(search.getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + 7));
    assertNull(search.getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + 2));
    feeds = FeedServer.start();
    // Resets Main's parse-error flag to the value each test starts with.
    Main.setErrorParsing(false);
    prefs().edit().putString("contentLangPref", "el").commit();
    search = search("zzz");
    // In Greek, the no-result row is disabled, so it cannot be tapped.
    assertFalse(list(search, R.id.resultsList).getAdapter().isEnabled(0));
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network, dialog 10 is shown instead of a search.
    shadowOf(cm).setActiveNetworkInfo(null);
    search = search("nicho");
    assertNotNull(search.getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + 10));
  }

  @Test
  public void liveStreamsComeByTimeZoneAndOpenTheParishWebsite() throws Exception {
    LiveStreaming live = open(LiveStreaming.class, null);
    ListView parishes = list(live, R.id.glossaryList);
    assertEquals("#Eastern Time|Saint George Church|Holy Trinity Cathedral|#Central Time|Saint Nicholas Church|"
        + "#Pacific Time|Annunciation Church|", rows(parishes));
    // Position 4 is Saint Nicholas Church, after two headers and two Eastern Time rows. Its tap
    // opens the parish address with ACTION_VIEW.
    Intent view = tap(parishes, 4);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("http://stnicholas.example/live", view.getDataString());
  }

  @Test
  public void glossaryAndStreamsRotatedMidFetchFetchAgain() throws Exception {
    // Both screens are recreated while their fetches are held, then the tasks run. Each list must
    // still fill, and no loading dialog may remain open.
    List<Runnable> pending = new ArrayList<>();
    ShadowPausedAsyncTask.overrideExecutor(pending::add);
    ActivityController<Glossary> glossary = Robolectric.buildActivity(Glossary.class).setup();
    ActivityController<LiveStreaming> live = Robolectric.buildActivity(LiveStreaming.class).setup();
    glossary.recreate();
    live.recreate();
    pending.forEach(Runnable::run);
    Launcher.settle();
    assertTrue(rows(list(glossary.get(), R.id.glossaryList)).startsWith("#A|Akathist|"));
    assertTrue(rows(list(live.get(), R.id.glossaryList)).startsWith("#Eastern Time|"));
    assertNull(glossary.get().getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + 2));
    assertNull(live.get().getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + 2));
  }
}
