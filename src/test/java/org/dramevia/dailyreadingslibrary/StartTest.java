/*
 * Launches Splash with and without a network. Online, it records the lite app type, adds one to
 * the donate count, stores today's date and starts Main with the day's fasting, readings, saints
 * and hourly prayers as extras. Offline, it starts Main with no extras, and Main then shows the
 * no-internet dialog.
 */
package org.dramevia.dailyreadingslibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import org.junit.Test;
import stubs.Launcher;

public class StartTest extends AppTest {

  @Test
  public void splashRecordsTheLaunchAndOpensMainWithTheDaysData() throws Exception {
    // A count of 4 before the launch must read 5 after it.
    prefs().edit().putInt("donate count", 4).commit();
    open(Splash.class, null);
    assertEquals(Constants.APP_LITE, prefs().getString(Constants.APP_TYPE, null));
    assertEquals(5, prefs().getInt("donate count", 0));
    assertEquals(new SetDate().newDateStr, prefs().getString(Constants.TODAYS_DATE, null));
    Intent main = next();
    assertEquals(Main.class.getName(), main.getComponent().getClassName());
    assertEquals(1, main.getStringArrayListExtra("fasting").size());
    assertTrue(main.getStringArrayExtra("reading_title").length >= 2);
    assertNotNull(main.getStringArrayExtra("saint_title")[0]);
    assertTrue(main.getStringArrayListExtra("hourly_prayers_name").contains("Prayer of the Hours"));
  }

  @Test
  public void offlineMainOpensWithoutDataAndShowsTheNoInternetDialog() throws Exception {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // No active network means offline.
    shadowOf(cm).setActiveNetworkInfo(null);
    open(Splash.class, null);
    Intent intent = next();
    assertNull(intent.getExtras());
    // Robolectric only records the started intent, so Main is launched from it by hand.
    Main main = Launcher.start(intent);
    assertNotNull(main.getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + 10));
  }
}
