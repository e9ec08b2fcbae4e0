/*
 * Asks whether to buy the full version. On Yes it calls TBilling.purchase, stores the answer in
 * the activity's Authentication, tells the player by toast and has the title menu update its site
 * button; No leaves everything as it was.
 */
package net.torrario.avg.idea_gp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * The purchase of the full version, through the billing service.
 */
public class TAuthentication {
    private Context context;

    TAuthentication(Context c) {
        context = c;
    }

    public void showPurchaseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Buy the full version?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Avg avg = Avg.avg(context);
                avg.authentication.bought = TBilling.purchase();
                Toast.makeText(context, avg.authentication.bought ? "Purchased" : "Not purchased",
                        Toast.LENGTH_SHORT).show();
                avg.tTitleMenu.siteButtonhide();
            }
        });
        builder.setNegativeButton("No", null);
        builder.create().show();
    }
}
