import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScoreTable {

	public ScoreTable(GameCanvas _renderer, int headersLength, int columnWidth, Font _normalFont, byte method) {
        normalColor = 0xF7B111;
        highlightColor = 0xFE0101;
        renderer = _renderer;
        headerCount = headersLength;
        columnWidth_ = columnWidth;
        if (method == (byte)-1)
            isRanking = false;
        else
            isRanking = true;
	}
    
	// Inserts an entry keeping the list sorted by descending value.
	final boolean insert(String header, int col) {
        if(playerCount_ == 0) {
            headers = new String[1];
            headers[0] = header;
            columns = new int[1];
            columns[0] = col;
            playerCount_++;
            return true;
        }
        try {
            if(playerCount_ < headerCount) {
                oldColumns = new int[playerCount_];
                System.arraycopy(columns, 0, oldColumns, 0, columns.length);
                columns = new int[oldColumns.length + 1];
                System.arraycopy(oldColumns, 0, columns, 0, oldColumns.length);
                oldHeaders = new String[playerCount_];
                System.arraycopy(headers, 0, oldHeaders, 0, headers.length);
                headers = new String[oldHeaders.length + 1];
                System.arraycopy(oldHeaders, 0, headers, 0, oldHeaders.length);
            }
            int id;
            for(id = 0; id < columns.length && col <= columns[id]; id++) {}
            if(id >= columns.length)
                return false;
            for(int nid = columns.length - 1; nid > id; nid--) {
                headers[nid] = headers[nid - 1];
                columns[nid] = columns[nid - 1];
            }        
            headers[id] = header;
            columns[id] = col;            
            playerCount_ = (playerCount_ + 1) <= headerCount ? playerCount_ + 1 : headerCount;
            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    final void paint(Graphics g, int selectedRow) {
        g.setColor(normalColor);
        g.setClip(x, 2, width, 14);
        renderer.drawText(g, "-" + renderer.strings[3] + "-", 64, 2, 17);
        g.setClip(x, y, width, height);
        int colY = 0;
        if (isRanking)
            renderer.drawText(g, "#", columnX[0], y + colY, 20);
        renderer.drawText(g, renderer.strings[16], columnX[1], y + colY, 20);
        renderer.drawText(g, renderer.strings[17], columnX[2], y + colY, 20);
        colY += 14;
        g.drawLine(x, y + colY + 0, x + width, y + colY + 0);
        colY += 2;
        if(headers == null || headers.length == 0) {
            renderer.drawText(g, "----------", x + (width >> 1), y + colY + 10, 17);
            return;
        }
        iHeadersSize = (height - colY) / 14;
        iHeadersSize = iHeadersSize <= columns.length ? iHeadersSize : columns.length;
        for(int c = 0; c < iHeadersSize; c++)
        {
            if(c + scrollY == selectedRow) {
                g.setColor(highlightColor);
            } else {
                g.setColor(normalColor);
            }
            rowOffset_ = 14 * c + 1;
            if (isRanking)
                renderer.drawText(g, "" + (1 + c + scrollY), columnX[0], y + colY + rowOffset_, 20);
            renderer.drawText(g, headers[c + scrollY], columnX[1], y + colY + rowOffset_, 20);
            renderer.drawText(g, "" + columns[c + scrollY], columnX[2], y + colY + rowOffset_, 20);
            g.setColor(normalColor);
        }
        // Scroll bar when not all rows fit.
        if (iHeadersSize < columns.length)
        {
            int barArea = 14 * iHeadersSize + 0;
            int steps = columns.length - iHeadersSize + 1;
            int thumb = (int) Math.max(3, barArea / steps);
            int barTop = y + colY;
            int thumbOffset = scrollY * (int) thumb;
            g.fillRect(x + width - 5, barTop + thumbOffset, 4, thumb);
            g.drawRect(x + width - 5, y + colY, 4, thumb * steps);
        }
	}
	
	final int findInsertIndex(int playerCol_) {
        if(playerCol_ <= 0)
            return -1;
        if(playerCount_ <= 0)
            return 1;
        if(playerCount_ < headerCount)
            return 1;        
        for(int hid = 0; hid < columns.length; hid++) {
            if(columns[hid] < playerCol_)
                return hid;
        }        
        return -1;
    }
	
	final void setBounds(int x_, int y_, int width_, int height_) {
        x = x_;
        y = y_;
        width = width_;
        height = height_;
	}
	
	final void setColumns(int x_[]) {
        columnX = new int[x_.length];
        System.arraycopy(x_, 0, columnX, 0, x_.length);
	}
	
    final void load(RecordStream ss) {    	
        playerCount_ = ss.readInt();
        if(playerCount_ == 0) {
            return;
        }
        headers = new String[playerCount_];
        columns = new int[playerCount_];
        for(int i = 0; i < playerCount_; i++) {
            headers[i] = new String(ss.readString(columnWidth_).trim());
            try {
            	columns[i] = ss.readInt();
            }
            catch(Exception exception) {
                System.out.println("" + exception.getMessage() + "   " + exception.toString());
                exception.printStackTrace();
            }
        }        
    }
    
    final void save(RecordStream ss) {
        ss.writeInt(playerCount_);
        for(int i = 0; i < playerCount_; i++) {
            ss.writeFixed(headers[i], columnWidth_);
            ss.writeInt(columns[i]);
        }
    }

	boolean isRanking;
    String headers[];
    int columns[];
    String oldHeaders[];
    int oldColumns[];
    int scrollY;
    int rowOffset_;
	int x;
	int y;
	int width;
	int height;
	int normalColor;
	int highlightColor;
    int iHeadersSize;
    int playerCount_;
    int headerCount;
    int columnWidth_;
    int[] columnX;
    GameCanvas renderer;
}
