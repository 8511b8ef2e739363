/*
 * Buffers a single RMS record of 450 bytes for reading or writing in sequence. openForRead opens
 * the named store, creating it if absent, and loads record 1 into the buffer. openForWrite only
 * opens the store. Writes fill the buffer from the start, and save stores the whole buffer as
 * record 1 and closes the store. Integers are little-endian 32-bit and strings take one byte per
 * character; each call checks position against capacity only before it starts.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStream {

	public RecordStream(String storeName) {
        this.position = 0;
        this.mode = 0;
        // The capacity is fixed, and save always writes all 450 bytes, written or not.
        this.capacity = 450;
		storeName_ = storeName;
        this.buffer = new byte[capacity];
	} 
	
    public final int openForRead() {
        mode = 1;
        position = 0;        
        try {
            recordStore = RecordStore.openRecordStore(storeName_, true);
            recordAmount_ = recordStore.getNumRecords();
            // An exception from getRecord, including a record too large for the buffer, ends in
            // the -1 return.
            if (recordAmount_ > 0)
                recordStore.getRecord(1, buffer, 0);
        } catch (Exception e) {
            return -1;
        }
        // Returns the record count, which is 0 for a newly created store.
        return recordAmount_;
    }    
    
    public final int openForWrite() {
        mode = 2;
        position = 0;        
        try {
            recordStore = RecordStore.openRecordStore(storeName_, true);
            recordAmount_ = recordStore.getNumRecords();
        } catch (Exception e) {
            return -1;
        }
        return recordAmount_;
    }
    
    public final boolean save() {
        // Outside write mode nothing is stored, but the result is still true.
        if (mode == 2) {
            try {
                // An empty store receives its first record through addRecord, and RMS numbers that
                // first record 1, so later saves overwrite it with setRecord.
                if (recordAmount_ == 0)
                    recordStore.addRecord(buffer, 0, buffer.length);
                else
                    recordStore.setRecord(1, buffer, 0, buffer.length);
                recordStore.closeRecordStore();
            } catch (Exception e) {
                return false;
            }
        }
        mode = 0;
        return true;
    }
    
    public final byte readByte() {
        // Reading past capacity returns 0 instead of throwing.
        if (position >= capacity)
            return 0;
        return buffer[position++];
    }
    
    // Little-endian 32-bit integer.
    public final int readInt() {
        if (position >= capacity)
            return 0;
        int retval = 0;
        int val = 0;
        for (int i = 0; i < 4; i++) {
            // Bytes are taken low byte first: 0x01 0x02 0x00 0x00 reads as 0x0201 = 513.
            val = (buffer[position++] & 0xFF);
            retval |= val << i * 8;
        }
        return retval;
    }
    
    public final String readString(int length) {
        if (position >= capacity)
            return "";
        String retval = "";
        for (int i = 0; i < length; i++) {
            // Each byte is sign-extended into the char, so only values 0..127 round-trip
            // unchanged.
            retval += (char) buffer[position++];
        }
        return retval;
    }
    
    public final void writeByte(byte val) {
        if (position >= capacity)
            return;
        buffer[position++] = val;
    }
    
    public final void writeInt(int val) {
        if (position >= capacity)
            return;
        for (int i = 0; i < 4; i++) {
            // Writes the low byte first, which is the order readInt expects.
            buffer[position++] = (byte) (val >> i * 8 & 0xFF);
        }
    }
    
    private void writeRaw(String str) {
        if (position >= capacity)
            return;
        for (int i = 0; i < str.length(); i++) {
            // Only the low 8 bits of each character are kept.
            buffer[position++] = (byte) str.charAt(i);
        }
    }
    
    // Writes the string padded with spaces or truncated to the given length.
    public final void writeFixed(String str, int length) {
        if (position >= capacity)
            return;
        if (length > str.length()) {
            int pad = length - str.length();
            for (int i = 0; i < pad; i++) {
                str += ' ';
            }
        } else if (str.length() > length)
            str = str.substring(0, length);
        writeRaw(str);
    }
    
    byte[] buffer;
	String storeName_;
	int position;
	int capacity;
    byte mode;
    RecordStore recordStore;
    int recordAmount_;
}
