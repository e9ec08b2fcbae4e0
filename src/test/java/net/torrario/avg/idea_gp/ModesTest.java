/*
 * Drives the title screen's extra modes and its config dialog through taps, keys and frames on a
 * 960x540 landscape screen, checking what is drawn, what each media channel plays and which menu
 * page is up. Each mode is reached through extra, which opens title page 1 and then one of its
 * rows, with global flags set first to unlock content. blank tells a drawn screen from an empty
 * one.
 */
package net.torrario.avg.idea_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ModesTest {
    // page 1 of the title, the given flags set, and its button at row
    private static Avg extra(int row, int... flags) throws Exception {
        // The flags go in before page 1 or any mode is opened, so the content they unlock is in
        // place when the mode starts.
        Avg avg = Game.title();
        for (int f : flags) {
            avg.globaldata.flags.setGlobalFlag(f, 1);
        }
        // Row[3] on page 0 turns to page 1, as TitleTest checks, where Row[row] picks the mode;
        // the two frames let it draw.
        AvgRun.tap(avg, 480, Game.Row[3]);
        AvgRun.tap(avg, 480, Game.Row[row]);
        AvgRun.frames(avg, 2);
        return avg;
    }

    private static boolean blank(Avg avg) {
        // True only if every pixel of the window's capture equals opaque black, so any text or
        // picture at all makes it false.
        Bitmap b = AvgRun.screen(avg.getWindow().getDecorView());
        Bitmap black = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        return b.sameAs(black);
    }

    @Test
    public void cgModeShowsTheUnlockedCGsOneATap() throws Exception {
        // With the two flags set, CG mode is expected to show cg01, then cg02 after a tap; a tap
        // after the last one closes the mode.
        Avg avg = extra(0, 20, 21);
        MediaPlayer bgm = avg.tmediaplayer.players[0];
        assertTrue(Game.shows(avg, 480, 270, "cg01", 640, 360));
        AvgRun.tap(avg, 480, 270);
        assertTrue(Game.shows(avg, 480, 270, "cg02", 640, 360));
        AvgRun.tap(avg, 480, 270);
        assertFalse(avg.tTitleMenu.isBusy());
        assertTrue(Game.shows(avg, 100, 200, "title0", 133, 267));
        // The same player object, still playing, shows the title music ran on through the mode and
        // was not replaced.
        assertSame(bgm, avg.tmediaplayer.players[0]);
        assertTrue(bgm.isPlaying());
    }

    @Test
    public void cgModeWithNothingUnlockedSaysSoAndBackReturns() throws Exception {
        Avg avg = extra(0);
        // With nothing unlocked the mode stays open and draws something rather than a black
        // screen; Back must close it onto page 1.
        assertTrue(avg.tTitleMenu.isBusy());
        assertFalse(blank(avg));
        AvgRun.key(avg, KeyEvent.KEYCODE_BACK);
        AvgRun.frames(avg, 1);
        assertFalse(avg.tTitleMenu.isBusy());
        assertEquals(1, Game.page(avg));
    }

    @Test
    public void bgmModePlaysATappedTrackAndBackStopsIt() throws Exception {
        Avg avg = extra(1, 22);
        assertFalse(blank(avg));
        // A tap at y 100 hits the first track; Back must both leave the mode and put the title
        // music back on channel 0.
        AvgRun.tap(avg, 480, 100);
        assertTrue(Game.plays(avg, 0, "bgm01.snd"));
        AvgRun.key(avg, KeyEvent.KEYCODE_BACK);
        AvgRun.frames(avg, 2);
        assertFalse(avg.tTitleMenu.isBusy());
        assertTrue(Game.plays(avg, 0, "bgm_title.snd"));
    }

    @Test
    public void memoryModeReplaysAScene() throws Exception {
        Avg avg = extra(2, 24);
        AvgRun.tap(avg, 480, 100);
        AvgRun.frames(avg, 3);
        assertEquals("start", avg.localdata.script.getScriptName());
        assertEquals(28, avg.localdata.script.getLine());
        Game.next(avg);
        AvgRun.frames(avg, 2);
        assertEquals(Avg.PhaseTitle, avg.phase);
        assertTrue(avg.tTitleMenu.isBusy());
        assertFalse(blank(avg));
        AvgRun.key(avg, KeyEvent.KEYCODE_BACK);
        AvgRun.frames(avg, 2);
        assertFalse(avg.tTitleMenu.isBusy());
        assertTrue(Game.plays(avg, 0, "bgm_title.snd"));
    }

    @Test
    public void configStepsEachSettingAndKeepsIt() throws Exception {
        Avg avg = Game.title();
        AvgRun.tap(avg, 480, Game.Row[1]);
        // The dialog is looked up afresh before every click: item 0 is clicked twice, items 1 and
        // 2 once each.
        shadowOf((AlertDialog) AvgRun.dialog()).clickOnItem(0);
        shadowOf((AlertDialog) AvgRun.dialog()).clickOnItem(0);
        shadowOf((AlertDialog) AvgRun.dialog()).clickOnItem(1);
        shadowOf((AlertDialog) AvgRun.dialog()).clickOnItem(2);
        assertEquals("Message speed: 0", shadowOf((AlertDialog) AvgRun.dialog()).getItems()[0].toString());
        // Relaunching checks that the three values were stored, not just shown.
        avg = AvgRun.launch();
        Environment env = avg.globaldata.environment;
        assertEquals(0, env.getMessageSpeed());
        assertEquals(2, env.getAutoSpeed());
        assertTrue(env.getVoiceCut());
    }
}
