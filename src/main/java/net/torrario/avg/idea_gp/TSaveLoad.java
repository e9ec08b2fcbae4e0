/*
 * Builds a list dialog with one row per save slot, each labelled from that slot's stored
 * LocalData. A click either writes the current game to the slot or restores the game from it.
 * After a save, or a click on an empty slot, the dialog is rebuilt so the rows show the current
 * files. A successful load instead resets the title menu, canvas, BGM, message window and script
 * to the saved point.
 */
package net.torrario.avg.idea_gp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * The save and load lists: a dialog of slots, each "empty" or what it holds.
 */
public class TSaveLoad {
    private Context context;
    private AlertDialog dialog;

    TSaveLoad(Context c) {
        context = c;
    }

    public void showSave(int n) {
        show(n, true);
    }

    public void showLoad(int n) {
        show(n, false);
    }

    private void show(final int n, final boolean save) {
        final Avg avg = Avg.avg(context);
        String[] items = new String[n];
        for (int i = 0; i < n; i++) {
            LocalData d = avg.tstorage.loadData(i);
            items[i] = (i + 1) + ": " + (d == null ? "empty"
                    : d.script.getScriptName() + " line " + (d.script.getLine() + 1));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(save ? "Save" : "Load");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                LocalData data = avg.tstorage.loadData(which);
                if (save) {
                    avg.tstorage.saveData(which, avg.localdata);
                } else if (data != null) {
                    load(avg, data);
                    return;
                } else {
                    Toast.makeText(context, "Slot " + (which + 1) + " is empty", Toast.LENGTH_SHORT).show();
                }
                // Reopening rebuilds the items from the files, so a slot just written shows its
                // new label.
                show(n, save);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    // back to the saved message, with its BG, CG and BGM
    private void load(Avg avg, LocalData data) {
        ScriptData sd = data.script;
        // localdata is replaced first because nextScript writes the script name into
        // avg.localdata.script, which must be the loaded object.
        avg.localdata = data;
        avg.tTitleMenu.hide();
        avg.tcanvas.loadBGImage(sd.getBG());
        avg.tcanvas.loadCGImage(sd.getCG());
        avg.tmediaplayer.play(0, sd.getBgm(), true, 0);
        avg.setGameMenuEnabled(true);
        avg.tMessage.meswin.faceimage = null;
        avg.tMessage.meswin.setMode(sd.getMessageMode());
        // nextScript resets pos to 0, so the saved line can only be restored after it.
        avg.tScript.nextScript(sd.getScriptName());
        avg.tScript.pos = sd.getLine();
        avg.setInitScriptTick();
    }

    public boolean getVisible() {
        return dialog != null && dialog.isShowing();
    }
}
