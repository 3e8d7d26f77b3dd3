/*
 * Draws the status layer: a black fill over the whole view, then, while an actor is focused, the
 * stage number, turn count and the selected actor's category, action word and hp. update caches
 * that text line and rebuilds it only when Scene.selection changes or the shown actor is dirty, so
 * draw reuses the same string frame after frame.
 */
package privavio;

import javax.microedition.lcdui.Graphics;

import unnamed.Actor;
import unnamed.Scene;

/** The status layer, drawn first: stage, turn and the selected actor. */
public class Hud {

    private static Actor shown = null;
    private static String info = "";

    public static void init() {
        shown = null;
        info = "";
    }

    /** Rebuilds the info line when the selection changed or is dirty. */
    public static void update() {
        Actor a = Scene.selection;
        // setAction marks an actor dirty, so a changed action rebuilds the line once; clearing
        // dirty stops rebuilding every frame.
        if (a != shown || (a != null && a.dirty)) {
            shown = a;
            if (a != null) {
                // flags >> 12 of 1 (Monster) gives 武者, any other 人物; actions 17, 3, 20 and 2 pick
                // a word, and any other, such as 16, gives 就绪.
                info = ((a.flags >> 12) == 1 ? "武者 " : "人物 ")
                        + (a.action == 17 ? "倒下" : a.action == 3 ? "防御" : a.action == 20 ? "休息" : a.action == 2 ? "待命" : "就绪");
                a.dirty = false;
            }
        }
    }

    public static void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, TileMap.current.width, TileMap.current.height);
        if (Scene.focused == null) {
            return;
        }
        int lh = g.getFont().getHeight();
        g.setColor(0xFFFFFF);
        g.drawString("关卡", 2, 2, Graphics.TOP | Graphics.LEFT);
        NumberRenderer.drawNumber(g, GameState.stage + 1, 56, 4);
        g.drawString("回合", 64, 2, Graphics.TOP | Graphics.LEFT);
        NumberRenderer.drawNumber(g, TextRenderer.player.turns, 118, 4);
        if (Scene.selection != null) {
            g.drawString(info + " 生命", 2, lh + 4, Graphics.TOP | Graphics.LEFT);
            NumberRenderer.drawNumber(g, Scene.selection.hp, TileMap.current.width - 4, lh + 6);
        }
    }
}
