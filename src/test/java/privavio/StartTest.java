/*
 * Starts the app fresh and checks what comes first: the sound prompt (state 6), which is painted
 * as a frame and leads through state 34 to the title, and the time-limit check, which reports true
 * and puts an Alert on the display.
 */
package privavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static privavio.Game.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void soundPromptThenNameThenTitle() {
        start();
        assertEquals(6, GameState.state);
        Image shown = Image.createImage(10, 10);
        GameScreen.instance.paint(shown.getGraphics()); // as the host repaints: the frame drawn
        int[] pixel = new int[1];
        shown.getRGB(pixel, 0, 1, 5, 5, 1, 1);
        // A mutable image starts white, so a black centre pixel shows that paint drew over it.
        assertEquals(0, pixel[0] & 0xFFFFFF);
        press(SOFT_LEFT); // music on; without a sound device the error is printed
        assertEquals(34, GameState.state);
        waitFor(() -> GameState.state == 0);
    }

    @Test
    public void expiryCheckStaysInForce() {
        start();
        assertTrue(Chanwu.instance.over_time_limit());
        waitFor(() -> Display.getDisplay(Chanwu.instance).getCurrent() instanceof Alert);
    }
}
