package net.torrario.avg.idea_gp;

/**
 * Stand-in for the general map of the larger game, which this program does not hold.
 */
public class TGeneralMap {
    public void hide() {
    }
}
