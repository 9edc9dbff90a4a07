/*
 * Drives a home-screen widget that shows today's fasting summary and image. On enable it schedules
 * a daily repeating alarm, starting at midnight, that broadcasts a widget update back to this
 * provider. Each update enqueues work to WidgetService, which keeps one UpdateThread per widget id
 * in a static table. A thread keeps fetching today's feed until MainAdapter yields fasting data,
 * then pushes RemoteViews through updateWidget. A tap on the widget opens Main with a URI that
 * carries the widget id.
 */
package org.dramevia.dailyreadingslibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.dramevia.dailyreadingslib.R;

public class DRWidget extends AppWidgetProvider {

	private PendingIntent service = null;
	
	public static final String URI_SCHEME = "DRWidget";
	
	/**
	 * The URL is built for "en" only; onUpdate uses its length to decide whether to queue any
	 * work.
	 */
	private String getStringURL() {

		String urlResource = "en";
		
		SetURL mySU = new SetURL(urlResource);
		return mySU.feedURL;
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Calendar cal = Calendar.getInstance();
		
		// The alarm sends this provider an update for its widgets, which enqueues the service's work;
		// a service started straight from the alarm would be refused in the background.
		Intent intent = new Intent(context, DRWidget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context)
						.getAppWidgetIds(new ComponentName(context, DRWidget.class)));
		Log.d("HERE", "inside enabled: "+intent);
		Log.d("HERE", "inside enabled: "+context);
		
