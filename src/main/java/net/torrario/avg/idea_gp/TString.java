package net.torrario.avg.idea_gp;

import android.graphics.Color;

/**
 * A message read one character at a time. A leading 【name】 is the speaker's name; "\n" is a
 * new line and #RRGGBB sets the colour of what follows.
 */
public class TString {
    private static final String WaitCharacters = "、。！？";
    private static final String ExCharacters = "×―…○外～";

    private String string;
    private String name = "";
    // where the text after the name starts
    private int start;
    private int index;
    private int color;
    private int pitch;

    public TString(String s, int fontSize, int pitch) {
        this(s, Color.WHITE, fontSize, pitch);
    }

    public TString(String s, int color, int fontSize, int pitch) {
        string = s.replace("\\n", "\n");
        this.color = color;
        this.pitch = pitch;
        int end = string.indexOf('】');
        if (string.startsWith("【") && end > 0) {
            name = string.substring(1, end);
            start = end + 1;
        }
        index = start;
    }

    public String getName() {
        return name;
    }

    // the name's width in pixels; with half, half-width characters count at half the pitch
    public int getNameWidth(boolean half) {
        int width = 0;
        for (int i = 0; i < name.length(); i++) {
            width += half && TF.isHankaku(name.charAt(i)) ? pitch / 2 : pitch;
        }
        return width;
    }

    // reads from the very start, the name's characters included
    public void setDefaultStringIndex() {
        index = 0;
    }

    // the next character, or null at the end
    public TCharacter getCharacter() {
        while (index < string.length()) {
            char c = string.charAt(index);
            if (c == '#' && index + 7 <= string.length()
                    && string.substring(index + 1, index + 7).matches("[0-9A-Fa-f]{6}")) {
                color = 0xff000000 | Integer.parseInt(string.substring(index + 1, index + 7), 16);
                index += 7;
                continue;
            }
            TCharacter t = new TCharacter();
            t.character = c;
            t.color = color;
            t.pitch = TF.isHankaku(c) ? pitch / 2 : pitch;
            t.wait = WaitCharacters.indexOf(c) >= 0 ? 2 : 0;
            if (ExCharacters.indexOf(c) >= 0) {
                t.excharacter = "ex_" + TF.toHex(c, 4);
            }
            t.isName = index < start;
            index++;
            return t;
        }
        return null;
    }
}
