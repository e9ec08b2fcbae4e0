/*
 * Opens a list dialog over the game when Avg.onKeyDown sees BACK or MENU during a script, and
 * applies the choice to the activity. Skip and Auto exclude each other, and the canvas icon
 * follows them: 1 skip, 2 auto, 0 none. Hide window only raises the flag that Avg.tick acts on in
 * phase 59. Flowchart opens and scrolls to the current script's scene.
 */
package net.torrario.avg.idea_gp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The in-game menu: Save, Skip, Auto, Hide window and Flowchart.
 */
public class TGameMenuBeta {
    private Context context;
    private AlertDialog dialog;

    TGameMenuBeta(Context c) {
        context = c;
    }

    public void show() {
        final Avg avg = Avg.avg(context);
        String[] items = {"Save", "Skip", "Auto", "Hide window", "Flowchart"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                switch (which) {
                    case 0:
                        avg.tSaveLoad.showSave(6);
                        break;
                    case 1:
                        avg.setSkipFlag(!avg.isSkip());
                        // Example: with auto on, choosing Skip turns skip on and auto off and sets
                        // the icon to 1; choosing it again sets the icon to 0.
                        avg.setAutoFlag(false);
                        avg.tcanvas.setIconMode(avg.isSkip() ? 1 : 0);
                        break;
                    case 2:
                        avg.setAutoFlag(!avg.isAuto());
                        avg.setSkipFlag(false);
                        avg.tcanvas.setIconMode(avg.isAuto() ? 2 : 0);
                        break;
                    case 3:
                        avg.setMesOffFlag(true);
                        break;
                    case 4:
                        String scene = avg.localdata.script.getScriptName();
                        avg.tFlowChard.showFlowChard(scene);
                        avg.tFlowChard.scrollview(scene);
                        break;
                }
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    public boolean isBusy() {
        // True only while the last dialog built is showing, and false before the first show.
        return dialog != null && dialog.isShowing();
    }
}
