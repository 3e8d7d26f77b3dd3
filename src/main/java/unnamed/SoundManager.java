package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** The background music: a MIDI player on /music.mid, looping. */
public class SoundManager {

    private static Player player = null;

    /** On when off, off when on. */
    public static void pauseOrResume() {
        if (player != null) {
            stopSound();
            return;
        }
        try {
            player = Manager.createPlayer(SoundManager.class.getResourceAsStream("/music.mid"), "audio/midi");
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            // No sound device.
            e.printStackTrace();
        }
    }

    public static void stopSound() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.close();
            player = null;
        }
    }
}
