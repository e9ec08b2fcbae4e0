/*
 * show collects the CG images whose global flag is 1 and shows the first one. tick steps through
 * them, one per tap, and returns false when the viewer closes, after dropping the CG image and the
 * notice.
 */
package net.torrario.avg.idea_gp;

import android.content.Context;
import android.view.KeyEvent;

import java.util.ArrayList;

/**
 * CG mode: the unlocked CGs of R.xml.xml_cgmode (image,flag), one at a time.
 */
public class TCGMode {
    private Context context;
    private ArrayList<String> images = new ArrayList<String>();
    private int index;

    TCGMode(Context c) {
        context = c;
    }

    public void show() {
        Avg avg = Avg.avg(context);
        images.clear();
        for (String[] e : avg.tstorage.readList(R.xml.xml_cgmode)) {
            if (avg.globaldata.flags.getGlobalFlag(TF.strToInt(e[1])) == 1) {
                images.add(e[0]);
            }
        }
        index = 0;
        if (images.isEmpty()) {
            avg.tcanvas.addStringMes("No CG has been unlocked yet");
        } else {
            avg.tcanvas.loadCGImage(images.get(0));
        }
    }

    // a tap shows the next CG; after the last one, or on BACK, false
    public boolean tick(TKey key) {
        Avg avg = Avg.avg(context);
        int code = key.getKeyCode();
        // The key code is cleared on every frame, so any key not handled here is lost.
        key.clearKeyCode();
        // With no CG unlocked, a tap falls to the next branch and is ignored; only BACK closes.
        // Example: with three images and index 2, a tap makes index 3 and the viewer closes.
        if (code == KeyEvent.KEYCODE_DPAD_CENTER && !images.isEmpty()) {
            if (++index < images.size()) {
                avg.tcanvas.loadCGImage(images.get(index));
                return true;
            }
        } else if (code != KeyEvent.KEYCODE_BACK) {
            return true;
        }
        avg.tcanvas.destroyCGImage();
        avg.tcanvas.clearStringArrayMes();
        return false;
    }
}
