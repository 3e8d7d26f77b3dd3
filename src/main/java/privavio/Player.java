package privavio;

import java.util.Vector;

import unnamed.Actor;
import unnamed.Scene;

/** The person playing: the cursor, the turn prompt, the dialog and the destination mark. */
public class Player {

    public int cursorX, cursorY, turns;
    // 0 playing; 2 a turn has just ended and its prompt is up.
    public int phase = 0;
    public boolean confirmed = false;
    public boolean refresh = false;
    public Vector dialog = null;
    // The destination tile, markX -1 when none; mode 1 shows the cursor, 2 hides it.
    public int markX = -1, markY;
    public byte mode = 2;

    public void moveTo(int tx, int ty) {
        markX = tx;
        markY = ty;
    }

    public void clearSelection() {
        markX = -1;
    }

    public void setMode(byte m) {
        mode = m;
    }

    /** The next actor after the target, wrapping; the focused one may become its own target. */
    public void cycleTarget() {
        Vector a = Scene.actors;
        if (a.size() > 0) {
            Scene.target = (Actor) a.elementAt((a.indexOf(Scene.target) + 1) % a.size());
        }
    }

    /** Runs the play menu's item: 0 继续, 1 存档, 2 返回标题. */
    public void openMenu() {
        int item = GameState.menu.cursorIndex;
        if (item == 1) {
            GameState.save();
        }
        GameState.setState((byte) (item == 2 ? 0 : 1));
    }
}
