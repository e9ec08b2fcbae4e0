package net.torrario.avg.idea_gp;

/**
 * Stand-in for the message log of the larger game, which this program does not hold.
 */
public class TLog {
    public void clear() {
    }
}
