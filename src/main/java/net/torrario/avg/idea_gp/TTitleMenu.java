/*
 * Runs the game's title screen. It loads button images, positions, music names and enable flags
 * from XML resources, advances a phase-driven state machine once per tick call, and draws the
 * background and permitted buttons in render. start or restart call initialize, which reloads the
 * background, resets script, flags and log, and sets phase to PInitialize. Later ticks run a
 * download check, optional help, music playback and then the menu loop. keyAction turns touch
 * statuses into a focused button index, and checkButton limits buttons to the current page (0, 1
 * or 2). Sub-screens keep control of tick until their own tick returns false.
 */
package net.torrario.avg.idea_gp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One instance keeps phase, mode, page and the button array between visits, so start and restart
 * reuse it instead of building a new menu.
 */
public class TTitleMenu {

    /**
     * Each Menu constant is both an index into items and a slot in the global title menu flag
     * table; MenuBufferCount (13) sizes items and bounds getFlagName.
     */
    public final static int MenuStart = 0;
    public final static int MenuContinue = 1;
    public final static int MenuCGMode = 2;
    public final static int MenuBGMMode = 3;
    public final static int MenuMemoryMode = 4;
    public final static int MenuConfig = 5;
    public final static int MenuSite = 6;
    public final static int MenuEnd = 7;
    public final static int MenuExtra = 8;
    public final static int MenuReturn = 9;
    public final static int MenuStart1 = 10;
    public final static int MenuStart2 = 11;
    public final static int MenuExtra2 = 12;
    public final static int MenuBufferCount = 13;

    /**
     * Mode is set by start. ModeMemoryMode makes the next PTick open memory mode straight away,
     * and PTick resets ModeStart1 to ModeNormal.
     */
    public final static int ModeNormal = 0;
    public final static int ModeMemoryMode = 1;
    public final static int ModeStart1 = 2;

    /**
     * These are the cases of tick's switch. tick also sets phase to -1 while the abort dialog is
     * open; no case matches -1, so tick does nothing until a dialog listener sets PEnd.
     */
    private final static int PNone = 0;
    private final static int PInitialize = 1;
    private final static int PCheckDownLoad = 2;
    private final static int PCheckDownLoadWait = 3;
    private final static int PLoadBGM = 4;
    private final static int PTick = 5;
    private final static int PTick2 = 6;
    private final static int PTickCGMode = 7;
    private final static int PTickBGMMode = 8;
    private final static int PTickMemoryMode = 9;
    private final static int PEnd = 10;

    private final static int PTitleHelpMode = 100;

    /**
     * The names array follows the Menu constant order, so 4 gives "MemoryMode" and 12 gives
     * "Extra2"; any num of 13 or more returns null.
     */
    public String getFlagName(int num) {
        String[] names = {"Start", "Continue", "CGMode", "BGMMode", "MemoryMode", "Config", "Site", "End", "Extra", "Return", "Start1", "Start2", "Extra2"};
        if (num < MenuBufferCount) {
            return names[num];
        } else
            return null;
    }

    // 現在のフェイズ
    private int phase;

    // 表示フラグ
    private TVIEW tview;

    /**
     * Becomes true after the first PInitialize pass, so later initialize calls skip the
     * download-file scan and go straight to help and music.
     */
    private boolean checkDownLoad = false;

    // 背景
    private Bitmap bg = null;

    /**
     * Drawn by render only while the purchase state is not bought.
     */
    private Bitmap trial = null;

    // BGM
    private String bgm = null;
    /**
     * initialize copies bgm2 into bgm when the title BGM flag equals 1; bgm keeps that value until
     * a later setTitlemenu parse reads a bgm tag again.
     */
    private String bgm2 = null;

    /**
     * se is a base name from XML, and initialize builds se2 as se + flag + ".snd". For example, se
     * "open" with flag 2 gives "open2.snd"; a null se yields "null2.snd" by Java string
     * concatenation.
     */
    private String se = null;
    private String se2 = null;

    // タイトルメニュー
    private TMenu[] items;
    private int selected;

    // モード
    private int mode;

    // 表示中のページ
    private int page;


