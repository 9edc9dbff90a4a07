/*
 * Drives the Main activity under Robolectric against the feed server that AppTest starts. It
 * checks what the list shows for today and for a picked day, how the picked day survives
 * recreation online and offline, how a failed feed is retried, how a language change reloads the
 * page, and which menu items each app type offers. Helpers read the list from the activity, pick
 * Wednesday 23 December 2026 through onComplete, switch the shadow network on or off, and build a
 * controller whose async tasks run inline. Each step that starts background work is followed by
 * Launcher.settle before the list is read.
 */
package org.dramevia.dailyreadingslibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import org.dramevia.dailyreadingslib.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubs.FeedServer;
import stubs.Launcher;

/** Main: the day shown, other days, Today, rotation, languages, menus and its failed-feed path. */
public class MainDayTest extends AppTest {

  /**
   * The list is looked up afresh on each call rather than kept, so a test can compare the ListView
   * before and after a step to see whether the page was rebuilt.
   */
  static ListView list(Main main) {
    return (ListView) ((LinearLayout) main.findViewById(R.id.mainlinearlayout)).getChildAt(0);
  }

  /**
   * Section headers in the adapter are plain strings and only item rows are maps, so this cast
   * fits item positions only; at a header position it throws ClassCastException.
   */
  @SuppressWarnings("unchecked")
  static Map<String, Object> row(Main main, int position) {
    return (Map<String, Object>) list(main).getAdapter().getItem(position);
  }

  /** Main, moved by the calendar's onComplete to Wednesday 23 December 2026. */
  Main wednesday() throws Exception {
    Main main = open(Main.class, null);
    // The month is counted from zero, as in Calendar, so 11 is December.
    main.onComplete(2026, 11, 23);
    // Lets the feed fetch started by onComplete finish before any caller reads the list.
    Launcher.settle();
    return main;
  }

  @Test
  public void todayShowsTheTranslatedDateAndTheFourSections() throws Exception {
    Main main = open(Main.class, null);
    SetDate today = new SetDate();
    // The expected title is built with the same SetDate translation, so the check holds on
    // whatever day the test runs.
    assertEquals(today.getTranslatedDate(today.newDateStr.split(","), "en", main), main.getTitle().toString());
    // Headers at positions 0 and 2 leave exactly one fasting row, at position 1, with the first
    // saint at position 3.
    assertEquals("Fasting", list(main).getAdapter().getItem(0));
    assertEquals("Saints", list(main).getAdapter().getItem(2));
    assertNotNull(row(main, 3).get("middle"));
  }

  @Test
  public void anotherDayLoadsItsFastingSaintsReadingsAndPrayers() throws Exception {
    Main main = wednesday();
    assertEquals("Wed, Dec 23, 2026", main.getTitle().toString());
    assertEquals("Strict Fast", row(main, 1).get("middle"));
    assertEquals(R.drawable.ic_cross, row(main, 1).get("image"));
    assertEquals("Prophet Daniel and the Three Holy Youths", row(main, 3).get("middle"));
    assertEquals("Saint Nicholas the Wonderworker", row(main, 4).get("middle"));
    // Wednesday has two saints, at positions 3 and 4, so Readings is the header at 5, the epistle
    // and gospel are at 6 and 7, and Prayers is the header at 8.
    assertEquals("Readings", list(main).getAdapter().getItem(5));
    assertEquals("Epistle", row(main, 6).get("top"));
    assertEquals("Galatians 3:8-12", row(main, 6).get("middle"));
    assertEquals("Gospel", row(main, 7).get("top"));
    assertEquals("Prayers", list(main).getAdapter().getItem(8));
    assertTrue(hasHourlyPrayer(main));
  }

  /** Whether the Prayers section, after Wednesday's eight rows, holds the all-day hourly prayer. */
  static boolean hasHourlyPrayer(Main main) {
    boolean hourly = false;
    // The scan starts past the Prayers header at 8 and uses |= so it checks every row rather than
    // stopping at the first match.
    for (int i = 9; i < list(main).getAdapter().getCount(); i++) {
      hourly |= "Prayer of the Hours".equals(row(main, i).get("middle"));
    }
    return hourly;
  }

  @Test
  public void theSameDayDoesNothingAndTodayGoesBack() throws Exception {
    Main main = wednesday();
    ListView shown = list(main);
    main.onComplete(2026, 11, 23);
    Launcher.settle();
    // Picking the day already shown must leave the same ListView in place, which shows that no
    // reload took place.
    assertSame(shown, list(main));
    shadowOf(main).clickMenuItem(R.id.action_today);
    Launcher.settle();
    SetDate today = new SetDate();
    assertEquals(today.getTranslatedDate(today.newDateStr.split(","), "en", main), main.getTitle().toString());
  }

  static void online(boolean on) {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A connected Wi-Fi network counts as online; no active network at all counts as offline.
    shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
  }

  /** Main built by its own controller, to be rotated, with its background work run on this thread. */
  static ActivityController<Main> rotatable() {
    // Every AsyncTask runs on the calling thread, so the loading of a recreated activity finishes
    // inside settle.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
    Launcher.settle();
    return controller;
  }

