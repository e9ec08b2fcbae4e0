package net.torrario.avg.idea_gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import java.io.File;
import java.lang.reflect.Field;

import org.robolectric.shadows.util.DataSource;

/**
 * The tests' way to the game's screens, by taps as a player makes them on the 960x540 screen.
 */
class Game {
    // the title buttons' column and rows
    static final int X = 480;
    static final int[] Row = {232, 285, 337, 390, 442, 495};

    // the first start: the trial download, then a tap closes the help; page 0 of the title
    static Avg title() throws Exception {
        Avg avg = AvgRun.launch();
        AvgRun.frames(avg, 5);
        AvgRun.tap(avg, X, 270);
        AvgRun.frames(avg, 3);
        return avg;
    }

    // Extra 2, then Start (row 0), Start 1 (1) or Start 2 (2), up to the first message typing
    static Avg play(int row) throws Exception {
        Avg avg = title();
        AvgRun.tap(avg, X, Row[4]);
        AvgRun.tap(avg, X, Row[row]);
        AvgRun.frames(avg, 3);
        return avg;
    }

    // a tap shows the whole message, the next goes on to the next message
    static void next(Avg avg) throws Exception {
        AvgRun.tap(avg, X, 270);
        AvgRun.frames(avg, 2);
        AvgRun.tap(avg, X, 270);
        AvgRun.frames(avg, 3);
    }

    // the title's page shown
    static int page(Avg avg) throws Exception {
        Field f = TTitleMenu.class.getDeclaredField("page");
        f.setAccessible(true);
        return f.getInt(avg.tTitleMenu);
    }

    // MENU in the game, and a click on the game menu's item
    static void menu(Avg avg, int item) {
        AvgRun.key(avg, KeyEvent.KEYCODE_MENU);
        shadowOf((AlertDialog) AvgRun.dialog()).clickOnItem(item);
    }

    static boolean plays(Avg avg, int channel, String name) {
        MediaPlayer mp = avg.tmediaplayer.players[channel];
        return mp != null && mp.isPlaying() && shadowOf(mp).getDataSource()
                .equals(DataSource.toDataSource(new File(avg.getFilesDir(), name).getPath()));
    }

    // the screen's pixel at x, y
    static int pixel(Avg avg, int x, int y) {
        return AvgRun.screen(avg.getWindow().getDecorView()).getPixel(x, y);
    }

    // whether the screen at x, y shows the pixel of the image at canvas ix, iy
    static boolean shows(Avg avg, int x, int y, String image, int ix, int iy) {
        return pixel(avg, x, y) == avg.tstorage.loadImage(image).getPixel(ix, iy);
    }
}
