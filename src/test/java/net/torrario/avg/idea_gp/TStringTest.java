/*
 * Checks how TString splits a string into characters: a leading bracketed name, inline colour
 * codes, escaped new lines, and each character's pitch, wait and special-image name.
 */
package net.torrario.avg.idea_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TStringTest {
    @Test
    public void aLeadingNameIsReadApart() {
        // With a full pitch of 26, the two half-width name letters count 13 each when the flag is
        // true, 26 in all, and full width otherwise, 52; reading starts after the name, at H.
        TString s = new TString("【Aｱ】Hi", 24, 26);
        assertEquals("Aｱ", s.getName());
        assertEquals(26, s.getNameWidth(true));
        assertEquals(52, s.getNameWidth(false));
        assertEquals('H', s.getCharacter().character);
        // Rewinding puts the name back in: the opening bracket, both letters and the closing
        // bracket come marked as name, then H does not.
        s.setDefaultStringIndex();
        TCharacter c = s.getCharacter();
        assertEquals('【', c.character);
        assertTrue(c.isName);
        for (int i = 0; i < 3; i++) {
            assertTrue(s.getCharacter().isName);
        }
        assertFalse(s.getCharacter().isName);
        // Without a closing bracket there is no name.
        assertEquals("", new TString("【open", 24, 26).getName());
    }

    @Test
    public void colourNewLineAndEnd() {
        // #FF0000 turns b red with full alpha, a backslash and n make one new line, and #GG is no
        // colour, so # and both G are read as plain letters before null ends the string.
        TString s = new TString("a#FF0000b\\nc#GG", 0xff00ff00, 24, 26);
        assertEquals(0xff00ff00, s.getCharacter().color);
        assertEquals(0xffff0000, s.getCharacter().color);
        assertEquals('\n', s.getCharacter().character);
        assertEquals('c', s.getCharacter().character);
        assertEquals('#', s.getCharacter().character);
        s.getCharacter();
        s.getCharacter();
        assertNull(s.getCharacter());
    }

    @Test
    public void pitchWaitAndSpecialCharacters() {
        TString s = new TString("a、×あ", 24, 26);
        TCharacter c = s.getCharacter();
        // A half-width letter takes half the pitch and no wait; the comma takes the full 26 and a
        // wait of 2.
        assertEquals(13, c.pitch);
        assertEquals(0, c.wait);
        assertEquals("", c.excharacter);
        c = s.getCharacter();
        assertEquals(26, c.pitch);
        assertEquals(2, c.wait);
        assertEquals("ex_00d7", s.getCharacter().excharacter);
        assertEquals("", s.getCharacter().excharacter);
        // Special characters are named ex_ plus four lowercase hex digits of their code point;
        // ordinary kana get an empty name.
        String names = "";
        for (TString t = new TString("×―…○外～", 24, 26); ; ) {
            c = t.getCharacter();
            if (c == null) {
                break;
            }
            names += c.excharacter + " ";
        }
        assertEquals("ex_00d7 ex_2015 ex_2026 ex_25cb ex_5916 ex_ff5e ", names);
    }
}
