import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFont {
    
	public ImageFont(Image fontImg, String filename, String charSet, byte spaceWidth_) {
		this.spaceWidth = (byte) 1;
        this.charIndex = new char[384];
        try {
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
            glyphCount = (char) dis.read();
            glyphData = new char[glyphCount * 4];
            for(char c = (char)0; c < glyphCount * 4; c++)
                glyphData[c] = (char) dis.read();
            lineHeight = glyphData[3];
        } catch(IOException e) {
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
            ch = (char) charset.charAt(c);
            charIndex[ch] = c;
        }
    }

    public final int stringWidth(String text, int spacingX) {
        int stringWidth = 0;
        char c;
        for(int pchar = 0; pchar < text.length(); pchar++) {
            c = (char) text.charAt(pchar);
            if(c < 0 || c > charIndex.length - 1)
                c = '?';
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
        int pclip = g.getClipX();
        int rclip = g.getClipY();
        int sclip = g.getClipWidth();
        int tclip = g.getClipHeight();
        int qclip = pclip + sclip;
        int uclip = rclip + tclip;
        boolean flag = false;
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
            if((c = (char) text.charAt(pchar)) < 0 || c > charIndex.length - 1)
                c = '?';
            if(c == 32)
                lx += spaceWidth;
            else
            {
                char width = glyphData[(charIndex[c] << 2) + 2];
                char height = glyphData[(charIndex[c] << 2) + 3];
                int cw = lx + width;
                int ch = ly + height;
                if(cw > pclip && lx < qclip && ch > rclip && ly < uclip)
                {
                    flag = true;
                    int _xf = lx;
                    int _yf = ly;
                    int _hf = width;
                    int _vf = height;
                    if(lx < pclip)
                    {
                        _hf -= pclip - lx;
                        _xf = pclip;
                    }
                    if(ly < rclip)
                    {
                        _vf -= rclip - ly;
                        _yf = rclip;
                    }
                    if(qclip < cw)
                        _hf = qclip - lx;
                    if(uclip < ch)
                        _vf = uclip - ly;
                    if(_hf < 0)
                        _hf = 0;
                    if(_vf < 0)
                        _vf = 0;
                    g.setClip(_xf, _yf, _hf, _vf);
                    g.drawImage(image, lx - glyphData[charIndex[c] << 2], ly - glyphData[(charIndex[c] << 2) + 1], 20);
                }
                lx += width + spacingX;
            }
        }

        if(flag)
            g.setClip(pclip, rclip, sclip, tclip);
    }

    char glyphData[];
    int lineHeight;
    char glyphCount;
    char charIndex[];
    byte spaceWidth;
    Image image;
    String charset;
}
