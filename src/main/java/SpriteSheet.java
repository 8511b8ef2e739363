/*
 * Draws frames from one sprite image using a frame table resource, made of one count byte then
 * four bytes per frame. drawFrame can center the frame on x,y. It trims the frame rectangle to the
 * box from setClip, sets the Graphics clip to what remains, and draws the whole image shifted so
 * the frame lands in place. It returns false when nothing is visible and leaves the Graphics clip
 * narrowed. The clip box starts at all zeros, so every draw fails until setClip is called. The
 * draw temporaries are static and shared by all instances.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

	public SpriteSheet(Image spriteImg, String dataFile) {
        frameCount = 0;        
        clipLeft = 0;
        clipRight = 0;
        clipTop = 0;
        clipBottom = 0;
        try {
            System.gc();
            loadFrames(spriteImg, new DataInputStream(getClass().getResourceAsStream(dataFile)));
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}    
    
    public final boolean drawFrame(Graphics g, byte frame, int x, int y, boolean centered) {
        drawWidth = frameData[(frame << 2) + 2];
        drawHeight = frameData[(frame << 2) + 3];
        doCenter = 0;
        if (centered)
            doCenter = 1;
        // Centering subtracts half the size: a width of 16 at x=40 gives drawX 32.
        centerX = ((doCenter * drawWidth) >> 1);
        centerY = ((doCenter * drawHeight) >> 1);
        drawX = x - centerX;
        drawY = y - centerY;
        if (drawX < clipLeft) {
            int delta = clipLeft - drawX;
            drawWidth -= delta;
            drawX = clipLeft;
        }
        if (drawY < clipTop) {
            int delta = clipTop - drawY;
            drawHeight -= delta;
            drawY = clipTop;
        }
        if (drawX + drawWidth > clipRight) {
            int delta = (drawX + drawWidth) - clipRight;
            drawWidth -= delta;
        }
        if (drawY + drawHeight > clipBottom) {
            int delta = (drawY + drawHeight) - clipBottom;
            drawHeight -= delta;
        }
        if (drawWidth <= 0 || drawHeight <= 0)
            return false;
        g.setClip(drawX, drawY, drawWidth, drawHeight);
        // Anchor 20 is TOP|LEFT, and the source offset is subtracted so the frame's corner lands
        // at drawX.
        g.drawImage(image, x - centerX - frameData[frame << 2], y - centerY - frameData[(frame << 2) + 1], 20);
        return true;
    }

    // Frame data holds 4 values per frame: source x, source y, width, height.
    private void loadFrames(Image spriteImage, DataInputStream dataFile) {
        image = spriteImage;
        frameData = null;
        System.gc();        
        try {
            frameCount = (byte) dataFile.read();            
            frameData = new char[frameCount * 4];
            for(int i = 0; i < frameCount * 4; i++)
                frameData[i] = (char) (dataFile.read() & 0xFF);
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    public final byte frameHeight(byte frame) {
        // The size is cast to byte, so values above 127 come back negative.
        return (byte) frameData[(frame << 2) + 3];
    }

    public final byte frameWidth(byte frame) {
        return (byte) frameData[(frame << 2) + 2];
    }
    
    /**
     * Takes edges, not a size, in the order left, top, right, bottom.
     */
    public final void setClip(int lf, int tp, int rt, int bt) {
        clipLeft = lf;
        clipRight = rt;
        clipTop = tp;
        clipBottom = bt;
    }

	char frameData[];
	byte frameCount;
    Image image;
    int clipLeft, clipRight, clipTop, clipBottom;
    static int drawX, drawY;
    static int drawWidth, drawHeight;
    static byte doCenter;
    static int centerX, centerY;
}
