package net.torrario.avg.idea_gp;

/**
 * Stand-in for the field map of the larger game, which this program does not hold.
 */
public class TMap {
    public void hide() {
    }
}
