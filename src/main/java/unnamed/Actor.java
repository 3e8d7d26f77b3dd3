package unnamed;

/** One figure on the stage. flags >> 12: 1 Monster, 2 Npc; the low bits are its type. */
public class Actor {

    static final int FULL_HP = 10;
    public int x, y, flags;
    public int hp = FULL_HP;
    // The current action: 16 ready, 20 resting pose, 2 waiting for a move order, 3 guarding, 17 fallen.
    public byte action = 16;
    public boolean dirty = false;
    // Where it walks to; Scene.update moves it there.
    int destX, destY;

    public void setAction(byte action) {
        this.action = action;
        dirty = true;
    }

    /** walk: 4 px a frame, else there at once. */
    public void moveTo(int x, int y, boolean walk) {
        destX = x;
        destY = y;
        if (!walk) {
            this.x = x;
            this.y = y;
        }
    }

    /** Message 6 is rest: hp back to full. */
    public static void sendMessage(short msg, Actor a) {
        if (msg == 6) {
            a.hp = FULL_HP;
        }
    }
}
