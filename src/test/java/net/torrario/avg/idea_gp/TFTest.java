/*
 * Checks fixed input and output pairs for the static methods of TF: number strings, lenient
 * parsing, token scanning, byte dumps, character width, limit and round.
 */
package net.torrario.avg.idea_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TFTest {
    @Test
    public void formatsNumbers() {
        // Width is expected to pad with leading spaces but never cut, so 1234 in width 2 stays
        // whole; toHex keeps only the low digits, so -1 in width 2 gives ff.
        assertEquals("  5", TF.toStr(5, 3));
        assertEquals("-5", TF.toStr(-5, 3));
        assertEquals("1234", TF.toStr(1234, 2));
        assertEquals("007", TF.toStr0(7, 3));
        assertEquals("00ff", TF.toHex(255, 4));
        assertEquals("ff", TF.toHex(-1, 2));
    }

    @Test
    public void parsesLeniently() {
        // 0xFFFFFFFF is expected to wrap to -1 in 32 bits; an empty hex part, null, and a
        // non-number float all give 0.
        assertEquals(31, TF.strToInt("0x1F"));
        assertEquals(-1, TF.strToInt("0xFFFFFFFF"));
        assertEquals(-12, TF.strToInt("-12"));
        assertEquals(0, TF.strToInt("0X"));
        assertEquals(0, TF.strToInt(null));
        assertEquals(1.5f, TF.strToFloat("1.5"), 0f);
        assertEquals(0f, TF.strToFloat("a"), 0f);
    }

    @Test
    public void scansTokens() {
        // Both expect the index of the first character not skipped, or the length at the end:
        // space and tab are skipped, and a word stops at a tab.
        assertEquals(2, TF.skipSpace(" \tab", 0));
        assertEquals(4, TF.skipSpace("ab  ", 2));
        assertEquals(2, TF.skipWord("ab\tc", 0));
        assertEquals(3, TF.skipWord("abc", 0));
    }

    @Test
    public void dumpsSixteenBytesALine() {
        byte[] data = "xABCDEFGHIJKLMNOPQ".getBytes();
        // 17 bytes from index 1 make two lines with offsets counted from the start, 16 hex pairs,
        // then the text; the short line pads its 15 missing pairs with 3 spaces each, 45 in all,
        // so the text column lines up.
        String s = TF.dump(data, 1, 17);
        String[] lines = s.split("\n");
        assertEquals(2, lines.length);
        assertEquals("0000 41 42 43 44 45 46 47 48 49 4a 4b 4c 4d 4e 4f 50 ABCDEFGHIJKLMNOP", lines[0]);
        assertEquals("0010 51 " + " ".repeat(45) + "Q", lines[1]);
        // The pair 0x82 0xa0 is expected as one character and the non-printing byte 1 as a dot.
        assertEquals("a\u3042.", TF.dumpchar(new byte[]{'a', (byte) 0x82, (byte) 0xa0, 1}, 4));
    }

    @Test
    public void tellsHalfWidth() {
        assertTrue(TF.isHankaku('a'));
        assertTrue(TF.isHankaku('\uFF71'));
        assertFalse(TF.isHankaku('\u00D7'));
        assertFalse(TF.isHankaku('\u3042'));
    }

    @Test
    public void limitsAndWraps() {
        // limit clamps into 0 to 10; round wraps by one range length, so 25 becomes 15 and -3
        // becomes 7.
        assertEquals(10, TF.limit(15, 10));
        assertEquals(0, TF.limit(-1, 10));
        assertEquals(5, TF.limit(5, 10));
        assertEquals(15, TF.round(25, 10));
        assertEquals(7, TF.round(-3, 10));
        assertEquals(5, TF.round(5, 10));
    }
}
