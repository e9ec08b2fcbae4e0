/*
 * Draws the whole screen in onDraw, and maps touches back into canvas coordinates for TKey; both
 * use the same TScreenStatus offset and magnification, so a touch lands on what is drawn there.
 * The draw order sets the stacking: BG colour, BG image at its position, CG image, the title menu
 * when it is not busy, the SKIP or AUTO label, the list lines, then the notice lines. Other parts
 * only set this state, and the frame loop's invalidate makes it visible.
 */
package net.torrario.avg.idea_gp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The game's screen, drawn at the canvas size and scaled into the display: BG colour, BG image, CG
 * image, the title or the CG/BGM/memory screen, the skip/auto icon and the text lines of the list
 * screens and their notices.
 */
public class TCanvas extends View {
    public static boolean kindle = "Amazon".equals(Build.MANUFACTURER);
    public static String gpFontFamily = "sans-serif";
    public static String amFontFamily = "serif";

    // layout of the list lines
    public static final int LineX = 200;
    public static final int LineY = 100;
    /**
     * Line i is drawn with its baseline at LineY + 64*i + 48, inside the band of y values that
     * lineAt maps back to i.
     */
    public static final int LineHeight = 64;

    private Avg avg;
    private int bgColor = 0xff000000;
    private Bitmap bgImage, cgImage;
    private int bgX, bgY;
    private int iconMode;
    private ArrayList<String> stringArray = new ArrayList<String>();
    private ArrayList<String> stringArrayMes = new ArrayList<String>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    TCanvas(Context c) {
        super(c);
        avg = (Avg) c;
        paint.setColor(Color.WHITE);
        paint.setTextSize(40);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TScreenStatus ss = avg.tScreenStatus;
        // The whole view is cleared to black first, so the margins outside the scaled canvas stay
        // black.
        canvas.drawColor(Color.BLACK);
        canvas.translate(ss.left, ss.top);
        canvas.scale(ss.magnification, ss.magnification);
        // The clip is set after translate and scale, so it is in canvas units and nothing is drawn
        // outside the canvas size.
        canvas.clipRect(0, 0, ss.canvasWidth, ss.canvasHeight);
        canvas.drawColor(bgColor);
        if (bgImage != null) {
            TF.DrawBitmap(canvas, bgImage, bgX, bgY);
        }
        if (cgImage != null) {
            TF.DrawBitmap(canvas, cgImage, 0, 0);
        }
        // while busy the title's screens draw through the CG image and the text lines
        if (!avg.tTitleMenu.isBusy()) {
            avg.tTitleMenu.render(canvas);
        }
        if (iconMode != 0) {
            // Mode 1 shows SKIP and any other nonzero mode shows AUTO, 140 units from the right
            // edge.
            canvas.drawText(iconMode == 1 ? "SKIP" : "AUTO", ss.canvasWidth - 140, 50, paint);
        }
        for (int i = 0; i < stringArray.size(); i++) {
            canvas.drawText(stringArray.get(i), LineX, LineY + LineHeight * i + 48, paint);
        }
        for (int i = 0; i < stringArrayMes.size(); i++) {
            // Notice lines start at half the canvas height, one LineHeight apart.
            canvas.drawText(stringArrayMes.get(i), LineX, ss.canvasHeight / 2 + LineHeight * i, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TScreenStatus ss = avg.tScreenStatus;
        // Example: with left 40 and magnification 1.5, a touch at x 340 becomes (340-40)/1.5 =
        // 200; the result is truncated to int.
        avg.tKey.touch(event.getActionMasked(), (int) ((event.getX() - ss.left) / ss.magnification),
                (int) ((event.getY() - ss.top) / ss.magnification));
        return true;
    }

    // the list line at canvas height y, or -1
    public static int lineAt(int y) {
        // Example: y 99 gives -1, y 100 gives 0 and y 227 gives 1. There is no upper bound, so
        // callers compare the result with their own list size.
        return y < LineY ? -1 : (y - LineY) / LineHeight;
    }

    public static Bitmap scalingBitmap(Bitmap bm, float magnification) {
        if (bm == null) {
            return null;
        }
        // Each side is rounded and kept at least 1, because createScaledBitmap throws on a zero
        // width or height.
        return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * magnification)),
                Math.max(1, Math.round(bm.getHeight() * magnification)), true);
    }

    // every wipe is drawn at once
    public void setWipe(int type, Bitmap mask, long time) {
        invalidate();
    }

    public void setRenewFlag() {
        invalidate();
    }

    public void loadBGColor(int color) {
        bgColor = color;
    }

    public void setBGPos(int x, int y) {
        bgX = x;
        bgY = y;
    }

    public void loadBGImage(String name) {
        bgImage = avg.tstorage.loadImage(name);
    }

    public void destroyBGImage() {
        bgImage = null;
    }

    public void loadCGImage(String name) {
        cgImage = avg.tstorage.loadImage(name);
    }

    public void destroyCGImage() {
        cgImage = null;
    }

    public void setIconMode(int mode) {
        iconMode = mode;
    }

    public void addString(String s) {
        stringArray.add(s);
    }

    public void clearStringArray() {
        stringArray.clear();
    }

    public void addStringMes(String s) {
        stringArrayMes.add(s);
    }

    public void clearStringArrayMes() {
        stringArrayMes.clear();
    }
}
