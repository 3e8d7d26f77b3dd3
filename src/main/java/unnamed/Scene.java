/*
 * Builds each stage's actors from a table, walks them to their destinations, opens NPC dialogs,
 * and decides defeat and stage clear while GameState is in state 1. load fills actors from
 * STAGES[GameState.stage] and resets focus, selection, target, modes, the stored event and hits;
 * retry and advance call it and then set the GameState screen. Each update call steps walkers up
 * to 4 px per axis, keeps mode 1 while anyone moves, and acts on a stored talk event. The draw
 * methods paint the actors, the panel behind some screens and the damage numbers kept in hits.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import privavio.GameScreen;
import privavio.GameState;
import privavio.NumberRenderer;
import privavio.TextRenderer;
import privavio.TileMap;

/** The stage: its actors, their walks, talks and falls, and what is drawn of them. */
public class Scene {

    // Per stage: flags, tile x, tile y of each actor. 0 the village (tutorial), 1 the road.
    private static final int[][] STAGES = {
        {0x2001, 3, 4, 8196, 6, 4, 8200, 8, 10},
        {0x1001, 3, 3, 0x2001, 7, 11, 0x2001, 8, 10}};
    // By type (flags & 15): the speaker's name and what it says.
    private static final String[] NAMES = {null, "江湖客", null, null, "守卫", null, null, null, "长老"};
    /**
     * NAMES and LINES are indexed by flags & 15; for example 8196 is 0x2004, category 2 (Npc) and
     * type 4, the 守卫 line.
     */
    private static final String[] LINES = {null, "路上小心。", null, null, "村口有我把守，放心去吧。", null, null, null,
        "山下的路上有强盗。按住9可以直接上路。"};
    // 1 while anyone walks.
    public static byte mode = 0;
    /**
     * selection is what the HUD and the white frame show; focused is the party member the view
     * follows; target is the actor Monster.attack hits.
     */
    public static Actor selection = null, focused = null, target = null;
    public static Vector actors = null;
    // Hits shown: x, y, damage, frames left.
    static Vector hits = null;
    static boolean cheat = false;
    /**
     * Holds the last sendEvent value until update acts on 249.
     */
    private static short event = 0;

    public static void init() {
        actors = new Vector();
        hits = new Vector();
    }

    // Loads stage GameState.stage; false when there is no such stage.
    private static boolean load() {
        // Past the table it returns before touching anything, so the previous stage's actors stay.
        if (GameState.stage >= STAGES.length) {
            return false;
        }
        int[] t = STAGES[GameState.stage];
        actors.removeAllElements();
        for (int i = 0; i < t.length; i += 3) {
            // Category 1 makes a Monster, any other an Npc.
            Actor a = (t[i] >> 12) == 1 ? (Actor) new Monster() : new Npc();
            a.flags = t[i];
            // Tile coordinates times 16 give map pixels; with walk false the position and
            // destination are set together, so update treats the actor as standing still.
            a.moveTo(t[i + 1] << 4, t[i + 2] << 4, false);
            actors.addElement(a);
        }
        // The first entry is the player's actor and the second the first target, so each stage
        // needs at least two actors.
        focused = selection = (Actor) actors.elementAt(0);
        target = (Actor) actors.elementAt(1);
        mode = 0;
        TileMap.setMode((byte) 0);
        TextRenderer.player.setMode((byte) 2);
        event = 0;
        hits.removeAllElements();
        TextRenderer.player.clearSelection();
        return true;
    }

