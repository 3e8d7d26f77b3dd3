/*
 * Drives the running game with key presses and reads its static state to check play on a stage:
 * pausing, the play menu and saving, party selection and focus, resting, guarding, walking with
 * the cursor, talking, fighting, the cheat code, the held-nine restart and digit drawing. Each
 * test begins with play("5") or start(), relying on the Game helpers to put the shared static
 * state (GameState, Scene, TextRenderer.player) at a known point. Checks that depend on later
 * frames poll with waitFor or sleep, while checks made straight after press expect the key to take
 * effect at once.
 */
package privavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static privavio.Game.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.Actor;
import unnamed.Npc;
import unnamed.Scene;

public class StageTest {

    /**
     * Casts the i-th entry of Scene.actors; after play("5") index 0 is the focused actor, as the
     * selection test asserts.
     */
    private static Actor actor(int i) {
        return (Actor) Scene.actors.elementAt(i);
    }

    @Test
    public void pauseKeyAndHostPause() {
        play("5");
        // The left soft key takes play (state 1) to state 21, and the same key brings it back.
        press(SOFT_LEFT);
        assertEquals(21, GameState.state);
        press(SOFT_LEFT);
        assertEquals(1, GameState.state);
        press("9"); // the hero walks to the guard
        // Pausing must freeze the walk begun by '9': x sampled after 150 ms must match x 300 ms
        // later, and after startApp it must change again.
        Chanwu.instance.pauseApp();
        sleep(150);
        int x = Scene.focused.x;
        sleep(300);
        assertEquals(x, Scene.focused.x);
        Chanwu.instance.startApp();
        waitFor(() -> Scene.focused.x != x);
    }

    @Test
    public void playMenuSavesAndReturnsToTitle() throws Exception {
        play("5");
        press("##");
        assertEquals(1, GameState.state);
        press("#3*");
        assertEquals(1, GameState.state);
        // Succeeds only because '#3*' just wrote a save, so the load also proves that the menu
        // entry saved.
        GameState.load(false); // throws without a save
        press("#0");
        // After '#0' the cursor sits at index 1; from there '3*' leads to the title, state 0.
        assertEquals(1, GameState.menu.cursorIndex);
        press("3*");
        assertEquals(0, GameState.state);
    }

    @Test
    public void selectionStepsAndFocusMovesThroughTheParty() {
        play("5");
        // '3' moves the selection to actor 1 while focus stays on actor 0; the right soft key
        // hands focus to the selection, and '11' then leaves the selection on actor 2.
        press("3");
        assertSame(actor(1), Scene.selection);
        assertSame(actor(0), Scene.focused);
        press(SOFT_RIGHT);
        assertSame(actor(1), Scene.focused);
        press("11");
        assertSame(actor(2), Scene.selection);
    }

    @Test
    public void ownTargetRests() {
        play("5");
        // '7' makes the focused actor its own target; '*' on that target rests, so hp goes from 3
        // back to 10.
        press("7");
        assertSame(Scene.focused, Scene.target);
        Scene.focused.hp = 3;
        press("*");
        assertEquals(10, Scene.focused.hp);
    }

    @Test
    public void guardTogglesRestingPose() {
        play("5");
        press(SOFT_RIGHT);
        // Each '*' flips actor 1's action, from 16 to 20 and back to 16, so a second press undoes
        // the first.
        press("*");
        assertEquals(20, actor(1).action);
        press("*");
        assertEquals(16, actor(1).action);
    }

    @Test
    public void cursorWalkEndsTurnAndEachAnswerCounts() throws Exception {
        play("5");
        stageOne();
        press("0");
        hostPress(-3); // left
        // The cursor is moved left to x 96, and confirming with '*' walks the hero there through
        // state 7 before the turn ends in state 17 with phase 2.
        waitFor(() -> TextRenderer.player.cursorX == 96);
        press("*");
        waitFor(() -> GameState.state == 7);
        waitFor(() -> GameState.state == 17 && TextRenderer.player.phase == 2);
        assertEquals(96, Scene.focused.x);
        press(SOFT_LEFT); // saves
        waitFor(() -> GameState.state == 1);
        hostPress(-1); // up
        waitFor(() -> TextRenderer.player.cursorY == 144);
        press("*");
        waitFor(() -> GameState.state == 17);
        press(SOFT_RIGHT); // does not
        waitFor(() -> GameState.state == 1);
        // Two answers raised turns to 2, but loading gives 1, so only the first answer (the left
        // soft key) wrote a save.
        assertEquals(2, TextRenderer.player.turns);
        GameState.load(false);
        assertEquals(1, TextRenderer.player.turns);
    }

