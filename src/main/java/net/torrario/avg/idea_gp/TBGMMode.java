/*
 * show rebuilds the list on each visit: for each entry whose global flag equals 1, the file goes
 * into files and the title onto the canvas, so a line's index is the same in both. tick then plays
 * the file on the tapped line and ends the mode on BACK.
 */
package net.torrario.avg.idea_gp;

import android.content.Context;
import android.view.KeyEvent;

import java.util.ArrayList;

/**
 * BGM mode: the titles of the unlocked tracks of R.xml.xml_bgmmode (file,title,flag); a tap on
 * one plays it, BACK stops it and ends.
 */
public class TBGMMode {
    private Context context;
    private ArrayList<String> files = new ArrayList<String>();

    TBGMMode(Context c) {
        context = c;
    }

    public void show() {
        Avg avg = Avg.avg(context);
        files.clear();
        for (String[] e : avg.tstorage.readList(R.xml.xml_bgmmode)) {
            if (avg.globaldata.flags.getGlobalFlag(TF.strToInt(e[2])) == 1) {
                files.add(e[0]);
                avg.tcanvas.addString(e[1]);
            }
        }
        if (files.isEmpty()) {
            avg.tcanvas.addStringMes("No BGM has been unlocked yet");
        }
    }

    public boolean tick(TKey key) {
        Avg avg = Avg.avg(context);
        if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            key.clearKeyCode();
            avg.tmediaplayer.stop(0, true);
            avg.tcanvas.clearStringArray();
            avg.tcanvas.clearStringArrayMes();
            return false;
        }
        // Status 4 is the state handled here as a tap, with its y in canvas units. Example: y 230
        // gives line (230-100)/64 = 2, the third track; a y above the first line or past the last
        // track is ignored.
        if (key.getStatus() == 4) {
            int i = TCanvas.lineAt(key.getCurrentPoint().y);
            key.clear();
            key.clearKeyCode();
            if (i >= 0 && i < files.size()) {
                avg.tmediaplayer.play(0, files.get(i), true, 0);
            }
        }
        return true;
    }
}