    public static void update() {
        // Reset each call, so mode stays 0 unless some actor is still away from its destination.
        mode = 0;
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            if (a.x != a.destX || a.y != a.destY) {
                // Steps are clamped to 4 px: an actor 16 px away arrives in 4 calls, and a last
                // gap under 4 px is closed exactly.
                a.x += Math.max(-4, Math.min(4, a.destX - a.x));
                a.y += Math.max(-4, Math.min(4, a.destY - a.y));
                mode = 1;
                if (a.x == a.destX && a.y == a.destY) {
                    a.setAction((byte) 16);
                    TextRenderer.player.clearSelection();
                }
            } else if (event == 249 && a instanceof Npc && ((Npc) a).talking) {
                event = 0;
                int type = target.flags & 15;
                TextRenderer.player.dialog = TextRenderer.wrapText(LINES[type], GameScreen.instance.screen.getFont(),
                        TileMap.current.width - 8, NAMES[type] + "：");
            }
        }
        // Defeat and stage clear are judged only during play.
        if (GameState.state != 1) {
            return;
        }
        if (focused.action == 17) {
            GameState.subState = 0;
            GameState.setState((byte) 22);
            return;
        }
        // Counts actors of another category than the focused one, and how many of them have
        // fallen. In stage 0 all three actors are category 2, so others stays 0 and the tutorial
        // is never cleared here.
        int others = 0, fallen = 0;
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            if ((a.flags >> 12) != (focused.flags >> 12)) {
                others++;
                if (a.action == 17) {
                    fallen++;
                }
            }
        }
        if (others > 0 && fallen == others) {
            advance();
        }
    }

    /** Each actor as a box coloured by category and action. */
    public static void drawSprites(Graphics g) {
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            int sx = a.x - TileMap.current.x;
            int sy = a.y - TileMap.current.y;
            g.setColor(a.action == 17 ? 0x808080 : (a.flags >> 12) == 1 ? 0x4080FF : 0x40C040);
            if (a.action == 17 || a.action == 20) {
                g.fillRect(sx + 1, sy + 8, 14, 7);
            } else {
                g.fillRect(sx + 2, sy + 1, 12, 14);
            }
            g.setColor(0xFFD800);
            if (a.action == 3) {
                g.fillRect(sx, sy + 3, 3, 10);
            }
            if (a instanceof Npc && ((Npc) a).talking) {
                g.drawString("…", sx + 8, sy, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    /** The panel behind the full-screen texts of states 19, 21, 22 and 23. */
    public static void drawBackground(Graphics g) {
        byte s = GameState.state;
        if (s == 19 || s == 21 || s == 22 || s == 23) {
            g.setColor(0x202040);
            g.fillRect(16, 64, TileMap.current.width - 32, TileMap.current.height - 128);
        }
    }

    public static void drawEffects(Graphics g) {
        // Walks backwards so removing an expired hit does not skip the next; each call counts down
        // one, so a hit shows 15 times.
        for (int i = hits.size() - 1; i >= 0; i--) {
            int[] h = (int[]) hits.elementAt(i);
            NumberRenderer.drawNumber(g, h[2], h[0] - TileMap.current.x + 12, h[1] - TileMap.current.y - 10);
            if (--h[3] == 0) {
                hits.removeElementAt(i);
            }
        }
    }

    public static void retry() {
        load();
        GameState.setState((byte) 1);
    }

    public static void advance() {
        GameState.stage++;
        // subState 1 when the next stage exists (过关), 0 past the last (通关); stage stays
        // incremented either way.
        GameState.subState = (byte) (load() ? 1 : 0);
        GameState.setState((byte) 23);
    }

    /** Steps the selection d through all actors. */
    public static void cycleSelection(int d) {
        int n = actors.size();
        if (n > 0) {
            // Adding n keeps the index non-negative for d = -1; with d = 1 an actor not in the
            // list (indexOf -1) gives index 0.
            selection = (Actor) actors.elementAt((actors.indexOf(selection) + d + n) % n);
        }
    }

    /** Steps focus, and the selection with it, d through the party's living actors. */
    public static void moveSelection(int d) {
        int n = actors.size();
        int at = actors.indexOf(focused);
        for (int i = 1; i <= n; i++) {
            // The double modulo keeps negative d in range; after n steps it comes back to focused
            // itself, and if no living party member is found nothing changes.
            Actor a = (Actor) actors.elementAt(((at + i * d) % n + n) % n);
            if ((a.flags >> 12) == (focused.flags >> 12) && a.action != 17) {
                selection = focused = a;
                return;
            }
        }
    }

    /** Remembers event 249 (talk) for update. */
    public static void sendEvent(short e, Object arg) {
        // Any event is stored, but update acts only on 249.
        event = e;
    }

    /** In cheat mode attacks fell at once. */
    public static void setCheatMode(boolean on) {
        cheat = on;
    }
}