    // コンストラクタ
    TTitleMenu(Context c) {
        // context must be assigned before setTitlemenu, because setTMenu casts it to Avg to load
        // images and set flags.
        this.context = c;
        phase = PNone;
        tview = new TVIEW();
        // A slot stays null when its tag is absent from the XML, and every loop over items skips
        // null slots.
        items = new TMenu[MenuBufferCount];
        // The base menu XML fills items, bgm, bgm2, se and the title menu flags; initialize may
        // later overlay an alternate XML.
        setTitlemenu(context.getResources().getXml(R.xml.xml_titlemenu));
    }

    // 画像登録
    private void setTMenu(int num, String s) {
        // The tag text is "image,x,y,enabled". For example, "btn,100,200,true" loads image btn at
        // (100,200) and enables the slot, and any text other than exactly "true" disables it.
        // Fewer than four fields or a non-numeric coordinate throws a runtime exception, which
        // setTitlemenu does not catch.
        String[] fields = s.split(",");
        items[num] = new TMenu(((Avg) context).tstorage.loadImage(fields[0]),
                Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));
        ((Avg) context).globaldata.flags.setTitleMenuFlag(num, fields[3].equals("true"));
    }

    // focus
    private boolean isFocus() {
        // Stops at the first non-null item that reports focus; tick uses this to decide whether to
        // clear focus while the game menu is busy.
        boolean focus = false;
        for (int i = 0; i < items.length; i++) {
            if ((items[i] != null) && (items[i].getFocused())) {
                focus = true;
                break;
            }
        }
        return focus;
    }

    // focus解除
    private void resetFocus() {
        // setFocused already requests a wipe for each item it changes; this adds one more wipe
        // after the loop, only if at least one item lost focus.
        boolean action = false;
        for (int i = 0; i < items.length; i++) {
            if ((items[i] != null) && (items[i].getFocused())) {
                items[i].setFocused(false);
                action = true;
            }
        }
        if (action)
            ((Avg) context).tcanvas.setWipe(1, null, 0);
    }

    // 次の画面へ
    public void start(int m) {
        // When mode already holds ModeStart1, m is ignored and cursor, page and selection keep
        // their values.
        if (this.mode == ModeStart1) {
            this.mode = ModeStart1;
        } else {
            // Outside ModeStart1, the view cursor, menu page and selection return to their first
            // values, so the menu reopens on page 0.
            tview.cursor = 0;
            tview.page = 0;
            selected = -1;
            page = 0;
            this.mode = m;
        }
        initialize();
    }

    /**
     * Unlike start, restart leaves mode, page and selection as they are and only reruns
     * initialize.
     */
    public void restart() {
        initialize();
    }

    /**
     * A title background flag of 1 reparses with xml_titlemenu2 and a flag of 2 with
     * xml_titlemenu3; other values keep the earlier parse. setTitlemenu only overwrites slots
     * whose tags appear, so slots from a previous parse survive when the alternate file omits
     * them.
     */
    public void initialize() {
        int TitlebgNo = ((Avg) context).globaldata.flags.getGlobalFlag(((Avg) context).settings.TitleBgFlagNum);
        if (TitlebgNo == 1) {
            setTitlemenu(context.getResources().getXml(R.xml.xml_titlemenu2));
        }
        if (TitlebgNo == 2) {
            setTitlemenu(context.getResources().getXml(R.xml.xml_titlemenu3));
        }

        // 背景の準備
        if (((Avg) context).settings.TitleBgFlagNumUse) {
            int i = ((Avg) context).globaldata.flags.getGlobalFlag(((Avg) context).settings.TitleBgFlagNum);
            // The image name is "title" plus the flag value; for example, flag 2 loads "title2".
            bg = ((Avg) context).tstorage.loadImage("title" + i);
        } else {
            bg = ((Avg) context).tstorage.loadImage("title");
        }
        trial = ((Avg) context).tstorage.loadImage("trial");

        if (((Avg) context).settings.TitleBgmFlagNumUse) {
            int i = ((Avg) context).globaldata.flags.getGlobalFlag(((Avg) context).settings.TitleBgmFlagNum);
            if (i == 1) {
                bgm = bgm2;
            }
        }

        if (((Avg) context).settings.TitleSeFlagNumUse) {
            int i = ((Avg) context).globaldata.flags.getGlobalFlag(((Avg) context).settings.TitleSeFlagNum);
            se2 = se + i + ".snd";
        }

        // Overrides whatever the XML set for MenuSite, so the Site button is enabled exactly when
        // the purchase state is not bought.
        Avg.avg(context).globaldata.flags.setTitleMenuFlag(MenuSite,
                !Avg.avg(context).authentication.bought);

        ((Avg) context).tmediaplayer.stopall(true);
        ((Avg) context).tstorage.saveGlobalData();
        tview.visible = true;
        ((Avg) context).setGameMenuEnabled(false);

        ((Avg) context).memoryScriptFile = null;
        ((Avg) context).memoryLabelName = null;

        // いろいろ初期化
        ((Avg) context).localdata.script.initialize();
        ((Avg) context).localdata.flags.initialize();

        // Logの削除
        ((Avg) context).tlog.clear();
        // 次のフェイズへ
        phase = PInitialize;
    }

    /**
     * Only hides drawing; phase is unchanged, so tick keeps running its current step.
     */
    public void hide() {
        if (tview != null)
            tview.visible = false;
    }

    // 内部処理
    public void tick(TKey key) {

        // While the save/load screen is visible, tick returns here, which also skips the BACK-key
        // consumption at the end.
        if (((Avg) context).tSaveLoad.getVisible()) {
            return;
        }

        // Unfocuses title buttons whenever the game menu is busy, so no title button stays
        // highlighted under it.
        if (Avg.avg(context).tGameMenuBeta != null
                && Avg.avg(context).tGameMenuBeta.isBusy() && isFocus()) {
            resetFocus();
        }

        // Each call runs one phase step, so a phase set here, such as PLoadBGM to PTick, takes
        // effect on the next tick.
        switch (phase) {
            case PNone:
                break;
            case PInitialize:
                // 前の画面を消す
                ((Avg) context).tcanvas.setWipe(2, null, 0);
                // After the first pass the scan is skipped, and the flow goes to help (when
                // available) or to music.
                if (this.checkDownLoad) {
                    phase = PLoadBGM;
                    initTitleHelp();
                } else {
                    // phase is set to PLoadBGM before the scan, so it stays PLoadBGM when no
                    // download starts, and the check below uses that to decide whether to start
                    // help.
                    phase = PLoadBGM;
                    boolean bought = ((Avg) context).authentication.bought;
                    // Reads "file" tags when bought and "trial" tags otherwise; the first listed
                    // file missing from storage sets the downloaded-files counter to 0 and ends
                    // the scan. Parse exceptions are swallowed and leave the counter unchanged.
                    XmlResourceParser xml = context.getResources().getXml(R.xml.xml_downloadfiles2);

                    try {
                        int event = xml.getEventType();
                        boolean need;
                        while (event != XmlPullParser.END_DOCUMENT) {
                            if (event == XmlPullParser.START_TAG
                                    && xml.getName().equals(bought ? "file" : "trial")) {
                                need = !((Avg) context).tstorage.checkFile(xml
                                        .nextText());
                                if (need) {
                                    ((Avg) context).globaldata.environment
                                            .setDownloadedFiles(0);
                                    break;
                                }
                            }
                            event = xml.next();
                        }
                    } catch (IOException e) {
                    } catch (XmlPullParserException e) {

                    }
                    // Bought installs need a counter of exactly 2, while trial installs only need
                    // a nonzero counter. For example, a counter of 1 starts a full download when
                    // bought but none in trial mode.
                    int downloadedFiles = ((Avg) context).globaldata.environment.getDownloadedFiles();
                    if (bought) {
                        if (downloadedFiles != 2) {
                            ((Avg) context).tDownloadFiles2.start(true);
                            phase = PCheckDownLoad;
                        }
                    } else {
                        if (downloadedFiles == 0) {
                            ((Avg) context).tDownloadFiles2.start(false);
                            phase = PCheckDownLoad;
                        }
                    }

                    // Help starts here only when no download began; otherwise PCheckDownLoad
                    // starts it after a successful download.
                    if (phase == PLoadBGM) {
                        initTitleHelp();
                    }
                    // Set even when a download was started, so a later initialize never rescans.
                    this.checkDownLoad = true;
                }
                break;
            // Waits while the downloader is busy. A result of 1 shows an abort dialog whose button
            // and cancel both set PEnd, and the next tick finishes the app; any other result
            // continues to music and help.
            case PCheckDownLoad:
                if (!((Avg) context).tDownloadFiles2.isBusy()) {

                    if (((Avg) context).tDownloadFiles2.getResult() == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                context);
                        builder.setMessage("処理を中断しました\nゲームを終了します");
                        builder.setPositiveButton("確認",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        phase = PEnd;
                                    }
                                });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                phase = PEnd;
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                        // No case matches -1, so tick only consumes BACK until a dialog listener
                        // sets PEnd.
                        phase = -1;
                    } else {
                        phase = PLoadBGM;
                        initTitleHelp();
                    }
                }
                break;

            case PCheckDownLoadWait:
                break;

            // Starts bgm on player 0 and, when the title SE flag is in use, se2 on player 1. Help,
            // BGM mode and memory mode return here, so the title music restarts after them.
            case PLoadBGM:
                ((Avg) context).tmediaplayer.play(0, bgm,
                        true, 0);
                if (((Avg) context).settings.TitleSeFlagNumUse) {
                    ((Avg) context).tmediaplayer.play(1,
                            se2, false, 1);
                }
                phase = PTick;
                break;
            // Help keeps control until its tick returns false, and then the music starts.
            case PTitleHelpMode:
                if (!tthelp.tick(key)) {
                    phase = PLoadBGM;
                }
                break;
            // ModeMemoryMode opens memory mode once and then resets to ModeNormal, so a later
            // return to PTick shows the normal menu.
            case PTick:
                // タイトルメニューのTick処理
                if (mode == ModeMemoryMode) {
                    mode = ModeNormal;
                    ((Avg) context).tmemorymode.show();
                    phase = PTickMemoryMode;
                    break;
                }

                if (mode == ModeStart1) {
                    mode = ModeNormal;
                }
                // 戻るキーが押された場合
                if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (page > 0) {
                        page = 0;
                        ((Avg) context).tcanvas.setWipe(1, null, 0);
                    } else {
                        ((Avg) context).avgFinish();
                    }
                } else {
                    // keyAction returns -1 when nothing was selected, and -1 matches no case.
                    switch (keyAction(key)) {
                        // Start, Start1 and Start2 each stop player 0, drop bg, hide the view and
                        // hand off to Avg phases 40, 41 and 48 respectively; only Start also loads
                        // a black background color.
                        case MenuStart:
                            ((Avg) context).tmediaplayer.stop(0, true);
                            bg = null;
                            tview.visible = false;
                            ((Avg) context).cleanScript();
                            ((Avg) context).tcanvas.loadBGColor(0xff000000);
                            ((Avg) context).tcanvas.setWipe(2, null, 0);
                            ((Avg) context).setPhase(40);
                            break;
                        // The load screen takes over through the early return at the top of tick
                        // while it is visible.
                        case MenuContinue:
                            ((Avg) context).tSaveLoad.showLoad(6);
                            break;
                        case MenuCGMode:
                            ((Avg) context).tcgmode.show();
                            phase = PTickCGMode;
                            break;
                        case MenuBGMMode:
                            ((Avg) context).tbgmmode.show();
                            phase = PTickBGMMode;
                            break;
                        case MenuMemoryMode:
                            ((Avg) context).tmemorymode.show();
                            phase = PTickMemoryMode;
                            break;
                        case MenuConfig:
                            ((Avg) context).tconfig.show();
                            break;

                        case MenuSite:
                            showPurchaseDialog();
                            break;

                        case MenuStart1:
                            ((Avg) context).tmediaplayer.stop(0, true);
                            bg = null;
                            tview.visible = false;
                            ((Avg) context).tcanvas.setWipe(2, null, 0);
                            ((Avg) context).cleanScript();
                            ((Avg) context).setPhase(41);
                            break;

                        case MenuStart2:
                            ((Avg) context).tmediaplayer.stop(0, true);
                            bg = null;
                            tview.visible = false;
                            ((Avg) context).tcanvas.setWipe(2, null, 0);
                            ((Avg) context).cleanScript();
                            ((Avg) context).setPhase(48);
                            break;
                        case MenuEnd:
                            ((Avg) context).avgFinish();
                            break;

                        // Extra, Return and Extra2 only change page; checkButton then filters
                        // which buttons render and respond.
                        case MenuExtra:
                            page = 1;
                            break;

                        case MenuReturn:
                            page = 0;
                            break;
                        case MenuExtra2:
                            page = 2;
                            break;
                    }
                }
                break;
            // CG mode returns directly to PTick, so unlike BGM and memory mode it does not restart
            // the title music.
            case PTickCGMode:
                if (!((Avg) context).tcgmode.tick(key)) {
                    phase = PTick;
                }
                break;
            case PTickBGMMode:
                if (!((Avg) context).tbgmmode.tick(key)) {
                    phase = PLoadBGM;
                }
                break;

            // When memory mode ends with memoryScriptFile set, control goes to Avg phase 44 and
            // the title hides; otherwise the title music restarts.
            case PTickMemoryMode:
                if (!((Avg) context).tmemorymode.tick(key)) {
                    if (((Avg) context).memoryScriptFile != null) {
                        ((Avg) context).setPhase(44);
                        bg = null;
                        tview.visible = false;
                    } else {
                        phase = PLoadBGM;
                    }
                }
                break;
            case PTick2:
                break;
            case PEnd:
                ((Avg) context).avgFinish();
                break;
        }
        // Consumes BACK for every phase that tick reached, so the same press is not handled again.
        if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            key.setKeyCode(0);
        }
    }

    /**
     * True only for the four sub-screen phases; download, music and menu phases report false.
     */
    public boolean isBusy() {
        return phase == PTickCGMode || phase == PTickBGMMode
                || phase == PTickMemoryMode || phase == PTitleHelpMode;
    }

    // キーのアクション
    private int keyAction(TKey key) {
        // Only buttons that exist, are enabled by their title menu flag and pass checkButton are
        // considered. A menu index is returned only for status 4, 5 or 6, and only for a button
        // that was focused; every other status returns -1.
        int status = key.getStatus();
        int i, r;
        // タッチを始めた場合の処理
        if (status == 1) {
            // Focuses the first considered button that contains the down point; the break keeps
            // any later overlapping button from also gaining focus.
            TPoint down = key.getDownPoint();
            for (i = 0; i < items.length; i++) {
                if ((items[i] != null)
                        && (((Avg) context).globaldata.flags.getTitleMenuFlag(i))
                        && (checkButton(i))) {
                    // カーソルを表示
                    if (down != null) {
                        if (items[i].checkPos(down.x, down.y)) {
                            items[i].setFocused(true);
                            break;
                        }
                    }
                }
            }
            return -1;
        } else if (status == 4 || status == 5
                || status == 6) {
            // r is overwritten in the loop, so the highest focused index wins. Every considered
            // button is unfocused, and the key is cleared so the release is handled once.
            r = -1;
            for (i = 0; i < items.length; i++) {
                if ((items[i] != null)
                        && (((Avg) context).globaldata.flags.getTitleMenuFlag(i))
                        && (checkButton(i))) {
                    if (items[i].getFocused()) {
                        r = i;
                    }
                    items[i].setFocused(false);
                }
            }
            key.clear();
            key.clearKeyCode();
            return r;
        } else if (status == 8 || status == 9) {
            // A button stays focused only while both the down point and the current point lie
            // inside it, so dragging off unfocuses it and dragging back refocuses it.
            TPoint down = key.getDownPoint();
            TPoint p = key.getCurrentPoint();
            for (i = 0; i < items.length; i++) {
                if ((items[i] != null)
                        && (((Avg) context).globaldata.flags.getTitleMenuFlag(i))
                        && (checkButton(i))) {
                    if (down != null && p != null) {
                        // カーソルを表示
                        if (items[i].checkPos(down.x, down.y)
                                && items[i].checkPos(p.x, p.y)) {
                            items[i].setFocused(true);
                        } else {
                            items[i].setFocused(false);
                        }
                    } else {
                        items[i].setFocused(false);
                    }
                }
            }
        } else if (status == 7) {
            // A down point on a considered button clears the key, all considered buttons are
            // unfocused, and -1 is returned, so no selection happens.
            TPoint down = key.getDownPoint();
            for (i = 0; i < items.length; i++) {
                if ((items[i] != null)
                        && (((Avg) context).globaldata.flags.getTitleMenuFlag(i))
                        && (checkButton(i))) {
                    if (down != null) {
                        if (items[i].checkPos(down.x, down.y)) {
                            key.clear();
                            key.clearKeyCode();
                        }
                    }
                    items[i].setFocused(false);
                }

            }
        }
        return -1;
    }

    /**
     * Page 0 allows Continue, Config, Site, End, Extra and Extra2; page 1 allows CGMode, BGMMode,
     * MemoryMode and Return; page 2 allows Start, Start1, Start2 and Return. Any other page value
     * allows every button.
     */
    private boolean checkButton(int menu) {
        if (page == 0) {
            if (menu == MenuCGMode || menu == MenuBGMMode
                    || menu == MenuMemoryMode || menu == MenuReturn
                    || menu == MenuStart1 || menu == MenuStart2
                    || menu == MenuStart) {
                return false;
            }
        } else if (page == 1) {
            if (menu == MenuExtra2 || menu == MenuContinue || menu == MenuConfig
                    || menu == MenuSite || menu == MenuEnd
                    || menu == MenuExtra || menu == MenuStart || menu == MenuStart1
                    || menu == MenuStart2) {
                return false;
            }
        } else if (page == 2) {
            if (menu == MenuCGMode || menu == MenuBGMMode
                    || menu == MenuMemoryMode || menu == MenuExtra2
                    || menu == MenuContinue || menu == MenuConfig
                    || menu == MenuSite || menu == MenuEnd
                    || menu == MenuExtra) {
                return false;
            }
        }
        return true;
    }

    // 画面更新
    public void render(Canvas canvas) {
        // Draws nothing while hidden. A null bg gives a black fill, and buttons are drawn in index
        // order, so a higher index paints over a lower one.
        if (tview.visible) {
            // 背景
            if (bg != null) {
                TF.DrawBitmap(canvas, bg, 0, 0);
            } else {
                canvas.drawRGB(0, 0, 0);
            }

            if (trial != null) {
                if (!((Avg) context).authentication.bought) {
                    TF.DrawBitmap(canvas, trial, ((Avg) context).settings.trialLogoX,
                            ((Avg) context).settings.trialLogoY);
                }
            }

            // タイトルメニュー
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    if (((Avg) context).globaldata.flags.getTitleMenuFlag(i)) {
                        if (checkButton(i)) {
                            items[i].render(canvas);
                        }
                    }
                }
            }
        }
    }

    public void showPurchaseDialog() {
        Avg.avg(context).tAuthentication.showPurchaseDialog();
    }

    /**
     * Resyncs the Site flag with the purchase state and requests a redraw so the button appears or
     * disappears.
     */
    public void siteButtonhide() {
        Avg.avg(context).globaldata.flags.setTitleMenuFlag(MenuSite,
                !Avg.avg(context).authentication.bought);
        Avg.avg(context).tcanvas.setWipe(1, null, 0);
    }

    public int getMode() {
        return mode;
    }

    /**
     * The help object is created once and reused. When checkAvailable is false, phase keeps the
     * caller's value (PLoadBGM in every caller).
     */
    private void initTitleHelp() {
        if (tthelp == null) {
            tthelp = new TTitleHelp(context);
        }
        if (tthelp.checkAvailable()) {
            phase = PTitleHelpMode;
            tthelp.createFrame();
        }
    }

    /**
     * Unknown tags are ignored, and a repeated tag overwrites the earlier value. IO and parser
     * exceptions end parsing but keep what was read, and the parser is then closed; runtime
     * exceptions from setTMenu leave this method before close.
     */
    private void setTitlemenu(XmlResourceParser parser) {
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("start")) {
                        setTMenu(MenuStart, parser.nextText());
                    } else if (parser.getName().equals("continue")) {
                        setTMenu(MenuContinue, parser.nextText());
                    } else if (parser.getName().equals("cgmode")) {
                        setTMenu(MenuCGMode, parser.nextText());
                    } else if (parser.getName().equals("bgmmode")) {
                        setTMenu(MenuBGMMode, parser.nextText());
                    } else if (parser.getName().equals("memorymode")) {
                        setTMenu(MenuMemoryMode, parser.nextText());
                    } else if (parser.getName().equals("config")) {
                        setTMenu(MenuConfig, parser.nextText());
                    } else if (parser.getName().equals("site")) {
                        setTMenu(MenuSite, parser.nextText());
                    } else if (parser.getName().equals("end")) {
                        setTMenu(MenuEnd, parser.nextText());
                    } else if (parser.getName().equals("extra")) {
                        setTMenu(MenuExtra, parser.nextText());
                    } else if (parser.getName().equals("return")) {
                        setTMenu(MenuReturn, parser.nextText());
                    } else if (parser.getName().equals("start1")) {
                        setTMenu(MenuStart1, parser.nextText());
                    } else if (parser.getName().equals("start2")) {
                        setTMenu(MenuStart2, parser.nextText());
                    } else if (parser.getName().equals("extra2")) {
                        setTMenu(MenuExtra2, parser.nextText());
                    } else if (parser.getName().equals("bgm")) {
                        bgm = parser.nextText();
                    } else if (parser.getName().equals("bgm2")) {
                        bgm2 = parser.nextText();
                    } else if (parser.getName().equals("se")) {
                        se = parser.nextText();
                    }
                }
                event = parser.next();
            }
        } catch (IOException e) {
        } catch (XmlPullParserException e) {
        }
        parser.close();
    }

    /**
     * Stays null until initTitleHelp first runs.
     */
    private TTitleHelp tthelp;

    /**
     * In this class only visible is read; start resets cursor and page.
     */
    class TVIEW {
        int cursor;
        int page;
        boolean visible;
    }

    /**
     * Each image holds two equal halves side by side, the left for normal and the right for
     * focused, which render and checkPos both rely on.
     */
    class TMenu {
        private Bitmap image;
        private int x, y;
        private boolean visible;
        private boolean focus;

        TMenu(Bitmap bitmap, int x, int y) {
            image = bitmap;
            this.x = x;
            this.y = y;
            visible = true;
            focus = false;
        }

        public void render(Canvas canvas) {
            if (image != null && visible) {
                // For example, a 200x50 image gives w=100, so unfocused draws source
                // (0,0)-(100,50), focused draws source (100,0)-(200,50), and both are drawn at
                // (x,y)-(x+100,y+50); integer division drops the last column of odd widths.
                int w = image.getWidth() / 2;
                int h = image.getHeight();
                int sx1 = 0;
                int sx2 = w;
                if (focus) {
                    sx1 = sx2;
                    sx2 += w;
                }
                canvas.drawBitmap(image, new Rect(sx1, 0, sx2, h), new Rect(x,
                        y, x + w, y + h), null);
            }
        }

        public void setPos(int dx, int dy) {
            x = dx;
            y = dy;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        /**
         * Hit ranges are half-open, x <= dx < x+w, matching the drawn half-width. getVisible
         * guards against a null image before getWidth runs.
         */
        public boolean checkPos(int dx, int dy) {
            if (getVisible()) {
                if (x <= dx && dx < x + image.getWidth() / 2) {
                    if (y <= dy && dy < y + image.getHeight()) {
                        return true;
                    }
                }
            }
            return false;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean getVisible() {
            return visible && (image != null);
        }

        /**
         * A wipe is requested only on a real change, so repeated calls during a drag do not keep
         * redrawing.
         */
        public void setFocused(boolean m) {
            if (focus != m)
                ((Avg) context).tcanvas.setWipe(1, null, 0);
            focus = m;
        }

        /**
         * Reports false when there is no image, even if focus was set.
         */
        public boolean getFocused() {
            return focus && (image != null);
        }
    }

    // Context
    private Context context;

}
