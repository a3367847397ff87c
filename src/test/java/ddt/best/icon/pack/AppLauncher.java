/*
 * A single Robolectric test that drives two activities in turn on the paused main looper. It
 * advances fake time in fixed steps rather than waiting in real time. Each activity is captured by
 * show, which logs the visible title and has save draw the window into a bitmap. WallpaperServer
 * starts first and is stopped in finally, so a failure still frees it.
 */
package ddt.best.icon.pack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, with Robolectric as the host: it does what a phone's launcher does and no more. It
 * serves stubs/wallpapers, starts the MAIN/LAUNCHER activity, then MainActivity behind the licence
 * check, runs the main looper until home shows, saves a PNG of each window under target/screens/
 * and prints each activity and its title. Run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class AppLauncher {

    @Test
    public void start() throws Exception {
        WallpaperServer server = new WallpaperServer();
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // resolveActivity picks the manifest's entry activity; its class is then loaded by
            // name and built with the same intent.
            ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
            Activity launcherEntry = Robolectric.buildActivity(
                    Class.forName(entry.activityInfo.name).asSubclass(Activity.class), main).setup().get();
            idle(1000);
            // Passes whatever dialog opened last, if one did; show skips it unless it is still
            // showing.
            show(launcherEntry, ShadowDialog.getLatestDialog());

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Polls for the home fragment for at most 300 steps of 100 ms, 30 s of looper time,
            // and does not fail if it never appears.
            for (int i = 0; i < 300 && activity.getFragmentManager().findFragmentByTag("home") == null; i++) {
                idle(100);
            }
            // Three more seconds let posted work and animations settle before the capture.
            idle(3000);
            show(activity, null);
        } finally {
            server.stop();
        }
    }

    private static void idle(long millis) {
        // idleFor advances the paused main looper's clock and runs the tasks that become due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void show(Activity activity, Dialog dialog) throws Exception {
        String name = activity.getClass().getSimpleName();
        // Uses the support action bar's title when there is one, otherwise the activity title.
        CharSequence title = activity instanceof AppCompatActivity
                && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("activity: " + name + ", title: " + title);
        save(activity.getWindow().getDecorView(), name);
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private static void save(View view, String name) throws Exception {
        // A relative path, so it lands under target/screens of the directory Maven runs in.
        File dir = new File("target/screens");
        dir.mkdirs();
        // At least 1 by 1, because createBitmap throws on a zero width or height, as for a view
        // that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
