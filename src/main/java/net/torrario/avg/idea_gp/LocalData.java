package net.torrario.avg.idea_gp;

import java.io.Serializable;

/**
 * Data of one play: what a save slot holds.
 */
public class LocalData implements Serializable {
    public ScriptData script = new ScriptData();
    public Flags flags = new Flags();
}
