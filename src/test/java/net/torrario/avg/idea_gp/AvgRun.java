/*
 * Drives the real Avg activity under Robolectric from a textual step list, so a scenario can be
 * run and captured without a device. launch prepares the download server and the media durations
 * before creating the activity. frames advances the main looper in frame-sized steps and waits out
 * downloads. tap, key, item and ok inject input as a player or a dialog click would, and shot
 * writes PNGs of the window and of any open dialog under target/run. Game and FlowSaveTest reuse
 * these helpers.
 */
package net.torrario.avg.idea_gp;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the game under Robolectric as its host and runs the steps of the system property
 * "steps", separated by ";": wait N, tap X Y, key BACK|MENU|CENTER, item N, ok, shot NAME.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AvgRun {
    static final File files = new File("stubs/server/files");
    /**
     * The server is created once per JVM and shared by later launches, so a relaunch keeps the
     * same address.
     */
    static DownloadServer server;

    // the host's part: the download stand-in, media info for MediaPlayer, and Avg on the screen
    static Avg launch() throws IOException {
        if (server == null) {
            server = new DownloadServer(files, 0);
        }
        // Real draw traversals let screen() capture the views' actual drawing.
        ShadowView.setUseRealDrawTraversals(true);
        ShadowView.setUseRealViewAnimations(true);
        // the BGM files outlast any run: at each loop ShadowMediaPlayer doubles a track's pending
        // completions; SE and voice end after 1 s
        Set<DataSource> bgm = new HashSet<>();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Each source is keyed by its path in the app's files folder, because TMediaPlayer plays
        // from there and not from the stubs folder.
        for (String name : files.list((d, n) -> n.startsWith("bgm") && n.endsWith(".snd"))) {
            bgm.add(DataSource.toDataSource(new File(dir, name).getPath()));
        }
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(bgm.contains(source) ? Integer.MAX_VALUE : 1000, 0));
        Avg avg = Robolectric.buildActivity(Avg.class).setup().get();
        // The address is set once setup has returned, so it points the game at the local server
        // for requests made from then on.
        avg.settings.server = server.getAddress();
        return avg;
    }

    // n frames of 33 ms; a download under way gets the real time it takes, up to 20 s
    static void frames(Avg avg, int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // Each frame is 33 ms, so 30 frames come to about one second of game time.
            ShadowLooper.idleMainLooper(33, MILLISECONDS);
            // 2000 tries of 10 ms give the 20 s limit. The looper is idled on each try so that
            // work posted back to the main thread runs.
            for (int t = 0; t < 2000 && avg.tDownloadFiles2.isBusy(); t++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
        }
    }

    static void tap(Avg avg, int x, int y) throws InterruptedException {
        touch(avg, MotionEvent.ACTION_DOWN, x, y);
        // Two frames pass between down and up so the frame loop sees the press before the release
        // replaces it.
        frames(avg, 2);
        touch(avg, MotionEvent.ACTION_UP, x, y);
        frames(avg, 1);
    }

    static void touch(Avg avg, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // Both the down time and the event time are now. x and y are window pixels, and the decor
        // view routes the event as a real touch would.
        avg.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    // the dialog showing, or null
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static void key(Avg avg, int code) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent e = new KeyEvent(action, code);
            // A key goes to the dialog when one is showing. dialog() is looked up again for the up
            // event, because the down event may have closed it.
            if (dialog() != null) {
                dialog().dispatchKeyEvent(e);
            } else {
                avg.dispatchKeyEvent(e);
            }
        }
    }

    static Bitmap screen(View v) {
        // The bitmap takes the view's laid-out size; under the configured qualifiers that is
        // 960x540 for the window.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static void shot(View v, String name) throws IOException {
        new File("target/run").mkdirs();
        try (OutputStream out = new FileOutputStream("target/run/" + name + ".png")) {
            screen(v).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void run() throws Exception {
        Avg avg = launch();
        String steps = System.getProperty("steps", "");
        // With no steps, the run waits 90 frames and saves a shot named "start".
        for (String step : (steps.trim().isEmpty() ? "wait 90;shot start" : steps).split(";")) {
            String[] a = step.trim().split("\\s+");
            if (a[0].equals("wait")) {
                frames(avg, Integer.parseInt(a[1]));
            } else if (a[0].equals("tap")) {
                tap(avg, Integer.parseInt(a[1]), Integer.parseInt(a[2]));
            } else if (a[0].equals("key")) {
                // "CENTER" becomes KEYCODE_DPAD_CENTER; other names such as BACK or MENU get the
                // KEYCODE_ prefix as given.
                key(avg, KeyEvent.keyCodeFromString("KEYCODE_" + (a[1].equals("CENTER") ? "DPAD_CENTER" : a[1])));
            } else if (a[0].equals("item")) {
                // The item and ok steps expect an AlertDialog to be showing; with none, dialog()
                // is null and the step throws.
                shadowOf((AlertDialog) dialog()).clickOnItem(Integer.parseInt(a[1]));
            } else if (a[0].equals("ok")) {
                ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (a[0].equals("shot")) {
                shot(avg.getWindow().getDecorView(), a[1]);
                if (dialog() != null) {
                    shot(dialog().getWindow().getDecorView(), a[1] + "-dialog");
                }
            }
            // One frame follows every step, so its effect is processed before the next step runs.
            frames(avg, 1);
        }
    }
}
