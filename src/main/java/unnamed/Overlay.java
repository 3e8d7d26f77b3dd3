package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import privavio.Player;
import privavio.TextRenderer;
import privavio.TileMap;

/** The map ground under the actors, and the marks over them. */
public class Overlay {

    private static Image tile = null;

    /** The ground art is missing: one tile of a plain grid, transparent inside so the HUD shows through. */
    public static void init() {
        int[] px = new int[256];
        for (int i = 0; i < 256; i++) {
            px[i] = i < 16 || i % 16 == 0 ? 0xFF304830 : 0;
        }
        tile = Image.createRGBImage(px, 16, 16, true);
    }

    public static void draw(Graphics g) {
        TileMap m = TileMap.current;
        for (int x = -(m.x % 16); x < m.width; x += 16) {
            for (int y = -(m.y % 16); y < m.height; y += 16) {
                g.drawImage(tile, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** The selection frame, the target mark, the cursor and the destination mark. */
    public static void drawForeground(Graphics g) {
        Player p = TextRenderer.player;
        if (Scene.selection != null) {
            mark(g, Scene.selection.x, Scene.selection.y, 0, 0xFFFFFF);
        }
        if (Scene.target != null) {
            mark(g, Scene.target.x, Scene.target.y, 3, 0xFF3030);
        }
        if (p.mode == 1) {
            mark(g, p.cursorX, p.cursorY, 1, 0xFFD800);
        }
        if (p.markX >= 0) {
            mark(g, p.markX << 4, p.markY << 4, 5, 0x30FFFF);
        }
    }

    // A square inset px into the 16 px tile at map pixels x, y.
    private static void mark(Graphics g, int x, int y, int inset, int color) {
        g.setColor(color);
        g.drawRect(x - TileMap.current.x + inset, y - TileMap.current.y + inset, 15 - 2 * inset, 15 - 2 * inset);
    }
}
