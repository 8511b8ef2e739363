/*
 * Draws one tile, chosen by index, from an image split into an even grid of columns and rows. The
 * tile goes at x,y, trimmed to the box from setBounds. draw clips to the visible part and shifts
 * the whole image so the tile lands at x,y. It returns 1 when something was drawn, 0 otherwise,
 * and leaves the Graphics clip changed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSheet {

	public TileSheet(Image image_, int tilesX, int tilesY) {
		columns = tilesX;
		rows = tilesY;
		image = image_;
		// Integer division, so leftover pixels at the right or bottom edge belong to no tile.
		tileWidth = image.getWidth() / columns;
		tileHeight = image.getHeight() / rows;
	}
    
    public final int draw(Graphics g) {
        int tilesDrawn = 0;
        // With 4 columns, index 6 is column 2, row 1.
        int column = index % columns;
        int row = index / columns;
        int tileX = column * tileWidth;
        int tileY = row * tileHeight;
        int w = tileWidth;
        int h = tileHeight;
        int px = x;
        int py = y;
        if(px < minX) {
            int delta = minX - px;
            px = minX;
            w -= delta;
        }
        if(py < minY) {
            int delta = minY - py;
            py = minY;
            h -= delta;
        }
        // maxX and maxY are exclusive right and bottom edges.
        if(px > maxX - w) {
            w = maxX - px;
        }
        if(py > maxY - h) {
            h = maxY - py;
        }
        if(w > 0 && h > 0) {
            g.setClip(px, py, w, h);
            // In LCDUI, anchor 0 behaves as TOP|LEFT.
            g.drawImage(image, x - tileX, y - tileY, 0);
            tilesDrawn++;
        }
        return tilesDrawn;
    }

    public final void setBounds(int x1, int y1, int x2, int y2) {
        minX = x1;
        minY = y1;
        maxX = x2;
        maxY = y2;
    }

    Image image;
	int columns;
    int rows;
	int tileWidth;
	int tileHeight;
	int index;
	int x;
	int y;
	int minX;
	int minY;
	int maxX;
	int maxY;
}
