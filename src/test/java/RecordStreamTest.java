/*
 * Writes values through RecordStream, saves, reopens and reads them back, then checks that the
 * 450-byte limit drops excess writes and yields zeros or empty text beyond it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The settings record: what is written comes back, and nothing passes its 450 bytes.
public class RecordStreamTest {

    static {
        // Building a Phone sets up MicroEmulator with an in-memory record store for RecordStream;
        // no MIDlet is launched.
        new Phone();
    }

    @Test
    public void roundTripThroughTheRecordStore() {
        RecordStream out = new RecordStream("roundtrip");
        assertEquals("a new store is empty", 0, out.openForWrite());
        out.writeByte((byte) -3);
        out.writeInt(-123456);
        out.writeInt(0x7F00FF01);
        // writeFixed keeps the first 6 characters and pads shorter text with spaces, as the reads
        // below show.
        out.writeFixed("toolongname", 6);
        out.writeFixed("ab", 6);
        assertTrue(out.save());

        RecordStream in = new RecordStream("roundtrip");
        assertEquals(1, in.openForRead());
        assertEquals(-3, in.readByte());
        assertEquals(-123456, in.readInt());
        assertEquals(0x7F00FF01, in.readInt());
        assertEquals("toolon", in.readString(6));
        assertEquals("ab    ", in.readString(6));

        // Reopening for write starts again at position 0.
        out.openForWrite();
        out.writeInt(42);
        out.save();
        in.openForRead();
        assertEquals("a second save replaces the record", 42, in.readInt());
    }

    @Test
    public void nothingIsWrittenOrReadPastTheCapacity() {
        RecordStream stream = new RecordStream("capacity");
        stream.openForWrite();
        for (int i = 0; i < 450; i++)
            stream.writeByte((byte) 7);
        // The buffer is full at 450, so this byte, int and text are all dropped and position stays
        // put.
        stream.writeByte((byte) 9);
        stream.writeInt(9);
        stream.writeFixed("x", 1);
        assertEquals(450, stream.position);
        stream.save();

        stream.openForRead();
        stream.position = 449;
        assertEquals(7, stream.readByte());
        assertEquals(0, stream.readByte());
        assertEquals(0, stream.readInt());
        assertEquals("", stream.readString(3));
    }
}