    @Test
    public void talkOpensDialogThatHoldsAndGoesOn() {
        play("5");
        // '9' starts talk with the focused Npc. The dialog in state 32 still holds 2.5 s after the
        // left soft key, and only the right soft key ends it and clears talking.
        press("9");
        assertTrue(((Npc) Scene.focused).talking);
        waitFor(() -> GameState.state == 32);
        press(SOFT_LEFT);
        sleep(2500);
        assertNotNull(TextRenderer.player.dialog);
        press(SOFT_RIGHT);
        waitFor(() -> GameState.state == 1);
        assertFalse(((Npc) Scene.focused).talking);
    }

    @Test
    public void fighterHitsOnlyNextToTargetAndNotWhileGuarding() {
        play("5");
        stageOne();
        press("*");
        // Away from the bandits the target keeps its full 10 hp; after '9' sets action 3, '*'
        // still does no damage.
        assertEquals(10, Scene.target.hp);
        nextToBandits();
        press("9*");
        assertEquals(3, Scene.focused.action);
        assertEquals(10, Scene.target.hp);
    }

    @Test
    public void hitIsStruckBackAndFallenFighterLoses() {
        play("5");
        stageOne();
        nextToBandits();
        press("*");
        // A hit takes 1 to 3 hp off the target's 10, and the blow struck back lowers the fighter's
        // hp; at 1 hp the next exchange reaches state 22.
        assertTrue(Scene.target.hp >= 7 && Scene.target.hp < 10);
        assertTrue(Scene.focused.hp < 10);
        Scene.focused.hp = 1;
        press("*");
        waitFor(() -> GameState.state == 22);
        press(SOFT_LEFT);
        assertEquals(0, GameState.state);
    }

    @Test
    public void cheatFellsAtOnceAndLastStageClearedEnds() {
        play("#1618119#");
        stageOne();
        nextToBandits();
        press("*");
        // With the code entered, one '*' sets actor 1's action to 17 and the fighter takes no
        // damage; '7*' then reaches state 23 with subState 0.
        assertEquals(17, actor(1).action);
        assertEquals(10, Scene.focused.hp);
        press("7*");
        waitFor(() -> GameState.state == 23);
        assertEquals(0, GameState.subState);
        press(SOFT_LEFT);
        assertEquals(0, GameState.state);
    }

    @Test
    public void holdNineAdvancesOrRetriesAndElderRetries() {
        play("5");
        stageOne();
        assertEquals(1, GameState.subState);
        // keyPressed and keyReleased are called directly so that '9' stays held until the
        // fighter's action reaches 16.
        GameScreen.setSoftKeyMode((byte) 1);
        GameScreen.instance.keyPressed('9'); // the fighter guards, then the stage restarts
        waitFor(() -> Scene.focused.action == 16);
        GameScreen.instance.keyReleased('9');
        // Releasing after the held '9' leaves stage at 1, so the restart keeps the stage.
        assertEquals(1, GameState.stage);
        play("5");
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        press("9");
        // Two right soft presses then '9' leave focus on actor 0.
        assertSame(actor(0), Scene.focused);
    }

    @Test
    public void drawNumberPutsDigitsRightToLeft() {
        start();
        Image image = Image.createImage(100, 9);
        // Draws 305 with its right edge at x 100. Along row 4 each digit is 5 px wide at an 8 px
        // pitch, so ink falls on x 76–80, 84–88 and 92–96, and x 97–99 stays blank. A pixel counts
        // as ink when its low byte is under 0xF0.
        NumberRenderer.drawNumber(image.getGraphics(), 305, 100, 0);
        int[] row = new int[100];
        image.getRGB(row, 0, 100, 0, 4, 100, 1);
        for (int x = 70; x < 100; x++) {
            boolean digit = x >= 76 && x < 97 && (x - 76) % 8 < 5;
            assertEquals("x " + x, digit, (row[x] & 0xFF) < 0xF0);
        }
    }
}
