/*
 * Draws text from a strip image of 9x9 glyph cells, one cell per character code, advancing the pen
 * by a per-character width table. textWidth sums the same widths so drawText can shift its origin
 * for centred or right anchors. drawText then clips to each cell and draws the whole strip offset
 * so only that glyph shows. setFrame picks which 9-pixel rows of the strip supply the fill and the
 * outline.
 */
package NorriTor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    // Private fields
    private static byte[] widths =
            {2, 4, 9, 5, 8, 5, 2, 3, 3, 6, 6, 3, 6, 2, 6,
                    6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 2, 3, 8, 5, 8,
                    6, 8, 6, 6, 6, 6, 5, 5, 6, 6, 5, 5, 6, 6, 8,
                    6, 7, 6, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 3, 5,
                    3, 6, 6, 6, 5, 5, 5, 5, 5, 4, 5, 5, 2, 4,
                    5, 2, 6, 5, 5, 5, 5, 4, 5, 4, 5, 6, 6, 6, 5, 4};


    private Image fontImage;

    /**
     * Vertical offsets into the strip, each a multiple of 9. frameX selects the rows for the fill
     * pass and frameY the rows for the outline passes.
     */
    private int frameX, frameY;

    private byte style;

    // Constructors
    public BitmapFont(int style) {
        setFrame(style);
        try {
            fontImage = Image.createImage("/font6new.png");

        } catch (Exception e) {

        }
    }

    // Public methods
    public final void drawText(Graphics g, String text, int x, int y, int anchor) {


        int glyph, offsetX, width;

        try {

            // VCENTER lifts y by 4 and BOTTOM lifts it by 9. HCENTER and RIGHT shift x by half or
            // all of textWidth, so x=88 centred on a 20-pixel string gives 78. Any other anchor,
            // TOP|LEFT included, leaves x and y as given.
            switch (anchor) {
                case Graphics.HCENTER | Graphics.VCENTER:
                    y -= 4;
                    x -= textWidth(text) >> 1;
                    break;
                case Graphics.VCENTER | Graphics.LEFT:
                    y -= 4;
                    break;
                case Graphics.VCENTER | Graphics.RIGHT:
                    y -= 4;
                    x -= textWidth(text);
                    break;
                case Graphics.TOP | Graphics.HCENTER:
                    x -= textWidth(text) >> 1;
                    break;
                case Graphics.TOP | Graphics.RIGHT:
                    x -= textWidth(text);
                    break;
                case Graphics.BOTTOM | Graphics.HCENTER:
                    y -= 9;
                    x -= textWidth(text) >> 1;
                    break;
                case Graphics.BOTTOM | Graphics.LEFT:
                    y -= 9;
                    break;
                case Graphics.BOTTOM | Graphics.RIGHT:
                    y -= 9;
                    x -= textWidth(text);
                    break;
            }


            // The pen starts 9 to the left and is advanced by each glyph's width before that glyph
            // is drawn, so each 9-pixel cell ends just before the running total. From x=0, a first
            // glyph of width 6 gets the cell -3..5.
            offsetX = -9;

            x += offsetX;

            for (int i = 0; i < text.length(); i++) {

                // New tile image
                glyph = charIndex(text.charAt(i));

                // New coordinates
                x += widths[glyph];

                // Get tile width
                width = 9;

                // Offset of the glyph inside the font image
                offsetX = glyph * 9;

                // Drawing the strip at x - glyph*9 lines that glyph's column up with the clip.
                // With style 4 or more, the glyph is first drawn from the frameY rows shifted one
                // pixel up, down, left and right, and the fill drawn last covers the middle.
                if (style >= 1 << 2) {
                    // Draw outlines
                    g.setClip(x, y - 1, width, 9);
                    g.drawImage(fontImage, x - offsetX, (y - 1) - frameY, Graphics.TOP | Graphics.LEFT);

                    g.setClip(x, y + 1, width, 9);
                    g.drawImage(fontImage, x - offsetX, (y + 1) - frameY, Graphics.TOP | Graphics.LEFT);

                    g.setClip(x - 1, y, width, 9);
                    g.drawImage(fontImage, (x - 1) - offsetX, y - frameY, Graphics.TOP | Graphics.LEFT);

                    g.setClip(x + 1, y, width, 9);
                    g.drawImage(fontImage, (x + 1) - offsetX, y - frameY, Graphics.TOP | Graphics.LEFT);
                }

                // Draw regular text
                g.setClip(x, y, width, 9);
                g.drawImage(fontImage, x - offsetX, y - frameX, Graphics.TOP | Graphics.LEFT);

            }

            g.setClip(0, 0, 176, 208);

        } catch (Exception e) {
        }

    }

    private static int charIndex(char c) {

        // Codes 33 to 122 map to entries 0 to 89. Everything else, space included, uses entry 3,
        // which has width 5.
        return (c > 32 && c < '{') ? c - '!' : 3;
    }

    public final void setFrame(int frame) {
        style = (byte) frame;
        frameX = ((frame % 4) * 9);
        frameY = ((frame / 4) * 9);

    }

    public final int textWidth(String text) {

        int glyph, width = 0;

        // Sums advances only, with no allowance for the 9-pixel cell or the outline. An empty
        // string gives 0.
        for (int i = text.length() - 1; i >= 0; i--) {

            glyph = charIndex(text.charAt(i));

            width += widths[glyph];

        }

        return width;
    }
}
