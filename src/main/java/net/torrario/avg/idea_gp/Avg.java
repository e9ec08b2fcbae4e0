/*
 * Runs the whole game from one activity. onCreate reads the settings, loads global data from
 * storage, builds every subsystem with this activity as its context, puts TCanvas on screen and
 * starts the title menu. A Handler then calls tick about every 33 ms. Each tick gives the frame to
 * the flowchart while it claims it, and otherwise to the subsystem chosen by phase. It then
 * renders the message window and asks the canvas to redraw. Other classes move play on through
 * setPhase, setInitScriptTick and returnTitle, and set the skip, auto and hide-window flags kept
 * here; keys arrive through onKeyDown and touches through TCanvas, both stored in tKey.
 */
package net.torrario.avg.idea_gp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * The game's activity: builds the parts and runs one frame every 33 ms. Phases 40, 41, 44, 46,
 * 48, 58 and 59 are set by the title, the flowchart and the message window.
 */
public class Avg extends Activity {
    public static final int PhaseTitle = 1;
    public static final int PhaseScript = 50;
    public static final int PhaseMesOff = 60;

    public GlobalData globaldata;
    public LocalData localdata;
    public Settings settings;
    public Authentication authentication;
    public TAuthentication tAuthentication;
    public TGameMenuBeta tGameMenuBeta;
    public TDownloadFiles2 tDownloadFiles2;
    public THttp tHttp;
    public TMap tMap;
    public TGeneralMap tGeneralMap;
    public TStaffRoll tStaffRoll;
    public TSelect tSelect;
    public TMessage tMessage;
    public TMediaPlayer tmediaplayer;
    public TLog tlog;
    public TSaveLoad tSaveLoad;
    public TScript tScript;
    public TKey tKey;
    public TCanvas tcanvas;
    public TStorage tstorage;
    public TCGMode tcgmode;
    public TBGMMode tbgmmode;
    public TMemoryMode tmemorymode;
    public TConfig tconfig;
    public TScreenStatus tScreenStatus;
    public String memoryScriptFile;
    public String memoryLabelName;
    public boolean nowait;
    public TTitleMenu tTitleMenu;
    public TFlowChard tFlowChard;

    int phase;
    private boolean skip, auto, mesOff, gameMenuEnabled;

    private Handler handler = new Handler();
    /**
     * Reposts itself after each frame until the activity is finishing, so finish() also stops the
     * loop. nowait gives one frame with no delay and is cleared right after posting, so a caller
     * must set it again for every fast frame.
     */
    private Runnable loop = new Runnable() {
        public void run() {
            tick();
            if (!isFinishing()) {
                handler.postDelayed(this, nowait ? 0 : 33);
            }
            nowait = false;
        }
    };

    /**
     * Every subsystem is built with this activity as its Context, which is what makes the cast
     * hold; any other Context throws ClassCastException.
     */
    public static Avg avg(Context c) {
        return (Avg) c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new Settings(this);
        tstorage = new TStorage(this);
        globaldata = tstorage.loadGlobalData();
        localdata = new LocalData();
        authentication = new Authentication();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Settings must be read first, since the screen status takes the canvas size from it;
        // TCanvas then uses this status both to draw and to map touches.
        tScreenStatus = new TScreenStatus(settings.canvasWidth, settings.canvasHeight, dm.widthPixels, dm.heightPixels);
        tKey = new TKey();
        tcanvas = new TCanvas(this);
        setContentView(tcanvas);
        // The activity's content frame, valid only after setContentView, is handed to the
        // flowchart below.
        FrameLayout root = findViewById(android.R.id.content);

        tmediaplayer = new TMediaPlayer(this);
        tlog = new TLog();
        tMap = new TMap();
        tGeneralMap = new TGeneralMap();
        tStaffRoll = new TStaffRoll();
        tSelect = new TSelect();
        tHttp = new THttp();
        tDownloadFiles2 = new TDownloadFiles2(this);
        tAuthentication = new TAuthentication(this);
        tMessage = new TMessage(this, tScreenStatus);
        tScript = new TScript(this);
        tSaveLoad = new TSaveLoad(this);
        tGameMenuBeta = new TGameMenuBeta(this);
        tcgmode = new TCGMode(this);
        tbgmmode = new TBGMMode(this);
        tmemorymode = new TMemoryMode(this);
        tconfig = new TConfig(this);
        tFlowChard = new TFlowChard(this, root, tScreenStatus);
        tTitleMenu = new TTitleMenu(this);

        tTitleMenu.start(TTitleMenu.ModeNormal);
        phase = PhaseTitle;
        // The first frame runs 33 ms after creation, once every part above exists.
        handler.postDelayed(loop, 33);
    }

