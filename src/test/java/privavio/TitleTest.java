/*
 * Checks the title menu: new game with and without a save, continue, the help pages, state 24 and
 * the code entry. GameState.save writes values that the title later reads, and the tests change
 * stage or turns first so that a reset or a load shows in the result.
 */
package privavio;

import static org.junit.Assert.assertEquals;
import static privavio.Game.*;

import org.junit.Test;

public class TitleTest {

    @Test
    public void newGameWithoutSaveStartsStageZero() {
        title();
        // Stage is set to 1 so that the new game's reset to 0 can be seen.
        GameState.stage = 1;
        press("5");
        waitFor(() -> GameState.state == 19);
        assertEquals(0, GameState.stage);
    }

    @Test
    public void newGameOverSaveAsksFirst() {
        title();
        GameState.stage = 1;
        GameState.save();
        press("5");
        // A save makes '5' ask first. pendingAction 0 marks the question, and the sleeps give it
        // time to show before and after the answer.
        waitFor(() -> GameState.pendingAction == 0);
        sleep(200);
        press(SOFT_RIGHT); // no: stay on the title
        sleep(200);
        assertEquals(0, GameState.state);
        press("5");
        waitFor(() -> GameState.pendingAction == 0);
        sleep(200);
        press(SOFT_LEFT); // yes: the save goes
        waitFor(() -> GameState.state == 19);
        assertEquals(0, GameState.stage);
    }

    @Test
    public void continueLoadsTheSaveOrStays() {
        title();
        // '35' picks continue, and with no save it stays on the title.
        press("35");
        sleep(200);
        assertEquals(0, GameState.state);
        GameState.stage = 1;
        TextRenderer.player.turns = 4;
        GameState.save();
        // Stage is reset after saving stage 1 and 4 turns, so the asserted values can only come
        // from the load.
        GameState.stage = 0;
        press("5");
        waitFor(() -> GameState.state == 19);
        assertEquals(1, GameState.stage);
        assertEquals(4, TextRenderer.player.turns);
    }

    @Test
    public void helpPagesTurnAndGoBack() {
        title();
        // '335' opens help in state 33. The right soft key turns to page 1, then from there back
        // to page 0.
        press("335");
        waitFor(() -> GameState.state == 33);
        press(SOFT_RIGHT);
        waitFor(() -> GameState.menu.cursorIndex == 1);
        press(SOFT_RIGHT);
        waitFor(() -> GameState.menu.cursorIndex == 0);
        press(SOFT_LEFT);
        assertEquals(0, GameState.state);
    }

    @Test
    public void moreGamesHandsThePageOn() {
        title();
        // '115' reaches state 24, which then passes back to the title by itself.
        press("115");
        waitFor(() -> GameState.state == 24);
        waitFor(() -> GameState.state == 0);
    }

    @Test
    public void cheatCodeStartsPlayUntilTwoLoadsWereTried() {
        title();
        press("#1618119#");
        waitFor(() -> GameState.state == 19);
        title();
        // With attempts at 2, the same code no longer leaves the title.
        GameState.attempts = 2;
        press("#1618119#");
        sleep(200);
        assertEquals(0, GameState.state);
    }
}
