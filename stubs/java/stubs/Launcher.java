/*
 * STAND-IN for the phone: starts the feed server's stand-in, launches the manifest's launcher
 * activity (Splash) under Robolectric, lets its background work finish, follows the activity Splash
 * starts (Main), prints the screen's title and every text it shows, and writes a PNG of the window
 * to target/Splash.png. See ../../../README.md.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.dramevia.dailyreadingslibrary.Splash;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {

  @Test
  public void launch() throws Exception {
    FeedServer feeds = FeedServer.start();
    try {
      Activity activity = start(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
      Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if (next != null) {
        activity = start(next);
      }
      System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
      print(activity.getWindow().getDecorView());
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      if (dialog != null && dialog.isShowing()) {
        System.out.println("== dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
      }
      View root = activity.getWindow().getDecorView();
      Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(shot));
      try (FileOutputStream out = new FileOutputStream("target/Splash.png")) {
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("== screen written to target/Splash.png");
    } finally {
      feeds.stop();
    }
  }

  /**
   * Launches the intent's activity, visible, and runs its background work to the end. AsyncTasks
   * run on the calling thread, so their results are posted before the looper is idled.
   */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
    T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
    settle();
    return activity;
  }

  /** Runs what the main looper has queued, posted results and menus included. */
  public static void settle() {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void print(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
