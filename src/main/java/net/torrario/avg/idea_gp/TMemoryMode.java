package net.torrario.avg.idea_gp;

import android.content.Context;
import android.view.KeyEvent;

import java.util.ArrayList;

/**
 * Memory mode: the titles of the unlocked scenes of R.xml.xml_memorymode
 * (script,label,title,flag); a tap on one chooses it for a replay.
 */
public class TMemoryMode {
    private Context context;
    private ArrayList<String[]> scenes = new ArrayList<String[]>();

    TMemoryMode(Context c) {
        context = c;
    }

    public void show() {
        Avg avg = Avg.avg(context);
        scenes.clear();
        for (String[] e : avg.tstorage.readList(R.xml.xml_memorymode)) {
            if (avg.globaldata.flags.getGlobalFlag(TF.strToInt(e[3])) == 1) {
                scenes.add(e);
                avg.tcanvas.addString(e[2]);
            }
        }
        if (scenes.isEmpty()) {
            avg.tcanvas.addStringMes("No scene has been unlocked yet");
        }
    }

    // false on BACK, or once a scene is chosen (memoryScriptFile set)
    public boolean tick(TKey key) {
        Avg avg = Avg.avg(context);
        int i = -1;
        if (key.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            if (key.getStatus() != 4) {
                return true;
            }
            i = TCanvas.lineAt(key.getCurrentPoint().y);
            key.clear();
            if (i < 0 || i >= scenes.size()) {
                key.clearKeyCode();
                return true;
            }
            avg.memoryScriptFile = scenes.get(i)[0];
            avg.memoryLabelName = scenes.get(i)[1];
        }
        key.clearKeyCode();
        avg.tcanvas.clearStringArray();
        avg.tcanvas.clearStringArrayMes();
        return false;
    }
}
