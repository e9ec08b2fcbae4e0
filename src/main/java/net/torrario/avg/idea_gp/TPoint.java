package net.torrario.avg.idea_gp;

/**
 * A point in canvas coordinates.
 */
public class TPoint {
    public int x, y;

    TPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
