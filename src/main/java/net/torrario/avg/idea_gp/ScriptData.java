package net.torrario.avg.idea_gp;

import java.io.Serializable;

/**
 * Script state of one play: the script and the line of the message shown, the message window's
 * mode, frame, face and font, and the BG, CG and BGM in use.
 */
public class ScriptData implements Serializable {
    private String scriptName;
    private int line;
    private int messageMode;
    private int frameType;
    private String faceFileName;
    private int faceX, faceY;
    private int fontSize, fontSizeDefault;
    private String voice;
    private String bg, cg, bgm;

    ScriptData() {
        initialize();
    }

    public void initialize() {
        scriptName = null;
        line = 0;
        messageMode = 0;
        frameType = 0;
        faceFileName = "clear";
        faceX = 0;
        faceY = 0;
        fontSize = fontSizeDefault;
        voice = null;
        bg = null;
        cg = null;
        bgm = null;
    }

    // frame, name plate left, centre and right, with the frame type appended when it is not 0
    public String[] getFrameImage() {
        String t = frameType == 0 ? "" : String.valueOf(frameType);
        return new String[]{"frame" + t, "name_l" + t, "name_c" + t, "name_r" + t};
    }

    public String getScriptName() { return scriptName; }
    public void setScriptName(String s) { scriptName = s; }
    public int getLine() { return line; }
    public void setLine(int l) { line = l; }
    public int getMessageMode() { return messageMode; }
    public void setMessageMode(int m) { messageMode = m; }
    public int getFrameType() { return frameType; }
    public void setFrameType(int t) { frameType = t; }
    public String getFaceFileName() { return faceFileName; }
    public void setFaceFileName(String s) { faceFileName = s; }
    public int getFaceX() { return faceX; }
    public void setFaceX(int x) { faceX = x; }
    public int getFaceY() { return faceY; }
    public void setFaceY(int y) { faceY = y; }
    public int getFontSize() { return fontSize; }
    public void setFontSize(int size) { fontSize = size; }
    public void setFontSizeDefault(int size) { fontSizeDefault = size; }
    public void setVoice(String s) { voice = s; }
    public String getBG() { return bg; }
    public void setBG(String s) { bg = s; }
    public String getCG() { return cg; }
    public void setCG(String s) { cg = s; }
    public String getBgm() { return bgm; }
    public void setBgm(String s) { bgm = s; }
}
