package net.torrario.avg.idea_gp;

/**
 * Stand-in for the staff roll of the larger game, which this program does not hold.
 */
public class TStaffRoll {
    public void hide() {
    }
}
