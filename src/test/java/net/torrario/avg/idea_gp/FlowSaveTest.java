/*
 * Checks the in-game flowchart and the save and load dialogs by playing the real game under
 * Robolectric through Game and AvgRun. Each test starts a game from the title, opens a game-menu
 * item by its index, and asserts on the views, the script position in localdata and the media
 * players. The last test saves, then launches a new activity and loads from the title. It relies
 * on the save files staying in the files folder between the two launches.
 */
package net.torrario.avg.idea_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class FlowSaveTest {
    private static AlertDialog menu(Avg avg, int item) throws Exception {
        // Fifteen frames let the chosen item open its dialog or view; the result is null when no
        // dialog is showing.
        Game.menu(avg, item);
        AvgRun.frames(avg, 15);
        return (AlertDialog) AvgRun.dialog();
    }

    // entry col of row idx in the flowchart shown
    private static ImageView entry(Avg avg, int idx, int col) {
        // The rows are the children of the scroll view's single child, and each row holds one
        // ImageView per column.
        ViewGroup rows = (ViewGroup) avg.tFlowChard.scrollView.getChildAt(0);
        return (ImageView) ((ViewGroup) rows.getChildAt(idx)).getChildAt(col);
    }

    @Test
    public void theFlowchartShowsTheUnlockedEntriesAndBackCloses() throws Exception {
        Avg avg = Game.play(0);
        menu(avg, 4);
        assertTrue(avg.tFlowChard.getVisible());
        // A fresh game leaves only row 0 clickable. Entry (1,0) is drawn opaque but cannot be
        // clicked, while entries (1,1) and (2,0) are hidden with alpha 0.
        assertTrue(entry(avg, 0, 0).isClickable());
        assertFalse(entry(avg, 1, 0).isClickable());
        assertEquals(255, entry(avg, 1, 0).getImageAlpha());
        assertEquals(0, entry(avg, 1, 1).getImageAlpha());
        assertEquals(0, entry(avg, 2, 0).getImageAlpha());
        // BACK must close the chart without moving the script, so the line is compared before and
        // after.
        int line = avg.localdata.script.getLine();
        AvgRun.key(avg, KeyEvent.KEYCODE_BACK);
        AvgRun.frames(avg, 15);
        assertFalse(avg.tFlowChard.getVisible());
        assertEquals(line, avg.localdata.script.getLine());
        AvgRun.tap(avg, 480, 270);
        assertEquals(59, avg.phase);
    }

    @Test
    public void aClickedEntryGoesOnFromItsScriptAndLabel() throws Exception {
        Avg avg = Game.play(0);
        // Flag 2 is set before the chart opens, so entry (1,0) can be clicked.
        avg.globaldata.flags.setGlobalFlag(2, 1);
        menu(avg, 2);
        menu(avg, 4);
        entry(avg, 1, 0).performClick();
        AvgRun.frames(avg, 15);
        assertFalse(avg.tFlowChard.getVisible());
        assertFalse(avg.isAuto());
        assertEquals(28, avg.localdata.script.getLine());
        assertEquals("bg02", avg.localdata.script.getBG());
        // After the jump, the BGM channel holds no player.
        assertEquals(null, avg.tmediaplayer.players[0]);
    }

    @Test
    public void withoutALabelFromTheTopAndANullScriptDoesNothing() throws Exception {
        Avg avg = Game.play(0);
        avg.globaldata.flags.setGlobalFlag(3, 1);
        avg.globaldata.flags.setGlobalFlag(5, 1);
        menu(avg, 4);
        entry(avg, 2, 1).performClick();
        AvgRun.frames(avg, 15);
        assertTrue(avg.tFlowChard.getVisible());
        entry(avg, 1, 1).performClick();
        AvgRun.frames(avg, 15);
        assertEquals("start1", avg.localdata.script.getScriptName());
        assertEquals(5, avg.localdata.script.getLine());
    }

    @Test
    public void saveThenContinueTakesTheGameBack() throws Exception {
        Avg avg = Game.play(0);
        Game.next(avg);
        AlertDialog list = menu(avg, 0);
        shadowOf(list).clickOnItem(2);
        list = (AlertDialog) AvgRun.dialog();
        assertEquals("3: start line 9", shadowOf(list).getItems()[2].toString());
        list.cancel();
        Game.next(avg);
        // After another message, a save to slot 5 must leave slot 3's label as it was.
        shadowOf(menu(avg, 0)).clickOnItem(4);
        assertEquals("3: start line 9", shadowOf((AlertDialog) AvgRun.dialog()).getItems()[2].toString());

        // The new activity reads the same files folder, so the saves made above can be seen from
        // its title.
        avg = AvgRun.launch();
        AvgRun.frames(avg, 3);
        AvgRun.tap(avg, 480, Game.Row[0]);
        shadowOf((AlertDialog) AvgRun.dialog()).clickOnItem(0);
        // Slot 1 was never written, so the click shows the empty-slot toast and the list is
        // rebuilt.
        assertEquals("Slot 1 is empty", ShadowToast.getTextOfLatestToast());
        shadowOf((AlertDialog) AvgRun.dialog()).clickOnItem(2);
        AvgRun.frames(avg, 3);
        assertEquals(58, avg.phase);
        assertEquals(8, avg.localdata.script.getLine());
        assertTrue(Game.shows(avg, 300, 30, "bg01", 400, 40));
        assertTrue(Game.plays(avg, 0, "bgm01.snd"));
        // MENU must open the game menu again, which shows that the loaded game accepts input.
        AvgRun.key(avg, KeyEvent.KEYCODE_MENU);
        assertNotNull(AvgRun.dialog());
    }
}
