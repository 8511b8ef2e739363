/*
 * Keeps a bounded high-score list of names and scores sorted from highest to lowest, draws it as a
 * table, and persists it through RecordStream. insert grows the arrays by one while the list is
 * below maxPlayers and shifts lower entries down, so once the list is full the lowest entry drops
 * off. findInsertIndex tells whether a score would qualify. paint draws a title, a header and
 * 14-pixel rows from scrollY onward, plus a scroll bar when rows are hidden; setBounds and
 * setColumns must come first. Saved data is a count, then a fixed-width name and an int for each
 * entry.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScoreTable {

	public ScoreTable(GameCanvas _renderer, int maxPlayers_, int nameLength_, Font _normalFont, byte method) {
        normalColor = 0xF7B111;
        highlightColor = 0xFE0101;
        renderer = _renderer;
        maxPlayers = maxPlayers_;
        nameLength = nameLength_;
        // Method -1 hides the rank column; any other value shows it.
        if (method == -1)
            isRanking = false;
        else
            isRanking = true;
	}
    
	// Inserts an entry keeping the list sorted by descending value.
	final boolean insert(String name, int score) {
        if(playerCount_ == 0) {
            names = new String[1];
            names[0] = name;
            scores = new int[1];
            scores[0] = score;
            playerCount_++;
            return true;
        }
        try {
            // Below capacity, both arrays grow by one slot at the end. At capacity they keep their
            // length, so the shift below overwrites the lowest entry.
            if(playerCount_ < maxPlayers) {
                oldScores = new int[playerCount_];
                System.arraycopy(scores, 0, oldScores, 0, scores.length);
                scores = new int[oldScores.length + 1];
                System.arraycopy(oldScores, 0, scores, 0, oldScores.length);
                oldNames = new String[playerCount_];
                System.arraycopy(names, 0, oldNames, 0, names.length);
                names = new String[oldNames.length + 1];
                System.arraycopy(oldNames, 0, names, 0, oldNames.length);
            }
            int id;
            // Entries scoring at least as much are passed over, so a tie goes after the existing
            // entry. With [90,70,50] full, inserting 80 stops at id 1.
            for(id = 0; id < scores.length && score <= scores[id]; id++) {}
            // When the list is full and the score does not beat the lowest entry, false is
            // returned and nothing changes.
            if(id >= scores.length)
                return false;
            for(int nid = scores.length - 1; nid > id; nid--) {
                names[nid] = names[nid - 1];
                scores[nid] = scores[nid - 1];
            }        
            names[id] = name;
            scores[id] = score;            
            // The count is capped at maxPlayers.
            playerCount_ = (playerCount_ + 1) <= maxPlayers ? playerCount_ + 1 : maxPlayers;
            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    final void paint(Graphics g, int selectedRow) {
        g.setColor(normalColor);
        // The title goes in a 14-pixel strip at the top, using strings[3].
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
        // An empty list shows a dashed placeholder and no rows.
        if(names == null || names.length == 0) {
            renderer.drawText(g, "----------", x + (width >> 1), y + colY + 10, 17);
            return;
        }
        // Rows that fit below the 16-pixel header, capped at the entry count. A height of 100
        // gives (100-16)/14=6.
        visibleRows = (height - colY) / 14;
        visibleRows = visibleRows <= scores.length ? visibleRows : scores.length;
        for(int c = 0; c < visibleRows; c++)
        {
            if(c + scrollY == selectedRow) {
                g.setColor(highlightColor);
            } else {
                g.setColor(normalColor);
            }
            rowOffset_ = 14 * c + 1;
            if (isRanking)
                renderer.drawText(g, "" + (1 + c + scrollY), columnX[0], y + colY + rowOffset_, 20);
            // Entries c+scrollY are read directly, so the caller must keep scrollY at or below
            // scores.length minus visibleRows.
            renderer.drawText(g, names[c + scrollY], columnX[1], y + colY + rowOffset_, 20);
            renderer.drawText(g, "" + scores[c + scrollY], columnX[2], y + colY + rowOffset_, 20);
            g.setColor(normalColor);
        }
        // Scroll bar when not all rows fit.
        if (visibleRows < scores.length)
        {
            // Scroll bar example: 10 entries with 6 visible give steps 5 and thumb 84/5=16. The
            // frame is 80 pixels high, and the thumb moves 16 pixels per scroll step.
            int barArea = 14 * visibleRows + 0;
            int steps = scores.length - visibleRows + 1;
            int thumb = Math.max(3, barArea / steps);
            int barTop = y + colY;
            int thumbOffset = scrollY * thumb;
            g.fillRect(x + width - 5, barTop + thumbOffset, 4, thumb);
            g.drawRect(x + width - 5, y + colY, 4, thumb * steps);
        }
	}
	
	/**
	 * Returns -1 for a score of zero or less. While the list is not full it returns 1, meaning the
	 * score qualifies, without giving a position. Once full, it returns the index of the first
	 * lower score, so 60 against [90,70,50] gives 2, or -1 if none is lower.
	 */
	final int findInsertIndex(int score) {
        if(score <= 0)
            return -1;
        if(playerCount_ <= 0)
            return 1;
        if(playerCount_ < maxPlayers)
            return 1;        
        for(int hid = 0; hid < scores.length; hid++) {
            if(scores[hid] < score)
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
        // The columns are copied: [0] is rank, [1] is name and [2] is score.
        columnX = new int[x_.length];
        System.arraycopy(x_, 0, columnX, 0, x_.length);
	}
	
    final void load(RecordStream ss) {    	
        playerCount_ = ss.readInt();
        // A count of zero returns early and leaves the existing arrays unchanged.
        if(playerCount_ == 0) {
            return;
        }
        names = new String[playerCount_];
        scores = new int[playerCount_];
        for(int i = 0; i < playerCount_; i++) {
            // trim removes the space padding that writeFixed added on save.
            names[i] = ss.readString(nameLength).trim();
            try {
            	scores[i] = ss.readInt();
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
            // Names are padded or cut to nameLength so that load can read each one with a fixed
            // length.
            ss.writeFixed(names[i], nameLength);
            ss.writeInt(scores[i]);
        }
    }

	boolean isRanking;
    String names[];
    int scores[];
    /**
     * Scratch copies used only while the arrays grow in insert.
     */
    String oldNames[];
    int oldScores[];
    int scrollY;
    int rowOffset_;
	int x;
	int y;
	int width;
	int height;
	int normalColor;
	int highlightColor;
    int visibleRows;
    int playerCount_;
    int maxPlayers;
    int nameLength;
    int[] columnX;
    GameCanvas renderer;
}
