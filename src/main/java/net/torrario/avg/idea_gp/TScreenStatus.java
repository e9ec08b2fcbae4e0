package net.torrario.avg.idea_gp;

/**
 * The game's own canvas size and where it is drawn on the display.
 */
public class TScreenStatus {
    public int canvasWidth, canvasHeight;
    public int surfaceWidth, surfaceHeight;
    public float magnification;
    public int left, top;

    TScreenStatus(int canvasWidth, int canvasHeight, int displayWidth, int displayHeight) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        // the canvas fitted into the display, aspect kept, and centred
        magnification = Math.min((float) displayWidth / canvasWidth,
                (float) displayHeight / canvasHeight);
        surfaceWidth = (int) (canvasWidth * magnification);
        surfaceHeight = (int) (canvasHeight * magnification);
        left = (displayWidth - surfaceWidth) / 2;
        top = (displayHeight - surfaceHeight) / 2;
    }
}
