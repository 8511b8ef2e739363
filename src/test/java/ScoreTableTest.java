import static org.junit.Assert.*;

import org.junit.Test;

// The high-score table: entries kept in descending order, eight at the most.
public class ScoreTableTest {

    ScoreTable table = new ScoreTable(null, 8, 6, null, (byte) 4);

    void fill(int... distances) {
        for (int d : distances)
            table.insert("p" + d, d);
    }

    @Test
    public void insertKeepsDescendingOrderAndGrowsToEight() {
        fill(300, 500, 100, 400);
        assertArrayEquals(new int[] { 500, 400, 300, 100 }, table.columns);
        assertArrayEquals(new String[] { "p500", "p400", "p300", "p100" }, table.headers);
        fill(50, 900, 250, 600, 700);
        assertEquals(8, table.playerCount_);
        assertArrayEquals(new int[] { 900, 700, 600, 500, 400, 300, 250, 100 }, table.columns);
    }

    @Test
    public void insertIntoAFullTableDropsTheLastAndIgnoresWhatIsBelowAll() {
        fill(800, 700, 600, 500, 400, 300, 200, 100);
        table.insert("top", 1000);
        assertArrayEquals(new int[] { 1000, 800, 700, 600, 500, 400, 300, 200 }, table.columns);
        assertEquals("top", table.headers[0]);
        table.insert("end", 250);
        assertArrayEquals(new int[] { 1000, 800, 700, 600, 500, 400, 300, 250 }, table.columns);
        assertEquals("end", table.headers[7]);
        table.insert("low", 5);
        assertArrayEquals(new int[] { 1000, 800, 700, 600, 500, 400, 300, 250 }, table.columns);
        assertEquals(8, table.playerCount_);
    }

    @Test
    public void findInsertIndexAtTheEndsAndWhenFull() {
        assertEquals("no distance, no place", -1, table.findInsertIndex(0));
        assertEquals("empty table", 1, table.findInsertIndex(10));
        fill(800, 700, 600);
        assertEquals("room left", 1, table.findInsertIndex(10));
        fill(500, 400, 300, 200, 100);
        assertEquals("above all", 0, table.findInsertIndex(900));
        assertEquals("between", 3, table.findInsertIndex(550));
        assertEquals("just above the last", 7, table.findInsertIndex(101));
        assertEquals("equal to the last", -1, table.findInsertIndex(100));
    }
}
