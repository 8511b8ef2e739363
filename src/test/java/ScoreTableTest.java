/*
 * Fills a ScoreTable by insert and checks the sorted arrays and count, the index findInsertIndex
 * reports, and that paint draws the selected first row exactly as an unselected one.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// The high-score table: entries kept in descending order, eight at the most.
public class ScoreTableTest {

    /**
     * Built with the arguments Phone.seed and GameJobsTest use, and no canvas, which insert does
     * not need.
     */
    ScoreTable table = new ScoreTable(null, 8, 6, null, (byte) 4);

    void fill(int... distances) {
        for (int d : distances)
            table.insert("p" + d, d);
    }

    @Test
    public void insertKeepsDescendingOrderAndGrowsToEight() {
        fill(300, 500, 100, 400);
        assertArrayEquals(new int[] { 500, 400, 300, 100 }, table.scores);
        assertArrayEquals(new String[] { "p500", "p400", "p300", "p100" }, table.names);
        fill(50, 900, 250, 600, 700);
        assertEquals(8, table.playerCount_);
        assertArrayEquals(new int[] { 900, 700, 600, 500, 400, 300, 250, 100 }, table.scores);
    }

    @Test
    public void insertIntoAFullTableDropsTheLastAndIgnoresWhatIsBelowAll() {
        fill(800, 700, 600, 500, 400, 300, 200, 100);
        // 1000 goes to the top and pushes 100, the last, out; 250 then lands between 300 and 200,
        // dropping 200.
        table.insert("top", 1000);
        assertArrayEquals(new int[] { 1000, 800, 700, 600, 500, 400, 300, 200 }, table.scores);
        assertEquals("top", table.names[0]);
        table.insert("end", 250);
        assertArrayEquals(new int[] { 1000, 800, 700, 600, 500, 400, 300, 250 }, table.scores);
        assertEquals("end", table.names[7]);
        assertFalse("no place below all", table.insert("low", 5));
        assertArrayEquals(new int[] { 1000, 800, 700, 600, 500, 400, 300, 250 }, table.scores);
        assertEquals(8, table.playerCount_);
    }

    @Test
    public void paintDrawsTheSelectedRowLikeTheOthers() throws InterruptedException {
        Phone phone = new Phone().launch();
        try {
            table = new ScoreTable(phone.canvas, 8, 6, null, (byte) 4);
            // paint needs the launched Phone's canvas; the block read is 124 by 13 pixels at (2,
            // 32), once with no selection (-1) and once with row 0 selected.
            table.setBounds(2, 15, 124, 129);
            table.setColumns(new int[] { 4, 20, 88 });
            fill(800, 700);
            int[][] rows = new int[2][124 * 13];
            for (int selected = -1; selected <= 0; selected++) {
                Image screen = Image.createImage(128, 160);
                table.paint(screen.getGraphics(), selected);
                screen.getRGB(rows[selected + 1], 0, 124, 2, 32, 124, 13);
            }
            assertArrayEquals("the first row, selected or not", rows[0], rows[1]);
            // A mutable MIDP image starts white, which getRGB gives as -1, so counting other
            // pixels shows the row was drawn.
            assertNotEquals("and it shows", 0, Arrays.stream(rows[1]).filter(p -> p != -1).count());
        } finally {
            phone.stop();
        }
    }

    @Test
    public void findInsertIndexAtTheEndsAndWhenFull() {
        assertEquals("no distance, no place", -1, table.findInsertIndex(0));
        assertEquals("empty table", 1, table.findInsertIndex(10));
        fill(800, 700, 600);
        assertEquals("room left", 1, table.findInsertIndex(10));
        fill(500, 400, 300, 200);
        assertEquals("one place left, below all", 1, table.findInsertIndex(10));
        fill(100);
        assertEquals("above all", 0, table.findInsertIndex(900));
        // 550 falls between 600 at index 2 and 500 at index 3, so it takes index 3; 100 only ties
        // the last and gets no place.
        assertEquals("between", 3, table.findInsertIndex(550));
        assertEquals("just above the last", 7, table.findInsertIndex(101));
        assertEquals("equal to the last", -1, table.findInsertIndex(100));
    }
}
