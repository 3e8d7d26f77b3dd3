package privavio;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Scene;

/** Starts the MIDlet as the phone does (once a JVM; each test class forks its own) and presses its keys. */
final class Game {

    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static void start() {
        if (GameScreen.instance == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "privavio.Chanwu"});
        }
        waitFor(() -> GameState.menu != null);
    }

    /** The title with no save, no cheat and no load tried, wherever the last test left the game. */
    static void title() {
        start();
        GameState.pendingAction = 0;
        GameState.attempts = 0;
        GameState.stage = 0;
        GameState.setState((byte) 0);
        Scene.setCheatMode(false);
        GameScreen.setSoftKeyMode((byte) 0);
        try {
            RecordStore.deleteRecordStore("chanwu");
        } catch (Exception e) {
            // none yet
        }
    }

    /** From the title, keys that start a game (5 for 新游戏, or the cheat code), then past the stage intro. */
    static void play(String keys) {
        title();
        press(keys);
        waitFor(() -> GameState.state == 19);
        press(SOFT_RIGHT);
        waitFor(() -> GameState.state == 1);
    }

    /** Holding 9 advances to stage 1. */
    static void stageOne() {
        GameScreen.instance.keyPressed('9');
        waitFor(() -> GameState.state == 23);
        GameScreen.instance.keyReleased('9');
        press(SOFT_LEFT);
        waitFor(() -> GameState.state == 1 && GameState.stage == 1);
    }

    /** In stage 1 the cursor opens on tile (7, 10), next to both bandits: the fighter walks there. */
    static void nextToBandits() {
        press("0*");
        waitFor(() -> GameState.state == 17);
        press(SOFT_RIGHT);
        waitFor(() -> GameState.state == 1);
        press("0");
    }

    /** Digits, * and #: their key codes are their characters. */
    static void press(String keys) {
        for (char k : keys.toCharArray()) {
            press(k);
        }
    }

    static void press(int key) {
        GameScreen.instance.keyPressed(key);
        GameScreen.instance.keyReleased(key);
    }

    /** Through the emulator's own key path, which also sets the canvas's key states (arrows). */
    static void hostPress(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