		// first run at midnight, then daily
		cal.setTimeInMillis(System.currentTimeMillis());
		// Setting HOUR to 0 with AM_PM set to AM gives 00:00 today; for example, 15:20 becomes
		// 00:00:00. That time is usually already past, and AlarmManager runs a repeating alarm
		// whose first time has passed right away, then every INTERVAL_DAY.
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 00);
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.AM_PM, Calendar.AM);

		if (service == null) {
			service = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
		}

		// RTC uses wall-clock time and does not wake the device, so a due update waits until the
		// device is awake.
		alarmMgr.setRepeating(AlarmManager.RTC, cal.getTime().getTime(),
				AlarmManager.INTERVAL_DAY, service);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Each id is tried on its own, so an exception for one widget does not skip the rest.
		for (int id : appWidgetIds) {
			Log.d("HERE", "inside update: "+id);
			try {
				if(getStringURL().length() > 0) {
					updateWidgetViaService(context, id, false);
				}				
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d("HERE", "inside receive : "+intent);
		Log.d("HERE", "inside receive : "+context);
		
		// A deletion broadcast is handled here for a single id; onDeleted runs only when the id
		// extra is present. All other broadcasts go to the superclass, which dispatches them to
		// onEnabled, onUpdate and onDisabled.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {

			Bundle extras = intent.getExtras();
			int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				final int[] appWidgetIds = { widgetId };
				this.onDeleted(context, appWidgetIds);				
			}

		} else {
			super.onReceive(context, intent);

		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}
	
	private void updateWidgetViaService(Context context, int id,
			boolean requestStop) {

		Log.d("HERE", "inside updateWidgethservice: "+id);
		
		
		Intent intent = new Intent(context,
					WidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// The stop flag asks the service to end the live thread for this id instead of fetching.
		// From onUpdate it is always false.
		intent.putExtra(WidgetService.EXTRA_FLAG_REQUEST_STOP, requestStop);

		Log.d("HERE", "inside updateWidgethservice: "+intent);
		
		WidgetService.enqueueWork(context, intent);		
	}

	@Override
	public void onDisabled(Context context) {

		super.onDisabled(context);
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// Extras are ignored when PendingIntents are matched, so this intent without widget ids
		// matches the one scheduled in onEnabled, and the alarm can be cancelled.
		Intent intent = new Intent(context, DRWidget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		if (service == null) {
			service = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
		}

		alarmMgr.cancel(service);
	}
	
	public static class WidgetService extends JobIntentService {

		public static final String EXTRA_FLAG_REQUEST_STOP = "requestStop";
		
		/**
		 * The job id must stay fixed, because JobIntentService uses it to group the enqueued work
		 * for this service.
		 */
		static final int JOB_ID = 1054;

		static void enqueueWork(Context context, Intent work) {
			Log.d("HERE", "inside enqueue: "+work);
	        enqueueWork(context, WidgetService.class, JOB_ID, work);
	    }
		
		protected MainAdapter fasting_arrays = null;
		protected String fasting, fasting_sub_desc, todays_date;
		protected Integer fasting_image;
		
		/**
		 * One update thread per widget id, kept across instances of the service, which is destroyed
		 * as soon as its work returns: a later update finds a thread still fetching instead of
		 * starting another. The fields below are shared by the threads of one instance.
		 */
		static Hashtable<Integer, UpdateThread> threadPool = new Hashtable<>();		
		
		// used to print out messages on the screen
		final Handler mHandler = new Handler();

		@Override
		protected void onHandleWork(@NonNull Intent intent) {
			
			Log.d("HERE", "inside onhandle: "+intent);
			
			try {
				
			// A missing id becomes -1, which is still used as a key in the thread table.
			int appID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,-1);
			boolean requestStop = intent.getBooleanExtra(EXTRA_FLAG_REQUEST_STOP,false);
			
			// There are four cases. With no entry, a thread is started. With a live thread, a stop
			// request blocks until it ends; otherwise, this job thread fetches now. With a dead
			// thread, a non-stop request replaces it with a new thread.
			if(threadPool.containsKey(appID)) {
				UpdateThread updateThread = threadPool.get(appID);
				if(updateThread.isAlive()) {
					if(requestStop) {
						updateThread.requestStop();
						if ( threadPool.isEmpty() ) {
							stopSelf();
						}
					} else {
						
						final SetDate myDate = new SetDate();
						
						SetURL mySU = new SetURL((myDate.cmonth+1), myDate.cday, myDate.cyear, "en");
						
						// This fetch runs on the job thread, alongside the live thread's own loop;
						// the lock in getAndParseFeedUrl keeps the two from writing the fields at
						// the same time.
						updateThread.getAndParseFeedUrl(mySU.feedURL);
					}	
				} else {
					if( !requestStop ) {
						updateThread = new UpdateThread(appID);
						threadPool.put(appID, updateThread);
						updateThread.start();
					} else if ( threadPool.isEmpty() ) {
						stopSelf();
					}
				}
			} else {
				UpdateThread updateThread = new UpdateThread(appID);
				threadPool.put(appID, updateThread);
				updateThread.start();						
			}
			
			} catch (Exception e) {
				System.out.println("WIDGET ERROR = Intent: "+intent+"\n\n Job ID: "+JOB_ID);
				e.printStackTrace();
			}
		}

		@Override
		public IBinder onBind(Intent arg0) {
			return null;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
		}
		
		private class UpdateThread extends Thread {
			
			private boolean stopRequested = false;
			private int appWidgetId;

			public UpdateThread(int id) {
				super("DRWidgetThread");
				appWidgetId = id;
			}
			
			// keeps fetching today's feed until it yields fasting data
			@Override
			public void run() {

				// The loop ends only when a fetch finds fasting data, which sets the flag, or when
				// requestStop sets it.
				while(stopRequested == false) {
					final SetDate myDate;
					
					synchronized (this) {
						myDate = new SetDate();
						
						SetURL mySU = new SetURL((myDate.cmonth+1), myDate.cday, myDate.cyear, "en");
						
						getAndParseFeedUrl(mySU.feedURL);
					}

				}
			}

			public void requestStop() {
				synchronized (this) {
					stopRequested = true;
					notify();
				}
				try {
					// join makes the caller wait until the current fetch and loop pass finish, so
					// the thread is over when requestStop returns.
					join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			
			private void getAndParseFeedUrl(String fastingURL) {
				// The job thread may fetch for a live thread too, so one fetch at a time writes the fields.
				synchronized (WidgetService.this) {
					// The fields are cleared before each fetch, so a fetch that finds nothing
					// leaves them null instead of keeping stale values.
					fasting = null;
					fasting_sub_desc = null;
				
					fasting_arrays = new MainAdapter();
				
					try {

						fasting_arrays.fasting_method(getApplicationContext(), fastingURL, "en");

						// extract parsed data from arrays
						ArrayList<String> fasting_list = fasting_arrays.getFasting();

						// The widget is updated only when the feed gave at least one fasting
						// entry; an empty list lets run() try again.
						if (fasting_list.size() > 0) {
						
							// get value from the list that correspond to key $Fasting$
							// used for main page $Fasting$
							fasting = fasting_list.get(0);

							// get value from MainAdapter that correspond to key $FastingSubTitle$
							// used for main page $Fasting_sub_desc$
							fasting_sub_desc = fasting_arrays.getFastingSubTitle();

							// get value from MainAdapter that correspond to key $FastingImage$
							fasting_image = fasting_arrays.getFastingImage();

							stopRequested=true;
						
							final SetDate myDate = new SetDate();
							todays_date = myDate.newDateStr;

							updateWidget(getApplicationContext(), appWidgetId, fasting, fasting_sub_desc,
									fasting_image, todays_date);
						}

					} catch (Exception e) {
						System.out.println("DRWidget getAndParseFeedUrl Issue = "+e);
						e.printStackTrace();
					}
				}
			}
			
		}

		// Helper to print out messages in the UI thread.
		void toast(final CharSequence text) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(WidgetService.this, text, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}

		/**
		 * Push update to the AppWidget
		 */
		private static void updateWidget(Context context, int id, String summary,
				String description, Integer image, String general) {
			RemoteViews updateViews = null;

			// A null or zero image selects the layout without an image, and image is set to 0 so
			// that the switch's unboxing cannot meet null.
			if (image != null && image != 0) {
				updateViews = new RemoteViews(context.getPackageName(),
						R.layout.widget_main);
			} else {
				image = 0;
				updateViews = new RemoteViews(context.getPackageName(),
						R.layout.widget_main_noimage);
			}

			ComponentName thisWidget = new ComponentName(context, DRWidget.class);

			// Codes 1 to 4 map to the cross, fish, cheese and grapes drawables. Any other nonzero
			// code keeps the image layout but clears the view with resource 0.
			switch (image) {
				case 1:
					updateViews.setImageViewResource(R.id.widget_image,
							R.drawable.widget_cross);
					break;
				case 2:
					updateViews.setImageViewResource(R.id.widget_image,
							R.drawable.widget_fish);
					break;
				case 3:
					updateViews.setImageViewResource(R.id.widget_image,
							R.drawable.widget_cheese);
					break;
				case 4:
					updateViews.setImageViewResource(R.id.widget_image,
							R.drawable.widget_grapes);
					break;
				default:
					updateViews.setImageViewResource(R.id.widget_image, 0);
					break;
			}

			Intent intent = new Intent(context, Main.class);
			intent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(id)));
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);

			updateViews.setOnClickPendingIntent(R.id.widget_title, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.widget_desc, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.widget_general, pendingIntent);
			updateViews.setTextViewText(R.id.widget_general, general);
			updateViews.setTextViewText(R.id.widget_title, summary);
			updateViews.setTextViewText(R.id.widget_desc, description);
			
			// Updating by ComponentName applies these views to every widget of this provider, not
			// only to the given id.
			AppWidgetManager.getInstance(context).updateAppWidget(thisWidget,
					updateViews);
		}
	}
}
