/*
 * Shows the three settings as dialog items with their current values. Choosing one steps it: a
 * speed goes 0, 1, 2, 0, so 2 becomes (2+1)%3 = 0, and voice cut flips. Global data is saved at
 * once and the dialog reopens to show the new value.
 */
package net.torrario.avg.idea_gp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Config: message speed, auto speed and voice cut; a tap steps one to its next value.
 */
public class TConfig {
    private Context context;

    TConfig(Context c) {
        context = c;
    }

    public void show() {
        final Avg avg = Avg.avg(context);
        final Environment env = avg.globaldata.environment;
        String[] items = {"Message speed: " + env.getMessageSpeed(), "Auto speed: " + env.getAutoSpeed(),
                "Voice cut: " + (env.getVoiceCut() ? "on" : "off")};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Config");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                if (which == 0) {
                    env.setMessageSpeed((env.getMessageSpeed() + 1) % 3);
                } else if (which == 1) {
                    env.setAutoSpeed((env.getAutoSpeed() + 1) % 3);
                } else {
                    env.setVoiceCut(!env.getVoiceCut());
                }
                avg.tstorage.saveGlobalData();
                // A fresh dialog is built because the list dialog closes when an item is chosen;
                // the loop ends only when the player dismisses it.
                show();
            }
        });
        builder.create().show();
    }
}
