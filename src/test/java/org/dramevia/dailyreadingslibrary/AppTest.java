package org.dramevia.dailyreadingslibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.FeedServer;
import stubs.Launcher;

/** Each test runs against a fresh feed server stand-in, as the lite app Splash records. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  protected Application app;
  protected FeedServer feeds;

  @Before
  public void startFeeds() throws Exception {
    app = RuntimeEnvironment.getApplication();
    feeds = FeedServer.start();
    Main.setErrorParsing(false);
  }

  @After
  public void stopFeeds() {
    feeds.stop();
  }

  protected SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(app);
  }

  /** Only tests may do this: the stored app type that Splash sets to lite becomes plus. */
  protected void setPlus() {
    prefs().edit().putString(Constants.APP_TYPE, Constants.APP_PLUS).commit();
  }

  protected <T extends Activity> T open(Class<T> cls, Bundle extras) throws Exception {
    Intent intent = new Intent(app, cls);
    if (extras != null) {
      intent.putExtras(extras);
    }
    return Launcher.start(intent);
  }

  protected Intent next() {
    return shadowOf(app).getNextStartedActivity();
  }
}
