package net.torrario.avg.idea_gp;

import java.io.Serializable;

/**
 * Settings kept across plays. Message speed 0..2 (2 shows a message at once), auto speed 0..2,
 * downloaded files 0 none, 1 trial set, 2 full set.
 */
public class Environment implements Serializable {
    private int messageSpeed = 1;
    private int autoSpeed = 1;
    private boolean voiceCut;
    private int downloadedFiles;
    private boolean titleHelp;

    public int getMessageSpeed() {
        return messageSpeed;
    }

    public void setMessageSpeed(int speed) {
        messageSpeed = speed;
    }

    public int getAutoSpeed() {
        return autoSpeed;
    }

    public void setAutoSpeed(int speed) {
        autoSpeed = speed;
    }

    public boolean getVoiceCut() {
        return voiceCut;
    }

    public void setVoiceCut(boolean cut) {
        voiceCut = cut;
    }

    public int getDownloadedFiles() {
        return downloadedFiles;
    }

    public void setDownloadedFiles(int files) {
        downloadedFiles = files;
    }

    // whether the title help was seen
    public boolean getTitleHelp() {
        return titleHelp;
    }

    public void setTitleHelp(boolean seen) {
        titleHelp = seen;
    }
}
