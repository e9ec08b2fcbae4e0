package net.torrario.avg.idea_gp;

/**
 * Stand-in for the choice menu of the larger game, which this program does not hold.
 */
public class TSelect {
    public void destroy() {
    }
}