  @Test
  public void aRotationRestoresTheDayFromTheBundleWithoutFetching() throws Exception {
    ActivityController<Main> controller = rotatable();
    controller.get().onComplete(2026, 11, 23);
    Launcher.settle();
    // With the feeds stopped, any fetch would fail, so a correct title and rows after recreate can
    // only come from the saved bundle.
    feeds.stop();
    controller.recreate();
    Launcher.settle();
    Main main = controller.get();
    assertEquals("Wed, Dec 23, 2026", main.getTitle().toString());
    assertEquals("Strict Fast", row(main, 1).get("middle"));
    // The fasting page is fetched for the day shown, not today.
    list(main).performItemClick(null, 1, 0);
    // Position 1 is the fasting row; its page URL carries the shown day as month/day/year,
    // 12/23/2026, and not today's date.
    assertTrue(next().getStringExtra("URL").contains("date=12/23/2026&"));
    // Offline, the saved day is restored too.
    online(false);
    controller.recreate();
    Launcher.settle();
    assertEquals("Strict Fast", row(controller.get(), 1).get("middle"));
    // The server is restarted so that AppTest's stopFeeds has a running server to stop.
    feeds = FeedServer.start();
  }

  @Test
  public void anOfflinePickKeepsTheRowsShownToTapAndRotate() throws Exception {
    ActivityController<Main> controller = rotatable();
    controller.get().onComplete(2026, 11, 23);
    Launcher.settle();
    online(false);
    controller.get().onComplete(2026, 11, 24);
    Launcher.settle();
    // An offline pick of the 24th shows the no-internet dialog, under the same tag that StartTest
    // expects when Main opens offline.
    assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + 10));
    list(controller.get()).performItemClick(null, 3, 0);
    // Position 3 still opens Wednesday's first saint, so the rows from before the failed pick are
    // kept.
    assertEquals("Prophet Daniel and the Three Holy Youths", next().getStringExtra("ActivityTitle"));
    online(true);
    controller.recreate();
    Launcher.settle();
    // Back online, the rotation restores Wednesday, not the 24th that could not be loaded.
    assertEquals("Strict Fast", row(controller.get(), 1).get("middle"));
  }

  @Test
  public void atEightInTheEveningTheEveningPrayersShow() {
    TimeZone zone = TimeZone.getDefault();
    // The offset is the UTC-relative shift that puts local time at 20:00. If the UTC hour is 15,
    // floorMod(5, 24) = 5 gives GMT+5; if it is 22, floorMod(-2, 24) = 22, which is over 12, so
    // the zone becomes GMT-2.
    int offset = Math.floorMod(20 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24);
    TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset > 12 ? "-" + (24 - offset) : "+" + offset)));
    try {
      MainAdapter prayers = new MainAdapter();
      prayers.hourly_method(app);
      assertTrue(prayers.getPrayerName().contains("Evening Hymn"));
    } finally {
      // The default zone is restored so that later tests run on the JVM's own clock.
      TimeZone.setDefault(zone);
    }
  }

  @Test
  public void aLanguageChangeInSettingsReloadsTheDayShown() throws Exception {
    Main main = wednesday();
    prefs().edit().putString("interfaceLangPref", "el").putString("contentLangPref", "el").commit();
    // The focus change is what makes Main reload. Both languages are set here, so the title, the
    // headers and the feed rows all come back in Greek.
    main.onWindowFocusChanged(true);
    Launcher.settle();
    assertEquals("Τετ, Δεκ 23, 2026", main.getTitle().toString());
    assertEquals("Αυστηρή νηστεία", row(main, 1).get("middle"));
    assertEquals("Νηστεία", list(main).getAdapter().getItem(0));
    assertEquals("Γαλ. 3:8-12", row(main, 6).get("middle"));
  }

  @Test
  public void aFailedFeedShowsTheErrorDialogWhoseOkRetries() throws Exception {
    Main main = open(Main.class, null);
    // With the feeds stopped, the fetch for the picked day fails.
    feeds.stop();
    main.onComplete(2026, 11, 23);
    Launcher.settle();
    AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(error.isShowing());
    assertEquals(Constants.ERROR, shadowOf(error).getMessage().toString());
    // The server is restarted before OK is pressed, so the retry of the same day succeeds.
    feeds = FeedServer.start();
    error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    Launcher.settle();
    assertEquals("Strict Fast", row(main, 1).get("middle"));
    assertTrue(hasHourlyPrayer(main));
  }

  @Test
  public void menusFollowTheAppTypeAndTheInterfaceLanguage() throws Exception {
    prefs().edit().putString("interfaceLangPref", "el").commit();
    Main lite = open(Main.class, null);
    Toolbar bar = lite.findViewById(android.support.v7.appcompat.R.id.action_bar);
    assertEquals("Προσευχές", bar.getMenu().findItem(R.id.action_prayers).getTitle().toString());
    // The lite edition offers no glossary item.
    assertNull(bar.getMenu().findItem(R.id.action_glossary));
    shadowOf(lite).clickMenuItem(R.id.action_prayers);
    assertEquals(Prayers.class.getName(), next().getComponent().getClassName());

    // The app type is set before the second Main is opened, since the menu checked here belongs to
    // that new activity.
    setPlus();
    Main plus = open(Main.class, null);
    bar = plus.findViewById(android.support.v7.appcompat.R.id.action_bar);
    assertEquals("Γλωσσάριο", bar.getMenu().findItem(R.id.action_glossary).getTitle().toString());
    // Each pair maps a menu item id to an index into the class array below; next() takes each
    // started intent in turn, so every click is checked against its own activity.
    for (int[] pair : new int[][] {{R.id.action_glossary, 0}, {R.id.action_movablefeasts, 1},
        {R.id.action_saintsearch, 2}, {R.id.action_stream, 3}, {R.id.action_settings, 4}}) {
      shadowOf(plus).clickMenuItem(pair[0]);
      assertEquals(new Class<?>[] {Glossary.class, Paschalion.class, SaintSearch.class,
          LiveStreaming.class, SetPreferenceActivity.class}[pair[1]].getName(), next().getComponent().getClassName());
    }
  }
}
