package net.torrario.avg.idea_gp;

/**
 * One character of a message: excharacter names the image drawn instead of the glyph, or "".
 */
public class TCharacter {
    public char character;
    public int color;
    public int pitch;
    public int wait;
    public String excharacter = "";
    public boolean isName;
}
