/*
 * Follows the app from launch to the title: the first fetch of the trial files under a progress
 * dialog, a local server that is down or never answers, the help shown once, touch focus and the
 * page buttons, End, the Site purchase flow, a paid copy, and the title flags that swap
 * background, music and sound effect. Downloads go to the address in avg.settings.server; failure
 * tests point it at a stopped DownloadServer or at a raw socket that never replies.
 */
package net.torrario.avg.idea_gp;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class TitleTest {
    // the title's background, trial logo and Site button on the 960x540 screen
    private static boolean showsTitle(Avg avg, String bg, int buttonX) {
        // buttonX is where the Site button sits, which moves with the title variant: 375, 667 or
        // 82 in these tests.
        return Game.shows(avg, 100, 200, bg, 133, 267) && Game.shows(avg, buttonX, 330, "btn_site", 20, 20);
    }

    @Test
    public void firstStartFetchesTheTrialFilesThenShowsTheTitle() throws Exception {
        Avg avg = AvgRun.launch();
        // After 33 ms of main-looper time the progress dialog must already be up.
        ShadowLooper.idleMainLooper(33, MILLISECONDS);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        AvgRun.frames(avg, 5);
        // A first start fetches only the trial set: voice01 is there, bgm02 is not, and the
        // counter reads 1 where a bought copy reads 2.
        assertEquals(1, avg.globaldata.environment.getDownloadedFiles());
        assertTrue(avg.tstorage.checkFile("voice01.snd"));
        assertFalse(avg.tstorage.checkFile("bgm02.snd"));
        // This tap removes the help before the title, trial logo and both sound channels are
        // checked.
        AvgRun.tap(avg, 480, 270);
        AvgRun.frames(avg, 3);
        assertTrue(showsTitle(avg, "title0", 375));
        assertTrue(Game.shows(avg, 50, 40, "trial", 13, 40));
        assertTrue(Game.plays(avg, 0, "bgm_title.snd"));
        assertTrue(Game.plays(avg, 1, "se_title0.snd"));
    }

    @Test
    public void nextStartFetchesNothingAndShowsNoHelp() throws Exception {
        Avg first = Game.title();
        // A timestamp of 1 on a fetched file shows whether the next launch rewrites it: it must
        // stay 1, with no dialog and no help.
        new File(first.getFilesDir(), "bgm01.snd").setLastModified(1);
        Avg avg = AvgRun.launch();
        AvgRun.frames(avg, 3);
        assertNull(AvgRun.dialog());
        assertEquals(1, new File(avg.getFilesDir(), "bgm01.snd").lastModified());
        assertFalse(avg.tTitleMenu.isBusy());
        assertTrue(showsTitle(avg, "title0", 375));
    }

    @Test
    public void aFailedDownloadEndsTheApp() throws Exception {
        DownloadServer down = new DownloadServer(new File("stubs/server/files"), 0);
        // Stopping the server leaves an address nothing listens on; it goes in after launch but
        // before any frame is run.
        down.stop();
        Avg avg = AvgRun.launch();
        avg.settings.server = down.getAddress();
        AvgRun.frames(avg, 3);
        AlertDialog d = (AlertDialog) AvgRun.dialog();
        assertEquals("処理を中断しました\nゲームを終了します", shadowOf(d).getMessage().toString());
        assertEquals(0, avg.globaldata.environment.getDownloadedFiles());
        // Pressing the positive button on the message must finish the activity with nothing
        // counted as downloaded.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AvgRun.frames(avg, 2);
        assertTrue(avg.isFinishing());
    }

    @Test
    public void aCancelledDownloadEndsTheApp() throws Exception {
        // a server that takes the first request and never answers, so the cancel comes mid-fetch
        try (ServerSocket stall = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            // Backlog 1 is enough for the one fetch, and the 20 s timeout keeps accept from
            // hanging the test if no request ever comes.
            stall.setSoTimeout(20000);
            Avg avg = AvgRun.launch();
            avg.settings.server = "http://localhost:" + stall.getLocalPort() + "/";
            ShadowLooper.idleMainLooper(33, MILLISECONDS);
            try (Socket fetch = stall.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(fetch.getInputStream()));
                // Reading the request header up to its blank line proves the fetch is under way
                // before the progress dialog is cancelled.
                while (!request.readLine().isEmpty()) {
                }
                AvgRun.dialog().cancel();
                AvgRun.frames(avg, 3);
            }
            assertEquals("処理を中断しました\nゲームを終了します",
                    shadowOf((AlertDialog) AvgRun.dialog()).getMessage().toString());
            // Cancelling this dialog, not pressing its button, must end the app as well.
            AvgRun.dialog().cancel();
            AvgRun.frames(avg, 2);
            assertTrue(avg.isFinishing());
            assertEquals(0, avg.globaldata.environment.getDownloadedFiles());
        }
    }

    @Test
    public void helpShowsOnceAndATapRemovesIt() throws Exception {
        Avg avg = AvgRun.launch();
        AvgRun.frames(avg, 5);
        // The help shows after five frames and is still up five frames later, so only a tap
        // dismisses it; afterwards the environment records that it was seen.
        assertTrue(Game.shows(avg, 480, 270, "help", 640, 360));
        AvgRun.frames(avg, 5);
        assertTrue(avg.tTitleMenu.isBusy());
        AvgRun.tap(avg, 480, 270);
        AvgRun.frames(avg, 3);
        assertFalse(avg.tTitleMenu.isBusy());
        assertTrue(showsTitle(avg, "title0", 375));
        assertTrue(avg.globaldata.environment.getTitleHelp());
    }

    @Test
    public void touchFocusesAndActsOnRelease() throws Exception {
        Avg avg = Game.title();
        // a press focuses: the button's right half is drawn
        AvgRun.touch(avg, MotionEvent.ACTION_DOWN, 480, 390);
        AvgRun.frames(avg, 2);
        // Sampling btn_extra at x 320 of its image against x 20 tells the focused look from the
        // normal one.
        assertTrue(Game.shows(avg, 375, 375, "btn_extra", 320, 20));
        // dragging off cancels
        AvgRun.touch(avg, MotionEvent.ACTION_MOVE, 100, 100);
        AvgRun.frames(avg, 1);
        assertTrue(Game.shows(avg, 375, 375, "btn_extra", 20, 20));
        // Releasing off the button does nothing, so page 0 stays.
        AvgRun.touch(avg, MotionEvent.ACTION_UP, 100, 100);
        AvgRun.frames(avg, 1);
        assertEquals(0, Game.page(avg));

        // Row 3 on page 0 opens page 1, row 5 there goes back, row 4 opens page 2; Back from a
        // sub-page returns to page 0, and Back on page 0 ends the app.
        AvgRun.tap(avg, 480, Game.Row[3]);
        assertEquals(1, Game.page(avg));
        AvgRun.tap(avg, 480, Game.Row[5]);
        assertEquals(0, Game.page(avg));
        AvgRun.tap(avg, 480, Game.Row[4]);
        assertEquals(2, Game.page(avg));
        AvgRun.key(avg, KeyEvent.KEYCODE_BACK);
        AvgRun.frames(avg, 1);
        assertEquals(0, Game.page(avg));
        assertFalse(avg.isFinishing());
        AvgRun.key(avg, KeyEvent.KEYCODE_BACK);
        AvgRun.frames(avg, 1);
        assertTrue(avg.isFinishing());
    }

    @Test
    public void endEndsTheApp() throws Exception {
        Avg avg = Game.title();
        // Row 5 on page 0 is End: the activity finishes and channel 0's player is set to null.
        AvgRun.tap(avg, 480, Game.Row[5]);
        AvgRun.frames(avg, 1);
        assertTrue(avg.isFinishing());
        assertNull(avg.tmediaplayer.players[0]);
    }

    @Test
    public void siteAsksToBuyAndTheStoreAnswersUnpaid() throws Exception {
        Avg avg = Game.title();
        AvgRun.tap(avg, 480, Game.Row[2]);
        AvgRun.frames(avg, 1);
        AlertDialog d = (AlertDialog) AvgRun.dialog();
        // Confirming asks TBilling, which answers unpaid while paid is false, so a toast says so
        // and the title keeps its Site button.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AvgRun.frames(avg, 2);
        assertEquals("Not purchased", ShadowToast.getTextOfLatestToast());
        assertFalse(avg.authentication.bought);
        assertTrue(showsTitle(avg, "title0", 375));
    }

    @Test
    public void aBoughtCopyFetchesTheFullSetAndHidesSiteAndTrial() throws Exception {
        // paid is static, so it is reset in finally; otherwise every later test in this JVM would
        // see a bought copy.
        TBilling.paid = true;
        try {
            Avg avg = Game.title();
            // A bought copy counts 2 downloads and has bgm02, and its title shows neither the Site
            // button nor the trial logo.
            assertEquals(2, avg.globaldata.environment.getDownloadedFiles());
            assertTrue(avg.tstorage.checkFile("bgm02.snd"));
            assertTrue(Game.shows(avg, 100, 200, "title0", 133, 267));
            assertFalse(Game.shows(avg, 375, 330, "btn_site", 20, 20));
            assertFalse(Game.shows(avg, 50, 40, "trial", 13, 40));
        } finally {
            TBilling.paid = false;
        }
    }

    @Test
    public void titleFlagsChooseTheTitleVariant() throws Exception {
        Avg avg = Game.title();
        Flags flags = avg.globaldata.flags;
        // Restarting the title menu after the flags change makes it pick them up: bg flag 1 gives
        // title1 with the Site button at 667, bgm flag 1 bgm_title2, se flag 2 se_title2, and bg
        // flag 2 title2 with the button at 82.
        flags.setGlobalFlag(avg.settings.TitleBgFlagNum, 1);
        flags.setGlobalFlag(avg.settings.TitleBgmFlagNum, 1);
        flags.setGlobalFlag(avg.settings.TitleSeFlagNum, 2);
        avg.tTitleMenu.start(TTitleMenu.ModeNormal);
        AvgRun.frames(avg, 3);
        assertTrue(showsTitle(avg, "title1", 667));
        assertTrue(Game.plays(avg, 0, "bgm_title2.snd"));
        assertTrue(Game.plays(avg, 1, "se_title2.snd"));

        flags.setGlobalFlag(avg.settings.TitleBgFlagNum, 2);
        avg.tTitleMenu.start(TTitleMenu.ModeNormal);
        AvgRun.frames(avg, 3);
        assertTrue(showsTitle(avg, "title2", 82));
    }
}
