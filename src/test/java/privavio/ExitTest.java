/*
 * Checks that pressing 1 and 5 on the title ends the game loop and leaves GameScreen not running.
 */
package privavio;

import static org.junit.Assert.assertFalse;
import static privavio.Game.*;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitFromTitleEndsTheLoopAndQuits() {
        title();
        press("15");
        waitFor(() -> !Chanwu.is_game_continue());
        assertFalse(GameScreen.isRunning());
    }
}
