/*
 * Plays the scripts start, start1 and start2 and checks message typing, the script commands for
 * face, CG, novel and window mode, font and frame, voice and voice cut, global flags kept across
 * launches, and the skip, auto and hide-window menu items. A few tests call the engine directly:
 * the typing delay per message speed, the label-or-file jump, and drawing the message window into
 * a canvas. Phase numbers are compared as the engine sets them, with 58 held while a message is
 * still being put out.
 */
package net.torrario.avg.idea_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlayTest {
    // frame1 is red, frame blue
    private static boolean reddish(int pixel) {
        // Comparing two channels of one pixel is enough to tell the two frames apart.
        return Color.red(pixel) > Color.blue(pixel);
    }

    private static boolean changes(Avg avg) throws Exception {
        // Captures the window, runs three frames and captures again; any pixel that differs counts
        // as a change.
        Bitmap a = AvgRun.screen(avg.getWindow().getDecorView());
        AvgRun.frames(avg, 3);
        return !a.sameAs(AvgRun.screen(avg.getWindow().getDecorView()));
    }

    @Test
    public void startTypesTheFirstMessageAndTapsGoOn() throws Exception {
        Avg avg = Game.play(0);
        assertTrue(Game.plays(avg, 0, "bgm01.snd"));
        assertTrue(Game.shows(avg, 300, 30, "bg01", 400, 40));
        // Right after start the first message is still going out in phase 58; the first tap moves
        // it to 59 and the second starts the next message.
        assertEquals(58, avg.phase);
        assertTrue(changes(avg));
        AvgRun.tap(avg, 480, 270);
        assertEquals(59, avg.phase);
        // the name plate shows the lower part of the name's white letters too
        Bitmap b = AvgRun.screen(avg.getWindow().getDecorView());
        // Counts near-white pixels, red and blue both over 240, in a 40x5 strip at x 132 to 171
        // and y 378 to 382; a single one is enough.
        int white = 0;
        for (int x = 132; x < 172; x++) {
            for (int y = 378; y < 383; y++) {
                white += Color.blue(b.getPixel(x, y)) > 240 && Color.red(b.getPixel(x, y)) > 240 ? 1 : 0;
            }
        }
        assertTrue(white > 0);
        assertTrue(changes(avg));
        int line = avg.localdata.script.getLine();
        AvgRun.tap(avg, 480, 270);
        AvgRun.frames(avg, 2);
        assertEquals(58, avg.phase);
        // The next message sits two script lines further on.
        assertEquals(line + 2, avg.localdata.script.getLine());
    }

    @Test
    public void start1AndStart2RunTheirScripts() throws Exception {
        Avg avg = Game.play(1);
        // Each start button loads its own script; the test reads the background or CG that script
        // set up.
        assertEquals("start1", avg.localdata.script.getScriptName());
        assertEquals("bg02", avg.localdata.script.getBG());
        avg = Game.play(2);
        assertEquals("start2", avg.localdata.script.getScriptName());
        assertEquals("cg02", avg.localdata.script.getCG());
    }

    @Test
    public void commandsSetTheWindowFaceFontAndFrame() throws Exception {
        // The first message comes with a face; two messages later the face is cleared and cg01 is
        // up, novel mode then clears the CG, and back in window mode the font is 32 with the red
        // frame until the next message sets 24 and the blue one.
        Avg avg = Game.play(0);
        TMessage.Message meswin = avg.tMessage.meswin;
        assertNotNull(meswin.faceimage);
        Game.next(avg);
        Game.next(avg);
        assertNull(meswin.faceimage);
        assertEquals("cg01", avg.localdata.script.getCG());
        Game.next(avg);
        assertEquals(TMessage.Message.ModeNovel, meswin.getMode());
        assertNull(avg.localdata.script.getCG());
        Game.next(avg);
        assertEquals(TMessage.Message.ModeWindow, meswin.getMode());
        assertEquals(32, avg.localdata.script.getFontSize());
        assertTrue(reddish(Game.pixel(avg, 480, 502)));
        Game.next(avg);
        assertEquals(24, avg.localdata.script.getFontSize());
        assertFalse(reddish(Game.pixel(avg, 480, 502)));
        // Each special character must map to an image name the storage can load.
        for (char c : "×―…○外～".toCharArray()) {
            assertNotNull(avg.tstorage.loadImage(new TString("" + c, 24, 26).getCharacter().excharacter));
        }
    }

    @Test
    public void aVoicePlaysAndVoiceCutStopsItOnATap() throws Exception {
        Avg avg = Game.play(0);
        Game.next(avg);
        // Channel 2 carries the voice. Without voice cut it plays on through two taps; the second
        // run turns voice cut on and expects the same two taps to stop it.
        assertTrue(Game.plays(avg, 2, "voice01.snd"));
        AvgRun.tap(avg, 480, 270);
        AvgRun.tap(avg, 480, 270);
        assertTrue(Game.plays(avg, 2, "voice01.snd"));

        avg = Game.play(0);
        avg.globaldata.environment.setVoiceCut(true);
        Game.next(avg);
        AvgRun.tap(avg, 480, 270);
        AvgRun.tap(avg, 480, 270);
        assertFalse(avg.tmediaplayer.isPlayingVoice());
    }

    @Test
    public void gflagIsKeptAcrossStarts() throws Exception {
        Game.play(0);
        // Relaunching shows flag 1, set during that play, was stored, while flag 3 stayed 0.
        Avg avg = AvgRun.launch();
        assertEquals(1, avg.globaldata.flags.getGlobalFlag(1));
        assertEquals(0, avg.globaldata.flags.getGlobalFlag(3));
    }

    @Test
    public void skipRunsThroughAndStopsWhenChosenAgain() throws Exception {
        Avg avg = Game.play(0);
        // Menu item 1 toggles skip. Turned off at once, play stays in phase 58; turned on again it
        // changes the screen at once and runs to the script's end within 20 frames, where skip is
        // off again.
        Game.menu(avg, 1);
        assertTrue(avg.isSkip());
        Game.menu(avg, 1);
        assertFalse(avg.isSkip());
        AvgRun.frames(avg, 3);
        assertEquals(58, avg.phase);
        Bitmap before = AvgRun.screen(avg.getWindow().getDecorView());
        Game.menu(avg, 1);
        assertFalse(before.sameAs(AvgRun.screen(avg.getWindow().getDecorView())));
        AvgRun.frames(avg, 20);
        assertEquals(Avg.PhaseTitle, avg.phase);
        assertFalse(avg.isSkip());
    }

    @Test
    public void autoGoesOnByItselfAfterTheDelay() throws Exception {
        Avg avg = Game.play(0);
        AvgRun.tap(avg, 480, 270);
        Game.menu(avg, 2);
        assertTrue(avg.isAuto());
        // Three quick frames must leave the line where it was; the test then sleeps a real second,
        // since frames alone are not enough for the auto wait to pass.
        int line = avg.localdata.script.getLine();
        AvgRun.frames(avg, 3);
        assertEquals(line, avg.localdata.script.getLine());
        Thread.sleep(1000);
        AvgRun.frames(avg, 3);
        assertTrue(avg.localdata.script.getLine() > line);
        Game.menu(avg, 2);
        assertFalse(avg.isAuto());
    }

    @Test
    public void hideWindowHidesItUntilATap() throws Exception {
        Avg avg = Game.play(0);
        AvgRun.tap(avg, 480, 270);
        // Item 3 hides the window; the next tap only shows it again and must not advance the
        // script.
        Game.menu(avg, 3);
        AvgRun.frames(avg, 2);
        assertFalse(avg.tMessage.meswin.getVisible());
        int line = avg.localdata.script.getLine();
        AvgRun.tap(avg, 480, 270);
        assertTrue(avg.tMessage.meswin.getVisible());
        assertEquals(line, avg.localdata.script.getLine());
    }

    @Test
    public void messageSpeedSetsTheTypingDelay() throws Exception {
        Avg avg = Game.title();
        int[] frames = new int[3];
        // Each speed types the same ten letters; the loop counts frames spent in phase 58 and
        // stops at 100 so a stuck message cannot hang the test.
        for (int speed = 0; speed < 3; speed++) {
            avg.globaldata.environment.setMessageSpeed(speed);
            avg.tMessage.meswin.setString("abcdefghij");
            avg.tMessage.startMessage(true);
            while (avg.phase == 58 && frames[speed] < 100) {
                AvgRun.frames(avg, 1);
                frames[speed]++;
            }
        }
        // Speed 2 shows the text at once, speed 1 takes at least a frame per letter, and speed 0
        // about twice as long with one frame of slack: 10 frames at speed 1 call for at least 19
        // at speed 0.
        assertEquals(0, frames[2]);
        assertTrue(frames[1] >= 10);
        assertTrue(frames[0] >= 2 * frames[1] - 1);
    }

    @Test
    public void theEndOfTheScriptReturnsToTheTitle() throws Exception {
        Avg avg = Game.play(1);
        // start1 ends after one more message and two taps, and the game must fall back to the
        // title with its music and background.
        Game.next(avg);
        AvgRun.tap(avg, 480, 270);
        AvgRun.tap(avg, 480, 270);
        AvgRun.frames(avg, 3);
        assertEquals(Avg.PhaseTitle, avg.phase);
        assertTrue(Game.plays(avg, 0, "bgm_title.snd"));
        assertTrue(Game.shows(avg, 100, 200, "title0", 133, 267));
    }

    @Test
    public void gotoLabelorFileFallsBackToAScriptOfThatName() throws Exception {
        Avg avg = Game.title();
        avg.tScript.nextScript("start");
        // scene2 is a label inside start, so only the position moves; start1 is no label but a
        // script name, so that script loads at position 0; none is neither, so script and position
        // stay as they were.
        avg.tScript.gotoLabelorFile("scene2");
        assertEquals("start", avg.localdata.script.getScriptName());
        assertTrue(avg.tScript.pos > 20);
        avg.tScript.gotoLabelorFile("start1");
        assertEquals("start1", avg.localdata.script.getScriptName());
        assertEquals(0, avg.tScript.pos);
        avg.tScript.pos = 3;
        avg.tScript.gotoLabelorFile("none");
        assertEquals("start1", avg.localdata.script.getScriptName());
        assertEquals(3, avg.tScript.pos);
    }

    @Test
    public void renderMessageViewDrawsTheWindowIntoACanvas() throws Exception {
        Avg avg = Game.play(0);
        Bitmap b = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        // Drawn into a 640x360 bitmap, the window leaves a visible pixel near the bottom at y 335
        // and the upper area fully transparent.
        avg.tMessage.renderMessageView(new Canvas(b));
        assertTrue(Color.alpha(b.getPixel(320, 335)) > 0);
        assertEquals(0, b.getPixel(320, 100));
    }
}
