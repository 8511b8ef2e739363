/*
 * Draws text from a single font image by clipping the Graphics to each glyph's rectangle. The
 * constructor reads a glyph table resource, made of one count byte then four bytes per glyph, and
 * maps each charset character to its table position through charIndex. stringWidth sums the glyph
 * widths plus spacing, and spaces use spaceWidth instead. drawString uses that width for the right
 * and center anchors, draws each visible glyph by shifting the whole image under a narrowed clip,
 * and restores the caller's clip at the end.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFont {
    
	public ImageFont(Image fontImg, String filename, String charSet, byte spaceWidth_) {
		// Default used when loading fails; a successful load replaces it with the caller's value.
		this.spaceWidth = 1;
        // Both draw paths replace characters at 384 or above with '?'. Characters absent from the
        // charset keep index 0, so they draw as the first glyph.
        this.charIndex = new char[384];
        try {
            // Any failure, such as a missing resource, is swallowed, and the font is left without
            // glyph data.
            loadFont(fontImg, new DataInputStream(getClass().getResourceAsStream(filename)), charSet, spaceWidth_);
        } catch(Exception e) {}
        System.gc();
	}
	
	// Glyph data holds 4 chars per glyph: source x, source y, width, height.
	private void loadFont(Image fontImg, DataInputStream dis, String charSet, byte spaceWidth_) {
		image = fontImg;
        glyphData = null;
        System.gc();
        try {
            // The glyph count is one byte, so a table holds at most 255 glyphs.
            glyphCount = (char) dis.read();
            glyphData = new char[glyphCount * 4];
            // Each field is a single byte, so source coordinates and sizes fit in 0..255.
            for(char c = 0; c < glyphCount * 4; c++)
                glyphData[c] = (char) dis.read();
            // The first glyph's height serves as the line height for the vertical-center and
            // bottom anchors.
            lineHeight = glyphData[3];
        } catch(IOException e) {
            // Returning here skips buildCharIndex, so every character keeps index 0.
            return;
        }
        image = fontImg;
        charset = charSet;
        spaceWidth = spaceWidth_;
        buildCharIndex();
        System.gc();
	}
	
	// Maps each character of the charset to its glyph index.
	private void buildCharIndex() {
        char ch;        
        for(char c = 0; c < charset.length(); c++) {
            ch = charset.charAt(c);
            // For example, charset "AB" gives charIndex['A']=0 and charIndex['B']=1, so B's record
            // sits at glyphData[4..7]. If a character repeats, its later position wins.
            charIndex[ch] = c;
        }
    }

    public final int stringWidth(String text, int spacingX) {
        int stringWidth = 0;
        char c;
        for(int pchar = 0; pchar < text.length(); pchar++) {
            c = text.charAt(pchar);
            // Width is measured on the same '?' substitution that drawString uses, so anchoring
            // matches what is drawn.
            if(c < 0 || c > charIndex.length - 1)
                c = '?';
            // A space adds only spaceWidth with no spacingX. Any other glyph adds its width plus
            // spacingX, including after the last glyph: "Hi" with widths 5 and 2 and spacing 1
            // gives 5+1+2+1=9.
            if(c == 32)
                stringWidth += spaceWidth;
            else
                stringWidth += glyphData[(charIndex[c] << 2) + 2] + spacingX;
        }
        return stringWidth;
    }

    public final void drawString(Graphics g, String text, int x, int y, int anchor, int spacingX) {
        int lx = x;
        int ly = y;
        char c;
        // The caller's clip is saved so it can be put back after glyph clipping.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int clipRight = clipX + clipWidth;
        int clipBottom = clipY + clipHeight;
        boolean clipChanged = false;
        // Anchor bits: 8 right, 1 horizontal center, 2 vertical center, 32 bottom.
        if((anchor & 8) == 8)
            lx -= stringWidth(text, spacingX);
        if((anchor & 1) == 1)
            lx -= stringWidth(text, spacingX) >> 1;
        if((anchor & 2) == 2)
            ly -= lineHeight >> 1;
        if((anchor & 32) == 32)
            ly -= lineHeight;
        for(int pchar = 0; pchar < text.length(); pchar++) {
            if((c = text.charAt(pchar)) < 0 || c > charIndex.length - 1)
                c = '?';
            if(c == 32)
                lx += spaceWidth;
            else
            {
                char width = glyphData[(charIndex[c] << 2) + 2];
                char height = glyphData[(charIndex[c] << 2) + 3];
                int cw = lx + width;
                int ch = ly + height;
                // Glyphs wholly outside the saved clip are skipped without touching the Graphics
                // clip.
                if(cw > clipX && lx < clipRight && ch > clipY && ly < clipBottom)
                {
                    clipChanged = true;
                    int partX = lx;
                    int partY = ly;
                    int partWidth = width;
                    int partHeight = height;
                    // The glyph rectangle is trimmed to the saved clip so the per-glyph clip never
                    // widens what the caller allowed.
                    if(lx < clipX)
                    {
                        partWidth -= clipX - lx;
                        partX = clipX;
                    }
                    if(ly < clipY)
                    {
                        partHeight -= clipY - ly;
                        partY = clipY;
                    }
                    if(clipRight < cw)
                        partWidth = clipRight - lx;
                    if(clipBottom < ch)
                        partHeight = clipBottom - ly;
                    if(partWidth < 0)
                        partWidth = 0;
                    if(partHeight < 0)
                        partHeight = 0;
                    g.setClip(partX, partY, partWidth, partHeight);
                    // The whole font image is drawn, shifted by the glyph's source x and y, so the
                    // glyph lands at (lx, ly). Anchor 20 is TOP|LEFT.
                    g.drawImage(image, lx - glyphData[charIndex[c] << 2], ly - glyphData[(charIndex[c] << 2) + 1], 20);
                }
                // The pen advances even for skipped glyphs, which keeps later glyphs in place.
                lx += width + spacingX;
            }
        }

        // The clip is restored only if some glyph changed it.
        if(clipChanged)
            g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    char glyphData[];
    int lineHeight;
    char glyphCount;
    char charIndex[];
    byte spaceWidth;
    Image image;
    String charset;
}
