/*
 * Interprets a script held as an array of lines, keeping the read position in pos. Each tick reads
 * forward, running @ commands and passing over labels, until it reaches a non-empty message line;
 * it hands that line to the message window and stops there. Running past the last line returns to
 * the title. The script name and message line are recorded in localdata.script, and so are the
 * values set by the BG, CG, BGM and voice commands, so a save slot holds everything needed to
 * resume.
 */
package net.torrario.avg.idea_gp;

import android.content.Context;

/**
 * Runs a scenario script: "*name" is a label, a line starting "@" a command, any other line a
 * message, which ends the tick.
 */
public class TScript {
    private Context context;
    /**
     * The array is empty until a script loads, so a tick with no script goes straight back to the
     * title.
     */
    private String[] lines = new String[0];
    // the next line to read
    int pos;

    TScript(Context c) {
        context = c;
    }

    // loads a script and reads it from its top
    public void nextScript(String name) {
        load(name, Avg.avg(context).tstorage.loadScript(name));
    }

    private void load(String name, String[] l) {
        // A missing script becomes an empty array, so the next tick returns to the title.
        lines = l != null ? l : new String[0];
        pos = 0;
        Avg.avg(context).localdata.script.setScriptName(name);
    }

    // goes to the label in this script, else to the script of that name, else stays
    public void gotoLabelorFile(String label) {
        for (int i = 0; i < lines.length; i++) {
            // Lines are trimmed, so "  *intro" matches label "intro". The first match wins, and
            // reading resumes on the line after it.
            if (lines[i].trim().equals("*" + label)) {
                pos = i + 1;
                return;
            }
        }
        // When no label matches, the argument is tried as a script name. If that loads nothing,
        // pos is left where it was.
        String[] l = Avg.avg(context).tstorage.loadScript(label);
        if (l != null) {
            load(label, l);
        }
    }

    public void tick() {
        Avg avg = Avg.avg(context);
        // The mode is fixed for the whole tick by whether a replay script was chosen. It decides
        // both where reading stops and which mode the title is returned in.
        int mode = avg.memoryScriptFile != null ? TTitleMenu.ModeMemoryMode : TTitleMenu.ModeNormal;
        while (pos < lines.length) {
            // The index from before the increment is what gets saved, so after a load pos points
            // at this message again and it is shown anew.
            int line = pos;
            String s = lines[pos++].trim();
            if (s.startsWith("*")) {
                // a memory replay ends at the next label
                if (mode == TTitleMenu.ModeMemoryMode) {
                    break;
                }
            } else if (s.startsWith("@")) {
                // "@bgm stop" splits into ["bgm", "stop"]: a[0] is the command and a[1] its first
                // argument.
                command(avg, s.substring(1).split("\\s+"));
            } else if (s.length() > 0) {
                avg.localdata.script.setLine(line);
                avg.tMessage.meswin.setString(s);
                avg.tMessage.meswin.setKeyWait(true);
                avg.tMessage.startMessage(true);
                return;
            }
        }
        avg.returnTitle(mode);
    }

    private void command(Avg avg, String[] a) {
        ScriptData sd = avg.localdata.script;
        TMessage.Message meswin = avg.tMessage.meswin;
        // A missing argument becomes null, which cg and bgm handle the same way as "clear" and
        // "stop".
        String arg = a.length > 1 ? a[1] : null;
        if (a[0].equals("bg")) {
            sd.setBG(arg);
            avg.tcanvas.loadBGImage(arg);
        } else if (a[0].equals("cg")) {
            sd.setCG("clear".equals(arg) ? null : arg);
            avg.tcanvas.loadCGImage(sd.getCG());
        } else if (a[0].equals("bgm")) {
            sd.setBgm("stop".equals(arg) ? null : arg);
            avg.tmediaplayer.play(0, sd.getBgm(), true, 0);
        } else if (a[0].equals("se")) {
            avg.tmediaplayer.play(1, arg, false, 1);
        } else if (a[0].equals("voice")) {
            sd.setVoice(arg);
            avg.tmediaplayer.play(2, arg, false, 2);
        } else if (a[0].equals("face")) {
            meswin.setFaceWindow(arg);
        } else if (a[0].equals("window")) {
            meswin.setMode(TMessage.Message.ModeWindow);
        } else if (a[0].equals("novel")) {
            meswin.setMode(TMessage.Message.ModeNovel);
        } else if (a[0].equals("frame")) {
            sd.setFrameType(TF.strToInt(arg));
            meswin.setMode(meswin.getMode());
        } else if (a[0].equals("fontsize")) {
            sd.setFontSize(TF.strToInt(arg));
        } else if (a[0].equals("gflag")) {
            // "@gflag 3 1" sets global flag 3 to 1 and writes the global data at once. It needs
            // two arguments, because a[2] is read without a check.
            avg.globaldata.flags.setGlobalFlag(TF.strToInt(arg), TF.strToInt(a[2]));
            avg.tstorage.saveGlobalData();
        }
    }
}
