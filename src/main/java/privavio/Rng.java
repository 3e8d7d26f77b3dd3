package privavio;

import java.util.Random;

/** The game's one random source; GameScreen seeds it. */
public class Rng {

    public static Random random = new Random();
}
