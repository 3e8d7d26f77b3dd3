package privavio;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Text layout, and the dialog box that types out at the bottom of the screen. */
public class TextRenderer {

    public static Player player = null;
    public static int softKeyOffsetY, softKeyWidth;
    private static int charWidth, lineHeight;
    // Characters of the dialog shown so far, and frames since the last one.
    private static int shown = 0, wait = 0;
    private static boolean locked = false;

    public static void setCharWidth(int w) {
        charWidth = w;
    }

    public static void setLineHeight(int h) {
        lineHeight = h;
    }

    public static void init() {
        player = new Player();
        softKeyOffsetY = lineHeight;
        softKeyWidth = charWidth;
    }

    /** The prefix goes before the text, which is broken at '\n' and where a line would pass width. */
    public static Vector wrapText(String text, Font font, int width, String prefix) {
        Vector lines = new Vector();
        String s = prefix + text;
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            boolean end = i == s.length() || s.charAt(i) == '\n';
            if (end || font.substringWidth(s, start, i - start + 1) > width) {
                lines.addElement(s.substring(start, i));
                start = end ? i + 1 : i;
            }
        }
        return lines;
    }

    public static void drawLines(Graphics g, Vector lines, int x, int y, int anchor, int color) {
        g.setColor(color);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, y + i * lineHeight, anchor);
        }
    }

    /** The dialog in a box at the bottom, as many characters as have appeared. */
    public static void drawText(Graphics g) {
        Vector d = player.dialog;
        if (d == null) {
            return;
        }
        int h = d.size() * lineHeight + 8;
        int top = TileMap.current.height - h;
        g.setColor(0x000040);
        g.fillRect(0, top, TileMap.current.width, h);
        Vector part = new Vector();
        int left = shown;
        for (int i = 0; i < d.size() && left > 0; i++) {
            String line = (String) d.elementAt(i);
            part.addElement(line.substring(0, Math.min(left, line.length())));
            left -= line.length();
        }
        drawLines(g, part, 4, top + 4, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
    }

    /** One more character a frame unless locked; about 20 frames after the last, the dialog closes. */
    public static void updateAnimation() {
        if (player.dialog == null) {
            shown = 0;
            wait = 0;
            return;
        }
        if (locked) {
            return;
        }
        int total = 0;
        for (int i = 0; i < player.dialog.size(); i++) {
            total += ((String) player.dialog.elementAt(i)).length();
        }
        if (shown < total) {
            shown++;
        } else if (++wait > 20) {
            player.dialog = null;
        }
    }

    public static void setLocked(boolean b) {
        locked = b;
    }
}
