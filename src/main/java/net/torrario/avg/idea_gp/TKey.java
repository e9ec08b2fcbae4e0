package net.torrario.avg.idea_gp;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Touch and key state read by the frame loop. Status 1 on touch down, 8 on move, 4 on release;
 * a release also sets KEYCODE_DPAD_CENTER, so a tap advances a message.
 */
public class TKey {
    private int status;
    private int keyCode;
    private TPoint down, current;

    public void touch(int action, int x, int y) {
        current = new TPoint(x, y);
        if (action == MotionEvent.ACTION_DOWN) {
            status = 1;
            down = current;
        } else if (action == MotionEvent.ACTION_MOVE) {
            status = 8;
        } else if (action == MotionEvent.ACTION_UP) {
            status = 4;
            keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
        }
    }

    public int getStatus() {
        return status;
    }

    public TPoint getDownPoint() {
        return down;
    }

    public TPoint getCurrentPoint() {
        return current;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int code) {
        keyCode = code;
    }

    public void clear() {
        status = 0;
        down = null;
        current = null;
    }

    public void clearKeyCode() {
        keyCode = 0;
    }
}
