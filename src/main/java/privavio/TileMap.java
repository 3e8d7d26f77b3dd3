package privavio;

import javax.microedition.lcdui.game.GameCanvas;

import unnamed.Scene;

/** The view over a map of 20x25 tiles of 16 px, larger than the screen. */
public class TileMap {

    public static final int MAP_WIDTH = 320;
    public static final int MAP_HEIGHT = 400;
    public static TileMap current = null;
    // View origin and size in map pixels.
    public int x, y, width, height;
    // 0 normal, 10 cursor mode.
    public byte mode = 0;
    // Arrows held last frame: each press moves the cursor once.
    private int held = 0;

    public static void setSize(int w, int h) {
        current = new TileMap();
        current.width = w;
        current.height = h;
    }

    public static void setMode(byte mode) {
        current.mode = mode;
    }

    /**
     * In cursor mode each arrow press moves the cursor a tile, kept on the map, and the view follows the
     * cursor; otherwise it follows the focused actor.
     */
    public void refresh() {
        Player p = TextRenderer.player;
        int k = GameScreen.keyStates & ~held;
        held = GameScreen.keyStates;
        if (mode == 10) {
            p.cursorX = clamp(p.cursorX + step(k, GameCanvas.RIGHT_PRESSED, GameCanvas.LEFT_PRESSED), MAP_WIDTH - 16);
            p.cursorY = clamp(p.cursorY + step(k, GameCanvas.DOWN_PRESSED, GameCanvas.UP_PRESSED), MAP_HEIGHT - 16);
            centre(p.cursorX, p.cursorY);
        } else if (Scene.focused != null) {
            centre(Scene.focused.x, Scene.focused.y);
        }
    }

    private static int step(int keys, int plus, int minus) {
        return ((keys & plus) != 0 ? 16 : 0) - ((keys & minus) != 0 ? 16 : 0);
    }

    // The view stays on the map.
    private void centre(int cx, int cy) {
        x = clamp(cx + 8 - width / 2, MAP_WIDTH - width);
        y = clamp(cy + 8 - height / 2, MAP_HEIGHT - height);
    }

    private static int clamp(int v, int max) {
        return Math.max(0, Math.min(max, v));
    }
}
