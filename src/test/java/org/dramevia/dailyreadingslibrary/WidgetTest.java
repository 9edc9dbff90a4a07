/*
 * Tests DRWidget: an update fills in today's fasting title, date, description and image and makes
 * a tap open Main; a second update while a fetch is still running starts no second fetch thread;
 * enabling sets a daily alarm and disabling cancels it. HomeScreen shadows AppWidgetManager so an
 * update sent for the provider reaches each of its widget ids. The widget's work is run by
 * building WidgetService and calling onHandleWork directly.
 */
package org.dramevia.dailyreadingslibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import java.util.Calendar;
import org.dramevia.dailyreadingslib.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import stubs.FeedServer;
import stubs.Launcher;

/** The home-screen widget and its daily alarm. */
@Config(shadows = WidgetTest.HomeScreen.class)
public class WidgetTest extends AppTest {

  /** The home screen: applies an update sent for the provider to each of its widgets. */
  @Implements(AppWidgetManager.class)
  public static class HomeScreen extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
      // Forwarding to the widget ids lets getViewFor see updates that were sent by provider name.
      updateAppWidget(getAppWidgetIds(provider), views);
    }
  }

  @Test
  public void onUpdateShowsTodaysFastingAndATapOpensMain() throws Exception {
    AppWidgetManager manager = AppWidgetManager.getInstance(app);
    ShadowAppWidgetManager shadow = shadowOf(manager);
    int id = shadow.createWidget(DRWidget.class, R.layout.widget_main_noimage);
    new DRWidget().onUpdate(app, manager, new int[] {id});
    // The job scheduler has the work; the service runs it as the system would.
    DRWidget.WidgetService service = Robolectric.buildService(DRWidget.WidgetService.class).create().get();
    service.onHandleWork(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    TextView title = null;
    // The fetch runs on its own thread, so this polls up to 200 times, 25 ms apart, about five
    // seconds in all, until the title has text.
    for (int i = 0; i < 200 && (title == null || title.getText().length() == 0); i++) {
      Thread.sleep(25);
      Launcher.settle();
      title = shadow.getViewFor(id).findViewById(R.id.widget_title);
    }
    View widget = shadow.getViewFor(id);
    // The sample week: Sunday and Monday are fast free, Wednesday and Friday strict.
    int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    String[] titles = {"Fast Free", "Fast Free", "Fast Day", "Strict Fast", "Fast Day", "Strict Fast", "Fast Day"};
    int[] images = {0, 0, R.drawable.widget_fish, R.drawable.widget_cross, R.drawable.widget_grapes,
        R.drawable.widget_cross, R.drawable.widget_cheese};
    // DAY_OF_WEEK counts Sunday as 1, so on a Wednesday (4), index 3 expects Strict Fast and the
    // cross image.
    assertEquals(titles[weekday - 1], title.getText().toString());
    assertEquals(new SetDate().newDateStr, ((TextView) widget.findViewById(R.id.widget_general)).getText().toString());
    assertFalse(((TextView) widget.findViewById(R.id.widget_desc)).getText().toString().isEmpty());
    ImageView image = widget.findViewById(R.id.widget_image);
    // Fast-free days have no image, so their image check is skipped.
    if (images[weekday - 1] != 0) {
      assertEquals(images[weekday - 1], shadowOf(image.getDrawable()).getCreatedFromResId());
    }
    title.performClick();
    assertEquals(Main.class.getName(), next().getComponent().getClassName());
  }

  static long fetching() {
    // Counts the live threads named DRWidgetThread.
    return Thread.getAllStackTraces().keySet().stream()
        .filter(t -> t.getName().equals("DRWidgetThread") && t.isAlive()).count();
  }

  @Test
  public void anUpdateWhileTheWidgetStillFetchesStartsNoSecondThread() throws Exception {
    int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(DRWidget.class, R.layout.widget_main_noimage);
    feeds.stop();
    for (int i = 0; i < 2; i++) {
      Robolectric.buildService(DRWidget.WidgetService.class).create().get()
          .onHandleWork(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }
    // The count is taken at once after two updates with the feeds stopped, and must be one.
    long threads = fetching();
    feeds = FeedServer.start();
    // After a restart the thread is given up to 400 × 25 ms, ten seconds, to finish so it does not
    // outlast the test.
    for (int i = 0; i < 400 && fetching() > 0; i++) {
      Thread.sleep(25);
    }
    assertEquals(1, threads);
  }

  @Test
  public void enablingSetsTheDailyAlarmAndDisablingCancelsIt() {
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    new DRWidget().onEnabled(app);
    assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    // One repeating alarm, one day apart.
    assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
    // The alarm updates the widgets through their provider, as a background app may.
    PendingIntent alarm = shadowOf(alarms).peekNextScheduledAlarm().operation;
    assertTrue(shadowOf(alarm).isBroadcastIntent());
    // The alarm sends the standard widget update broadcast.
    assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(alarm).getSavedIntent().getAction());
    new DRWidget().onDisabled(app);
    // Disabling removes the alarm.
    assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
  }
}
