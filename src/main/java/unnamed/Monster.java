package unnamed;

import privavio.Rng;

/** A fighter. */
public class Monster extends Actor {

    /** Hits Scene.target when it stands next to this one and has not fallen; a target left standing strikes back. */
    public void attack() {
        Actor t = Scene.target;
        if (t == null || t.action == 17 || Math.abs(t.x - x) + Math.abs(t.y - y) != 16) {
            return;
        }
        hit(t, Scene.cheat ? t.hp : 1 + Rng.random.nextInt(3));
        if (t.action != 17) {
            hit(this, 1 + Rng.random.nextInt(3));
        }
    }

    private static void hit(Actor a, int damage) {
        a.hp = Math.max(0, a.hp - damage);
        if (a.hp == 0) {
            a.setAction((byte) 17);
        }
        // x, y, damage and frames left, for Scene.drawEffects.
        Scene.hits.addElement(new int[] {a.x, a.y, damage, 15});
    }
}
