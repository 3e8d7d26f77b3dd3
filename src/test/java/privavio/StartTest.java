package privavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static privavio.Game.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {

    @Test
    public void soundPromptThenNameThenTitle() {
        start();
        assertEquals(6, GameState.state);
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
