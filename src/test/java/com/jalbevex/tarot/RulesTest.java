/*
 * Checks how parseSpread reads .usp text, and how setting files written before start are read
 * back. parseSpread turns the tbl element and each card element into a SpreadData whose slots
 * array has one place per card element.
 */
package com.jalbevex.tarot;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the app rests on: the .usp text and the setting files. */
public class RulesTest extends Driver {

    @Test
    public void uspTextIsReadBackWithItsRules() {
        startAccepted(0);
        // Three card elements give three places, but the blank one yields no slot: the third card
        // moves up to index 1 and index 2 stays null.
        TarotBoardView.SpreadData spread = board().parseSpread("<tbl>3</tbl>\n<card><lie>1</lie><x>10</x><y>20</y></card>\n<card> </card>\n<card><lie>2</lie><x>-5</x><y>7</y></card>");
        assertEquals(3, spread.tableIndex);
        assertEquals(3, spread.slots.length);
        assertTrue(spread.slots[0].lying);
        assertEquals(10, spread.slots[0].posX);
        assertEquals(20, spread.slots[0].posY);
        // The lie value 2 is not 1, so this card stands.
        assertFalse("only 1 marks a card laid on its side", spread.slots[1].lying);
        assertEquals(-5, spread.slots[1].posX);
        assertNull("blank entries leave nulls at the end", spread.slots[2]);

        // Table 9 falls outside the tables there are, so the index falls back to 0.
        assertEquals("a table index out of range is the base table", 0, board().parseSpread("<tbl>9</tbl><card><x>1</x></card>").tableIndex);
        // Text with no card element gives null rather than an empty spread.
        assertNull("no cards, no spread", board().parseSpread("<tbl>1</tbl>"));
    }

    @Test
    public void settingFilesAreReadAsWritten() throws Exception {
        TarotUtils.writeInt(100, filesDir(), "cav.dat", 0);
        TarotUtils.writeByte((byte) 5, filesDir(), "tbl.dat", 0);
        startAccepted(2);
        // A cav.dat of 100 found at start is raised and rewritten as 109.
        assertEquals("an old config version is raised", 109, TarotUtils.readInt(filesDir() + "cav.dat", 0));
        assertEquals(2, TarotUtils.readInt(filesDir() + "lang.dat", 0));
        shuffle();
        // The byte 5 written to tbl.dat before start is the table used on the first deal.
        assertEquals(5, board().currentTableIndex);
    }
}
