/*
 * Builds an overlay that shows route images read from an XML resource, one centered horizontal row
 * per idx value, inside a vertically scrolling column. Entries whose global flag equals 1 become
 * clickable, and a click moves the script to that entry's target, resets playback state and closes
 * the overlay. showFlowChard slides the overlay in and sets SHOWWAIT, and back slides it out and
 * sets BACKWAIT. The end of that animation posts BACKEND, and the next tick then removes the views
 * and returns to STATUSNONE. Entries are parsed once in the constructor and reused every time the
 * overlay is shown.
 */
package net.torrario.avg.idea_gp;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import net.torrario.avg.framework.DrawableHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TFlowChard {
    Context context;
    FrameLayout mainlayout;
    float magnification;
    private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
    private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static final int FontSize = 24;
    private static final int MemoryModeSelectCursorColor = 0x80071A34;
    private static final int MemoryModeBackgroundColor = 0xB0071A34;
    private static final int MemoryModeEnabledColor = 0xFFFFFFFF;
    private static final int MemoryModeDisabledColor = 0xFF808080;
    public static final String MASKNAME = "routejump_now";
    public static final String MASKNAME2 = "routejump_now2";
    /**
     * Spacing read from the XML. xbuffer goes left and right of every image after the first in a
     * row, and ybuffer goes above and below each row; scrollview also adds ybuffer for each row it
     * passes.
     */
    int xbuffer;
    int ybuffer;
    private ArrayAdapter<String> gridAdapter;
    private ArrayList<String> gridItems;
    int act_script_width;
    int act_script_height;
    ScrollView scrollView;

    /**
     * Parsed entries in file order. An entry's array index doubles as its view id so the click
     * handler can find it again.
     */
    FlowObject[] flowchard_objects;
    /**
     * Holds one of the states below. Only tick moves BACKEND back to STATUSNONE.
     */
    private int phase;

    public static final int STATUSNONE = 0;
    public static final int SHOWWAIT = 1;
    public static final int BACKWAIT = 2;
    public static final int BACKEND = 3;
    public static final int CLOSEVIEWWAIT = 4;
    int width, height;
    long backgroundcolor;
    ArrayList<String> flowData;
    DrawableHelper drawablehelper;
    GridView gridView;
    FrameLayout layout;
    TScreenStatus tss;

    /**
     * Copies surface size, offset and magnification from the screen status and parses the entries
     * at once, so every file entry must be well formed when the object is built.
     */
    public TFlowChard(Context context, FrameLayout layout, TScreenStatus screenStatus) {
        this.context = context;
        width = screenStatus.surfaceWidth;
        height = screenStatus.surfaceHeight;
        this.layout = layout;
        magnification = screenStatus.magnification;
        tss = screenStatus;
        drawablehelper = new DrawableHelper(context);
        flowData = new ArrayList<String>();
        phase = 0;

        initItems();
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * scrname names the current script, and the entry whose script2 equals it gets the overlay
     * image. The panel is placed at tss.left/top with the surface size.
     */
    public void showFlowChard(String scrname) {
        phase = SHOWWAIT;

        mainlayout = new FrameLayout(context);
        mainlayout.setLayoutParams(new LinearLayout.LayoutParams(FP, FP));

        scrollView = new ScrollView(context);
        scrollView.setVerticalFadingEdgeEnabled(false);

        LinearLayout linearlayout2 = new LinearLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
        layoutParams.leftMargin = tss.left;
        layoutParams.topMargin = tss.top;
        linearlayout2.setLayoutParams(layoutParams);
        linearlayout2.setBackgroundColor((int) backgroundcolor);
        linearlayout2.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(FP, FP);
        layoutParams2.setMargins(0, ybuffer, 0, ybuffer);

        LinearLayout linearlayout = new LinearLayout(context);
        linearlayout.setOrientation(LinearLayout.HORIZONTAL);
        linearlayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                WC, WC);
        // one row per idx; the inner loop stops without advancing i when the row changes
        for (int i = 0, k = 0; i < flowchard_objects.length; k++) {
            for (int j = 0; i < flowchard_objects.length; j++, i++) {
                // Entries are expected in ascending idx order starting at 0. When k reaches an idx
                // that no entry has, the else branch runs at once and adds an empty row.
                if (k == flowchard_objects[i].idx) {
                    ImageView view = new ImageView(context);
                    view.setImageBitmap(flowchard_objects[i].img);
                    // Only entries whose flag is set get a click listener and an id, so the others
                    // never react to touches.
                    if (((Avg) context).globaldata.flags.getGlobalFlag(flowchard_objects[i].flag) == 1) {
                        view.setOnClickListener(clicked);
                        view.setId(i);
                        if (scrname.equals(flowchard_objects[i].script2)) {
                            view.setImageBitmap(active_imageCreate(flowchard_objects[i].imgname));
                        }
                    } else {
                        if (scrname.equals(flowchard_objects[i].script2)) {
                            view.setImageBitmap(active_imageCreate(MASKNAME));
                        }
                        else
                        {
                            // Alpha 0 keeps a locked entry's space in its row, so the positions of
                            // other images do not shift as entries unlock.
                            view.setAlpha(0);
                        }
                    }
                    // The first image of each row uses plain params with no margins, and later
                    // images get xbuffer on both sides.
                    if (j >  0) {
                        itemParams = new LinearLayout.LayoutParams(WC, WC);
                        itemParams.setMargins(xbuffer, 0, xbuffer, 0);
                    }
                    linearlayout.addView(view, itemParams);
                } else {
                    // Attaches the finished row and starts a new one. The break leaves i
                    // unchanged, so the same entry is tested again against the next k.
                    linearlayout2.addView(linearlayout, layoutParams2);
                    linearlayout = new LinearLayout(context);
                    linearlayout.setOrientation(LinearLayout.HORIZONTAL);
                    itemParams = new LinearLayout.LayoutParams(
                            WC, WC);
                    linearlayout.setGravity(Gravity.CENTER);
                    break;
                }
            }
        }

        // Attaches the last row, because the loop ends before its else branch can add it.
        linearlayout2.addView(linearlayout, layoutParams2);
        linearlayout = new LinearLayout(context);
        linearlayout.setOrientation(LinearLayout.HORIZONTAL);
        itemParams = new LinearLayout.LayoutParams(
                WC, WC);
        linearlayout.setGravity(Gravity.CENTER);

        scrollView.addView(linearlayout2);
        // Starts each child one own height below its place and slides it up into place over 300
        // ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);

        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new AccelerateInterpolator());

        LayoutAnimationController layoutAnimationController =
                new LayoutAnimationController(translateAnimation);


        // The layout animation is set before the scroll view is added, so it plays when that child
        // is first laid out.
        layout.addView(mainlayout);
        mainlayout.setLayoutAnimation(layoutAnimationController);
        mainlayout.addView(scrollView);
    }

    /**
     * Scrolls so that the entry whose script2 equals scrname sits near the vertical middle.
     * Posting to the scroll view runs this after pending layout, so it is meant to follow
     * showFlowChard. If no entry matches, nothing scrolls.
     */
    public void scrollview(final String scrname) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int scrnumber = 0;
                boolean flag = false;
                // Same ordering rule as showFlowChard. Each passed row counts as the height of the
                // first image after it plus ybuffer. With 100 px images, ybuffer 10 and the target
                // in row 2, that is 110 + 110 + 110 = 330, and the view scrolls to 330 - height /
                // 2.
                for (int i = 0, j = 0; i < flowchard_objects.length; ) {
                    if (j == flowchard_objects[i].idx) {
                        if (scrname.equals(flowchard_objects[i].script2)) {
                            flag = true;
                            scrnumber += flowchard_objects[i].img.getHeight() + ybuffer;
                            break;
                        }
                        i++;
                    } else {
                        // A passed row counts as the height of the entry that opens the next row.
                        scrnumber += flowchard_objects[i].img.getHeight() + ybuffer;
                        Log.v("height", String.valueOf(scrnumber));
                        j++;
                    }
                }
                if (flag) {
                    int minus = scrnumber - (height / 2);
                    scrollView.smoothScrollTo(0, minus);
                }
            }
        });
    }

    /**
     * One comma-separated file entry: its row number, its image name and scaled image, the script
     * and label to jump to, the script name that marks the current position, and the global flag
     * that unlocks it.
     */
    private class FlowObject {
        int idx;
        String imgname;
        Bitmap img;
        String script;
        String label;
        String script2;
        int flag;
    }

    /**
     * Reads file, xbuffer, ybuffer and backgroundcolor tags. An IO or parse error stops the
     * reading but keeps what was read so far.
     */
    private void initItems() {
        XmlResourceParser xrp = context.getResources().getXml(R.xml.xml_flowchard);
        try {
            for (int eventType = xrp.getEventType();
                 eventType != XmlPullParser.END_DOCUMENT;
                 eventType = xrp.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xrp.getName().equals("file")) {
                        flowData.add(xrp.nextText());
                    }
                    if (xrp.getName().equals("xbuffer")) {
                        xbuffer = Integer.parseInt(xrp.nextText());
                    }
                    if (xrp.getName().equals("ybuffer")) {
                        ybuffer = Integer.parseInt(xrp.nextText());
                    }
                    if (xrp.getName().equals("backgroundcolor")) {
                        // Long.decode accepts values such as "0xB0071A34" that overflow int; the
                        // (int) cast in showFlowChard keeps the same ARGB bits.
                        backgroundcolor = Long.decode(xrp.nextText());
                    }
                }
            }

        } catch (IOException e) {
        } catch (XmlPullParserException e) {
        }
        xrp.close();

        flowchard_objects = new FlowObject[flowData.size()];
        for (int i = 0; i < flowData.size(); i++) {
            flowchard_objects[i] = new FlowObject();
            // Each entry needs at least six fields. For example, a sixth field "s12" loses its s
            // characters and becomes flag 12.
            String[] flow_array = flowData.get(i).split(",");
            flowchard_objects[i].idx = Integer.valueOf(flow_array[0]);
            // The loaded bitmap is recycled once it has been scaled, and only the scaled one is
            // kept.
            Bitmap bm = ((Avg) context).tstorage.loadImage(flow_array[1]);
            flowchard_objects[i].img = TCanvas.scalingBitmap(bm, magnification);
            if (bm != null) {
                bm.recycle();
            }
            flowchard_objects[i].imgname = flow_array[1];
            flowchard_objects[i].script = flow_array[2];
            flowchard_objects[i].label = flow_array[3];
            flowchard_objects[i].script2 = flow_array[4];
            String flag = flow_array[5].replaceAll("s", "");
            flowchard_objects[i].flag = Integer.valueOf(flag);
        }
    }

    private View.OnClickListener clicked = new View.OnClickListener() {
        public void onClick(View v) {
            // The id is the array index assigned in showFlowChard.
            Log.v("onclick", String.valueOf(v.getId()));
            String script = flowchard_objects[v.getId()].script;
            String label = flowchard_objects[v.getId()].label;

            // The literal text "null" marks an entry with no jump target, so clicking it does
            // nothing.
            if (script.equals("null")) {
                return;
            }
            ((Avg) context).tScript.nextScript(script);

            ((Avg) context).tScript.gotoLabelorFile(label);
            ((Avg) context).setPhase(46);

            // Starts the slide-out. The calls after it clear skip, auto and message-off modes,
            // hide the other overlays, stop media, drop images, text and log, and reset the
            // background before the new script runs.
            back();
            ((Avg) context).setSkipFlag(false);
            ((Avg) context).setAutoFlag(false);
            ((Avg) context).tcanvas.setIconMode(0);
            ((Avg) context).setMesOffFlag(false);
            ((Avg) context).tHttp.cancel(false);
            ((Avg) context).tMap.hide();
            ( ( Avg ) context).tGeneralMap.hide();
            ((Avg) context).tStaffRoll.hide();
            ((Avg) context).tSelect.destroy();
            ((Avg) context).tMessage.meswin.setVisible(false);
            ((Avg) context).tMessage.meswin.setMode(TMessage.Message.ModeWindow);
            ((Avg) context).tmediaplayer.stopall( true );
            ((Avg) context).tcanvas.destroyBGImage();
            ((Avg) context).tcanvas.destroyCGImage();
            ((Avg) context).localdata.script.setMessageMode(TMessage.Message.ModeWindow);
            ((Avg) context).localdata.script.setVoice(null);
            ((Avg) context).tlog.clear();
            ((Avg) context).tcanvas.clearStringArray();
            ((Avg) context).tcanvas.clearStringArrayMes();
            ((Avg) context).tcanvas.setBGPos(0, 0);
            ((Avg) context).tcanvas.loadBGColor(-1);
            ((Avg) context).tcanvas.setWipe(2, null, 0L);
        }
    };

    /**
     * Calls made while already closing are ignored, so the close animation starts only once.
     */
    public void back() {
        if (phase != BACKWAIT) {
            phase = BACKWAIT;
            closeViewAnimation();
        }
    }

    /**
     * Slides mainlayout down by its own height over 300 ms. The views stay attached until tick
     * sees BACKEND.
     */
    private void closeViewAnimation() {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setAnimationListener(new TFlowChard.AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.v("animation", "start");
                if (phase == BACKWAIT) {
                    phase = BACKWAIT;
                }
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                Log.v("animation", "end");
                // Setting BACKEND in a posted runnable defers it until after this animation
                // callback has returned.
                new Handler().post(new Runnable() {
                    public void run() {
                        phase = BACKEND;
                        Log.v("animation", "backend");
                    }
                });
            }
        });
        mainlayout.startAnimation(translateAnimation);
    }

    /**
     * Polled by the caller. It returns false only when the overlay is idle and true while it is
     * shown or closing. Once the close animation has finished, it detaches the views and clears
     * pending key input.
     */
    public boolean tick() {
        if (phase == STATUSNONE) {
            return false;
        } else if (phase == BACKEND) {
            layout.removeView(mainlayout);
            Log.v("animation", "backend2");
            ((Avg) context).tKey.clear();
            ((Avg) context).tKey.clearKeyCode();
            mainlayout = null;
            scrollView = null;
            phase = STATUSNONE;
        }
        return true;
    }

    /**
     * Stays true during the close animation until tick completes the removal.
     */
    public boolean getVisible() {
        if (phase != STATUSNONE) return true;
        return false;
    }

    /**
     * Draws the MASKNAME2 image at the top left over the named image, both scaled by
     * magnification, onto a new bitmap the size of the named image. Any part of the overlay
     * outside that size is clipped.
     */
    public Bitmap active_imageCreate(String imgname){
        Bitmap bm1 = ((Avg) context).tstorage.loadImage(imgname);
        Bitmap bm2 = ((Avg) context).tstorage.loadImage(MASKNAME2);
        Bitmap bm1_copy = TCanvas.scalingBitmap(bm1, magnification);
        Bitmap bm2_copy = TCanvas.scalingBitmap(bm2, magnification);
        if (bm1 != null) bm1.recycle();
        if (bm2 != null) bm2.recycle();

        Bitmap copy = Bitmap.createBitmap(bm1_copy.getWidth(), bm1_copy.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(copy);
        c.drawBitmap(bm1_copy,0f,0f,null);
        c.drawBitmap(bm2_copy,0f,0f,null);
        return copy;
    }

    private static int convInt(String hex) {
        if (Integer.parseInt(hex.substring(0, 1), 16) < 8) {
            return Integer.parseInt(hex, 16);
        }
        int result = 0;
        String rest = hex.substring(1, 8);
        if (hex.substring(0, 1).equals("F")) {
            result = Integer.parseInt("7" + rest, 16);
        } else if (hex.substring(0, 1).equals("E")) {
            result = Integer.parseInt("6" + rest, 16);
        } else if (hex.substring(0, 1).equals("D")) {
            result = Integer.parseInt("5" + rest, 16);
        } else if (hex.substring(0, 1).equals("C")) {
            result = Integer.parseInt("4" + rest, 16);
        } else if (hex.substring(0, 1).equals("B")) {
            result = Integer.parseInt("3" + rest, 16);
        } else if (hex.substring(0, 1).equals("A")) {
            result = Integer.parseInt("2" + rest, 16);
        } else if (hex.substring(0, 1).equals("9")) {
            result = Integer.parseInt("1" + rest, 16);
        } else if (hex.substring(0, 1).equals("8")) {
            result = Integer.parseInt("0" + rest, 16);
        } else {
            return 0;
        }
        return (result + 0x80000000);
    }

    /**
     * Supplies empty callbacks so that subclasses override only the ones they need.
     */
    public class AnimationListenerAdapter implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
