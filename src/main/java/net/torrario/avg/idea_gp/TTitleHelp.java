/*
 * Shows the "help" image over the game's surface until a tap. It then removes the image and
 * records in global data that the help was seen, so checkAvailable refuses it on later starts.
 * checkAvailable must run before createFrame, since it loads the bitmap that createFrame displays.
 */
package net.torrario.avg.idea_gp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The help image laid over the title until a tap; shown once.
 */
public class TTitleHelp {
    private Context context;
    private Bitmap help;
    private ImageView frame;

    TTitleHelp(Context c) {
        context = c;
    }

    public boolean checkAvailable() {
        if (Avg.avg(context).globaldata.environment.getTitleHelp()) {
            return false;
        }
        help = Avg.avg(context).tstorage.loadImage("help");
        return help != null;
    }

    public void createFrame() {
        TScreenStatus ss = Avg.avg(context).tScreenStatus;
        frame = new ImageView(context);
        frame.setScaleType(ImageView.ScaleType.FIT_XY);
        frame.setImageBitmap(help);
        // The size and margins match the scaled canvas area from TScreenStatus, so the image
        // covers exactly the game's area, even with borders around it.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ss.surfaceWidth, ss.surfaceHeight, Gravity.LEFT | Gravity.TOP);
        flp.leftMargin = ss.left;
        flp.topMargin = ss.top;
        Avg.avg(context).addContentView(frame, flp);
    }

    // false once a tap has removed the help
    public boolean tick(TKey key) {
        // TKey sets DPAD_CENTER only on a touch release, so a tap or the centre key closes the
        // help, and a touch down does not.
        if (key.getKeyCode() != KeyEvent.KEYCODE_DPAD_CENTER) {
            return true;
        }
        key.clear();
        key.clearKeyCode();
        ((ViewGroup) frame.getParent()).removeView(frame);
        frame = null;
        Avg.avg(context).globaldata.environment.setTitleHelp(true);
        // The flag is saved at once, so it outlasts the app being closed.
        Avg.avg(context).tstorage.saveGlobalData();
        return false;
    }
}