    // one frame
    private void tick() {
        // When tFlowChard.tick() returns true the phase switch is skipped for this frame, and only
        // BACK is handled, by passing it to the flowchart.
        if (tFlowChard.tick()) {
            if (tKey.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                tKey.clearKeyCode();
                tFlowChard.back();
            }
        } else {
            switch (phase) {
                case PhaseTitle:
                    tTitleMenu.tick(tKey);
                    break;
                // Phases 40, 41 and 48 start the scripts "start", "start1" and "start2" from the
                // top, and 44 starts memoryScriptFile at memoryLabelName. startScript switches to
                // PhaseScript, so each of these phases runs for one frame only.
                case 40:
                    startScript("start", null);
                    break;
                case 41:
                    startScript("start1", null);
                    break;
                case 48:
                    startScript("start2", null);
                    break;
                case 44:
                    startScript(memoryScriptFile, memoryLabelName);
                    break;
                case 46:
                    // the flowchart has put the script where play goes on
                    setInitScriptTick();
                    break;
                case PhaseScript:
                    tScript.tick();
                    break;
                case 58:
                    tMessage.tickMessage(tKey);
                    break;
                case 59:
                    // The hide-window flag is acted on only in phase 59: the window is switched
                    // off and phase 60 waits for a tap.
                    if (mesOff) {
                        tMessage.startMessageWindowOff();
                        phase = PhaseMesOff;
                    } else {
                        tMessage.tickMessageWait(tKey);
                    }
                    break;
                case PhaseMesOff:
                    // a tap brings the message window back
                    if (tKey.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // Both the touch state and the key code are cleared, so the tap that
                        // brings the window back does not also advance the message once phase 59
                        // resumes.
                        tKey.clear();
                        tKey.clearKeyCode();
                        tMessage.tickMessageWindowOff(255);
                        mesOff = false;
                        phase = 59;
                    }
                    break;
            }
        }
        // The message window is rendered on every frame whatever the phase, including frames the
        // flowchart takes.
        if (tMessage.meswin.getVisible()) {
            tMessage.meswin.render();
        }
        // The canvas is invalidated on every frame, so onDraw runs even when nothing changed.
        tcanvas.invalidate();
    }

    /**
     * Loads the named script, jumps to label when it is not null, and enables the game menu so
     * BACK or MENU opens it from now on; with a null label play starts at the script's top.
     */
    private void startScript(String name, String label) {
        tScript.nextScript(name);
        if (label != null) {
            tScript.gotoLabelorFile(label);
        }
        setGameMenuEnabled(true);
        setInitScriptTick();
    }

    // back to the title at the end of a script
    public void returnTitle(int mode) {
        // The skip and auto flags and the canvas icon are all reset, so a new game never starts in
        // skip or auto.
        cleanScript();
        setSkipFlag(false);
        setAutoFlag(false);
        tcanvas.setIconMode(0);
        tTitleMenu.start(mode);
        phase = PhaseTitle;
    }

    public void setPhase(int p) {
        phase = p;
    }

    public void setInitScriptTick() {
        phase = PhaseScript;
    }

    // a new game: local data initialised, message window hidden and cleared, BG and CG dropped
    public void cleanScript() {
        // Only the per-play data is reset; the flags in globaldata, which unlock CG and BGM
        // entries, stay.
        localdata.script.initialize();
        localdata.flags.initialize();
        tMessage.meswin.setVisible(false);
        tMessage.meswin.clearString();
        tMessage.meswin.setMode(TMessage.Message.ModeWindow);
        tcanvas.destroyBGImage();
        tcanvas.destroyCGImage();
    }

    public void avgFinish() {
        // Sound is stopped and global data saved before finish(), so settings and unlocks persist;
        // the loop then stops posting because isFinishing() is true.
        tmediaplayer.stopall(true);
        tstorage.saveGlobalData();
        finish();
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkipFlag(boolean b) {
        skip = b;
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAutoFlag(boolean b) {
        auto = b;
    }

    public void setMesOffFlag(boolean b) {
        mesOff = b;
    }

    public void setGameMenuEnabled(boolean b) {
        gameMenuEnabled = b;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once a script has started, BACK or MENU opens the game menu and never reaches tick.
        // While the flowchart is visible, BACK falls through to tKey instead, for tick's flowchart
        // branch.
        if (gameMenuEnabled && !tFlowChard.getVisible()
                && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
            tGameMenuBeta.show();
            return true;
        }
        // BACK and DPAD_CENTER are consumed and queued for tick, so BACK on the title does not
        // close the activity; every other key goes to the system.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            tKey.setKeyCode(keyCode);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
