package net.torrario.avg.framework;

import android.content.Context;

/**
 * Stand-in for the maker's framework helper, which this program does not hold: the constructor
 * only.
 */
public class DrawableHelper {
    public DrawableHelper(Context context) {
    }
}
