/*
 * Holds two fixed-size tables indexed by number: 256 int flags, and one boolean per title-menu
 * button (TTitleMenu.MenuBufferCount). An index outside either range throws
 * ArrayIndexOutOfBoundsException.
 */
package net.torrario.avg.idea_gp;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Global flags of the scenario and the title menu's button flags.
 */
public class Flags implements Serializable {
    private int[] globalFlags = new int[256];
    private boolean[] titleMenuFlags = new boolean[TTitleMenu.MenuBufferCount];

    public int getGlobalFlag(int num) {
        return globalFlags[num];
    }

    public void setGlobalFlag(int num, int value) {
        globalFlags[num] = value;
    }

    public boolean getTitleMenuFlag(int num) {
        return titleMenuFlags[num];
    }

    public void setTitleMenuFlag(int num, boolean flag) {
        titleMenuFlags[num] = flag;
    }

    /**
     * Avg.cleanScript calls this on LocalData's copy for each new game; GlobalData's copy is not
     * reset here.
     */
    public void initialize() {
        Arrays.fill(globalFlags, 0);
        Arrays.fill(titleMenuFlags, false);
    }
}
