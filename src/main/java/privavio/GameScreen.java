/*
 * Runs the game as a GameCanvas driven by its own thread. startGame launches run, which fixes font
 * metrics and the 240x320 size, initialises every subsystem, sets ready, and then loops: each pass
 * calls paint on the off-screen Graphics, flushes it and sleeps so that a frame lasts at least 60
 * ms. On the game thread, paint samples the keys, advances Hud, Scene, TextRenderer, GameState and
 * TileMap, then draws their layers. Key events arrive on the host's event thread through
 * keyPressed, which changes the shared static state of GameState, Scene and TextRenderer.player
 * between frames. askConfirm blocks the game thread until a soft key pressed in keyPressed ends
 * the wait. The loop ends when running turns false, and then quitApp exits the MIDlet.
 */
package privavio;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.Actor;
import unnamed.Monster;
import unnamed.Npc;
import unnamed.Overlay;
import unnamed.Scene;
import unnamed.SoundManager;

public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Set once at the start of each game-thread paint, so every update in that frame sees the same
     * key bits.
     */
    public static int keyStates = 0;
    private static int pendingKeys = 0;
    private static boolean running = true;
    /**
     * Written by the MIDlet lifecycle calls and read by the game loop on another thread, hence
     * volatile.
     */
    private static volatile boolean paused = false;
    private boolean ready = false;
    private Thread gameThread;
    /**
     * Replaced at the start of run, because the buffer obtained here predates setFullScreenMode.
     */
    public Graphics screen = getGraphics();
    private long frameTime;
    private long frameStartTime;
    private long frameDuration;
    private boolean gcEnabled = false;
    /**
     * Holds only 0 or 1. It decides whether a long press of 9 calls Scene.retry or Scene.advance,
     * and which of cycleSelection and moveSelection keys 1, 3 and the right soft key use.
     */
    private static byte softKeyMode = 0;
    /**
     * 0 means no hold is in progress. Pressing 9 sets it to 1, each frame raises it, and releasing
     * 9 cancels it.
     */
    private int holdCounter = 0;
    /**
     * Together with dialogResult, this is the handshake between askConfirm on the game thread and
     * keyPressed on the event thread.
     */
    private boolean waitingDialog = false;
    private boolean dialogResult = false;
    public static GameScreen instance = null;
    /**
     * Collects digits typed in state 0 until a '#' closes the code.
     */
    private static String inputBuffer = "";

    public static void setSoftKeyMode(byte mode) {
        // Any other value is ignored, so the mode can only ever be 0 or 1.
        if (mode == 0 || mode == 1) {
            softKeyMode = mode;
        }
    }

    protected GameScreen() {
        // Passing false keeps key events flowing, so keyPressed and keyReleased are called besides
        // getKeyStates.
        super(false);
        instance = this;
        running = true;
        ready = false;
    }

    public static boolean isRunning() {
        return running;
    }

    public final void startGame() {
        // Only this thread runs the frame logic in paint; every other caller just shows the
        // buffer.
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final void detachThread() {
        // With the reference gone, no thread matches gameThread, so any later paint only shows the
        // buffer.
        gameThread = null;
    }

    public final void paint(Graphics g) {
        // The host calls paint too, on its own thread, when it repaints the screen: that call only
        // shows the off-screen buffer, or the frame would run twice and askConfirm block the keys.
        if (Thread.currentThread() != gameThread) {
            super.paint(g);
            return;
        }
        // Until run has finished every init call, frames are skipped so that updates never touch
        // uninitialised subsystems.
        if (!ready) {
            return;
        }

        keyStates = getKeyStates();
        pendingKeys = 0;
        if (holdCounter != 0) {
            // The comparison uses the value before the increment. Starting from 1, it fires when
            // the value reaches 11, on the eleventh frame after the press (about 660 ms at 60 ms
            // per frame), and then resets.
            if (holdCounter++ > 10) {
                if (softKeyMode == 1) {
                    Scene.retry();
                } else {
                    Scene.advance();
                }
                holdCounter = 0;
            }
        }
        // Every update runs before any drawing, so each layer draws state from the same frame.
        // Drawing goes back to front: each later call paints over the earlier ones.
        Hud.update();
        Scene.update();
        TextRenderer.updateAnimation();
        GameState.updateState();
        TileMap.current.refresh();
        Hud.draw(g);
        Overlay.draw(g);
        Scene.drawSprites(g);
        Scene.drawBackground(g);
        Scene.drawEffects(g);
        Overlay.drawForeground(g);
        GameState.menu.draw(g);
        TextRenderer.drawText(g);

        // Leaves the colour white for whatever draws next on this Graphics.
        g.setColor(255, 255, 255);
    }

    /**
     * Must run on the game thread, because it draws into screen and flushes. keyPressed must be
     * free to run meanwhile, since only it clears waitingDialog. The result is true for the left
     * soft key (-6) and false for the right one (-7).
     */
    public final boolean askConfirm(byte target) {
        String message = null;
        Vector lines = null;
        int width = TileMap.current.width;
        int height = TileMap.current.height;
        waitingDialog = true;
        screen.setColor(0);
        screen.fillRect(0, 0, width, height);
        screen.setColor(0x00FFD800);
        message = "如果从新开始游戏，将删除原有存档，确定吗？";
        // The wrapped block is centred vertically: on a 320-pixel screen with three 16-pixel
        // lines, y = (320 - 48) / 2 = 136.
        lines = TextRenderer.wrapText(message, screen.getFont(), width, "");
        TextRenderer.drawLines(screen, lines, width / 2, (height - lines.size() * screen.getFont().getHeight()) / 2,
                Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
        // The yes label sits at the bottom left and the no label at the bottom right, matching the
        // soft keys that keyPressed maps to true and false.
        screen.drawString("是", 0, height - TextRenderer.softKeyOffsetY, Graphics.TOP | Graphics.LEFT);
        screen.drawString("否", width - TextRenderer.softKeyWidth, height - TextRenderer.softKeyOffsetY, Graphics.TOP | Graphics.LEFT);
        while (waitingDialog) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each 50 ms pass flushes again, so the prompt stays visible while the loop waits.
            flushGraphics();
        }
        return dialogResult;
    }

    public final void run() {
        Runtime runtime = Runtime.getRuntime();
        runtime.totalMemory();
        // Font metrics are taken before TextRenderer.init, and every loader runs before ready is
        // set, so paint never sees half-built state. The screen size is fixed at 240x320.
        // setFullScreenMode has given the canvas a new off-screen buffer since screen was taken.
        screen = getGraphics();
        screen.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        TextRenderer.setCharWidth(screen.getFont().charWidth('国'));
        TextRenderer.setLineHeight(screen.getFont().getHeight());
        TileMap.setSize(240, 320);
        screen.setClip(0, 0, 240, 320);
        TextRenderer.init();
        Scene.init();
        Hud.init();
        Overlay.init();
        NumberRenderer.loadNumberImage();
        GameState.init();
        ready = true;
        System.gc();

        // The RNG is seeded after all init calls, so nothing random runs before seeding.
        Rng.random.setSeed(System.currentTimeMillis());

        while (running) {
            // While paused, no frame is drawn and no sleep happens; the loop only checks the flag
            // again.
            if (!paused) {
                frameStartTime = System.currentTimeMillis();
                paint(screen);
                if (gcEnabled) {
                    System.gc();
                }
                runtime.freeMemory();
                flushGraphics();
                frameTime = System.currentTimeMillis();
                frameDuration = frameTime - frameStartTime;
                //每帧至少60毫秒，不足时适当休眠，弥补差距
                if (frameDuration > 60L) {
                    // Any frame over 60 ms is clamped to 59, so every frame still sleeps at least
                    // 1 ms. For example, 25 ms of work sleeps 35 ms, and 80 ms of work sleeps 1
                    // ms.
                    frameDuration = 59L;
                }
                if (frameDuration < 60L) {
                    try {// 时间补位
                        Thread.sleep(60L - frameDuration);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                frameTime = System.currentTimeMillis();
            }
        }
        // Reached only after running is cleared, by key -11 or stop().
        Chanwu.quitApp();
    }

    protected final void keyReleased(int keyCode) {
        // Only releasing 9 matters here: it cancels a hold that paint is counting.
        switch (keyCode) {
            case KEY_NUM9:
                holdCounter = 0;
                break;
            default:
                break;
        }
    }

    protected final void keyPressed(int keyCode) {
        // This is checked before the dialog handling, so in this state every key is dropped, the
        // dialog soft keys included.
        if (GameState.state == 7 && Scene.mode == 1) {
            return;
        }
        // While askConfirm waits, only the two soft keys act, and every other key is swallowed.
        if (waitingDialog) {
            if (keyCode == -6) {
                dialogResult = true;
                waitingDialog = false;
            }
            if (keyCode == -7) {
                dialogResult = false;
                waitingDialog = false;
            }
            return;
        }

        switch (keyCode) {
            case -11:
                // The loop finishes its current pass and then exits through quitApp.
                running = false;
                break;
            case -603:
            case -601:
            case -6:
                // These tests are separate ifs, not a chain, so each one reads the state that an
                // earlier test may just have set. For example, 21 becomes 1, and none of the later
                // tests then match 1.
                if (GameState.state == 1 || GameState.state == 5) {
                    GameState.setState((byte) 21);
                } else if (GameState.state == 21) {
                    GameState.setState((byte) 1);
                }
                if (GameState.state == 22
                        || GameState.state == 23) {
                    if (GameState.subState == 0) {
                        GameState.setState((byte) 0);
                    } else {
                        GameState.setState((byte) 1);
                    }
                }

                if (GameState.state == 33) {
                    GameState.setState((byte) 0);
                }
                // In state 6 the left key toggles the sound and moves to state 34.
                if (GameState.state == 6) {
                    SoundManager.pauseOrResume();
                    GameState.setState((byte) 34);
                } else {
                    // Phase 2 becomes 0 and phase 3 becomes 1, a turn is counted, and confirmed
                    // records that the left key was used; the right-key branch stores false
                    // instead.
                    if (GameState.state == 17 && (TextRenderer.player.phase == 2 || TextRenderer.player.phase == 3)) {
                        TextRenderer.player.turns++;
                        TextRenderer.player.phase -= 2;
                        TextRenderer.player.confirmed = true;
                    }
                    if (GameState.state == 32) {
                        TextRenderer.setLocked(true);
                    }
                }
                break;
            case -7:
            case 701:
            case 703:
                if (GameState.state == 1 || GameState.state == 5) {
                    // Whichever call runs, the mode is kept only if the new selection is the
                    // focused actor; otherwise it flips.
                    if (softKeyMode == 1) {
                        Scene.cycleSelection(1);
                        if (Scene.selection == Scene.focused) {
                            softKeyMode = 1;
                        } else {
                            softKeyMode = 0;
                        }
                    } else {
                        Scene.moveSelection(1);
                        if (Scene.selection == Scene.focused) {
                            softKeyMode = 0;
                        } else {
                            softKeyMode = 1;
                        }
                    }
                }
                if (GameState.state == 22
                        || GameState.state == 23) {
                    TextRenderer.player.refresh = true;
                }
                if (GameState.state == 33) {
                    TextRenderer.player.refresh = true;
                }
                if (GameState.state == 19) {
                    TextRenderer.player.refresh = true;
                }
                if (GameState.state == 17 && GameState.stage == 0) {
                    TextRenderer.player.refresh = true;
                }
                if (GameState.state == 32) {
                    TextRenderer.setLocked(false);
                }
                if (GameState.state == 6) {
                    GameState.setState((byte) 34);
                } else {
                    if (GameState.state == 17 && (TextRenderer.player.phase == 2 || TextRenderer.player.phase == 3)) {
                        TextRenderer.player.turns++;
                        TextRenderer.player.phase -= 2;//切换阶段
                        TextRenderer.player.confirmed = false;
                    }
                }
                break;
            case KEY_POUND:
                // Toggles between states 1 and 5 only while no dialog is open, then always
                // forwards event 250 to the menu.
                if (TextRenderer.player.dialog == null) {
                    if (GameState.state == 1) {
                        GameState.setState((byte) 5);
                    } else if (GameState.state == 5) {
                        GameState.setState((byte) 1);
                    }
                    GameState.menu.handleEvent((short) 250, null);
                }
                break;
            case KEY_STAR:
                if (GameState.state == 5) {
                    TextRenderer.player.openMenu();
                } else {
                    // The else branch runs only when something is focused, its flags are neither
                    // 8196 nor 8200, and the map is in mode 10, the cursor mode that key 0
                    // switches on.
                    if (Scene.focused == null || Scene.focused.flags == 8196 || Scene.focused.flags == 8200 || TileMap.current.mode != 10) {
                        // The flags above bit 12 form a group. 8196 >> 12 is 2, so the actors
                        // tested below never attack here.
                        if (Scene.focused != null && Scene.focused.action == 16 && (Scene.focused.flags >> 12) == 1) {
                            ((Monster) Scene.focused).attack();
                        }

                        if (Scene.focused != null && Scene.focused.flags == 8196) {
                            if (Scene.focused.action != 20) {
                                Scene.focused.setAction((byte) 20);
                            } else {
                                Scene.focused.setAction((byte) 16);
                            }
                        }
                    } else {
                        Scene.focused.moveTo(TextRenderer.player.cursorX, TextRenderer.player.cursorY, true);
                        // The focused actor gets the cursor's pixel position, while the player
                        // gets tile coordinates: shifting right by 4 divides by 16.
                        TextRenderer.player.moveTo(TextRenderer.player.cursorX >> 4, TextRenderer.player.cursorY >> 4);
                    }
                }

                // When the focused actor is the target, the target receives message 6 and is
                // marked dirty.
                if (Scene.target != null && Scene.focused == Scene.target) {
                    Actor.sendMessage((short) 6, Scene.target);
                    Scene.target.dirty = true;
                }

                // Outside states 1 and 5, star also switches per-frame garbage collection in run;
                // switching it off runs one last collection.
                if (GameState.state != 1 && GameState.state != 5) {
                    if (gcEnabled) {
                        System.gc();
                    }
                    gcEnabled = !gcEnabled;
                }
                break;
            case KEY_NUM3:
                if (GameState.state == 1 || GameState.state == 5) {
                    if (softKeyMode == 0) {
                        // Key 3 steps the selection forward and key 1 steps it back. softKeyMode 0
                        // uses cycleSelection here, the opposite of the right-soft-key branch.
                        Scene.cycleSelection(1);
                    } else {
                        Scene.moveSelection(1);
                    }
                }
                TextRenderer.player.clearSelection();
                GameState.menu.handleEvent((short) 243, null);
                break;
            case KEY_NUM9:
                // Group-1 actors switch to action 3. Otherwise, with a focused actor other than
                // 8200 and a target whose action is not 17, the focused Npc walks to the target,
                // is marked talking, and event 249 goes to the scene.
                if (Scene.focused != null && (Scene.focused.flags >> 12) == 1) {
                    Scene.focused.setAction((byte) 3);
                } else {
                    if (Scene.focused == null || Scene.focused.flags == 8200 || Scene.target == null || Scene.target.action == 17) {
                        if (Scene.focused != null && Scene.focused.flags == 8200) {
                            Scene.retry();
                        }
                    } else {
                        Scene.focused.moveTo(Scene.target.x, Scene.target.y, true);
                        ((Npc) Scene.focused).talking = true;
                        Scene.sendEvent((short) 249, null);
                    }
                }
                // Set on every press of 9, so holding it triggers retry or advance in paint.
                holdCounter = 1;
                break;
            case KEY_NUM1:
                if (GameState.state == 1 || GameState.state == 5) {
                    if (softKeyMode == 0) {
                        Scene.cycleSelection(-1);
                    } else {
                        Scene.moveSelection(-1);
                    }
                }
                TextRenderer.player.clearSelection();
                GameState.menu.handleEvent((short) 241, null);
                break;
            case KEY_NUM0:
                if (GameState.state == 1 || GameState.state == 5) {
                    // Only after stage 0 does 0 switch the map between mode 0 and cursor mode 10.
                    // At stage 0 it just moves the menu cursor to entry 1.
                    if (GameState.stage > 0) {
                        if (TileMap.current.mode == 0) {
                            TileMap.setMode((byte) 10);

                            // The cursor snaps to the tile grid at the view centre: with x = 100
                            // and width 240, (100 + 120) / 16 = 13, and 13 << 4 = 208.
                            TextRenderer.player.cursorX = (TileMap.current.x + TileMap.current.width / 2) / 16 << 4;
                            TextRenderer.player.cursorY = (TileMap.current.y + TileMap.current.height / 2) / 16 << 4;
                            TextRenderer.player.setMode((byte) 1);
                            // Actors in action 16 or 20 are put into action 2 while the cursor
                            // mode is on.
                            if (Scene.focused != null && (Scene.focused.action == 16 || Scene.focused.action == 20)) {
                                Scene.focused.setAction((byte) 2);
                            }
                        } else {
                            TileMap.setMode((byte) 0);
                            TextRenderer.player.setMode((byte) 2);
                        }
                    } else {
                        GameState.menu.cursorIndex = 1;
                    }
                }
                GameState.menu.handleEvent((short) 240, null);
                break;
            case KEY_NUM7:
                if (Scene.target != null && Scene.target.action != 17) {
                    // Taking the target as the selection also resets softKeyMode to 0.
                    Scene.selection = Scene.target;
                    softKeyMode = 0;
                    TextRenderer.player.cycleTarget();
                }
                // Always runs once, and runs twice when a target other than action 17 was taken.
                TextRenderer.player.cycleTarget();
                break;
            case KEY_NUM5:
                if (GameState.state == 0) {
                    TextRenderer.player.refresh = true;
                }
                break;
            default:
                break;
        }
        // In state 0, digits and '#' also feed the code buffer after the normal handling above;
        // subtracting KEY_NUM0 and adding '0' turns the key code into its character.
        if (GameState.state == 0) {
            if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                handleCodeInput((char) (keyCode - KEY_NUM0 + '0'));
            }
            if (keyCode == KEY_POUND) {
                handleCodeInput('#');
            }
        }
    }

    public static void stop() {
        // The loop ends after its current pass, and run then exits through quitApp.
        running = false;
    }

    public static void pause() {
        // Called from pauseApp; resume is called from startApp.
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    // 秘籍输入，以#结束
    private static void handleCodeInput(char code) {
        // The buffer grows until a '#' arrives, and is cleared on every '#' whether or not it
        // matched. A match acts only in state 0 with fewer than 2 attempts: it loads a save,
        // ignores any load failure and turns cheat mode on either way.
        inputBuffer += code;

        if (code == '#') {
            if (inputBuffer.equals("1618119#")) {
                if (GameState.attempts < 2) {
                    if (GameState.state == 0) {
                        GameState.pendingAction = 2;
                        try {
                            GameState.load(false);
                        } catch (Exception e) {
                        }
                        Scene.setCheatMode(true);
                    }
                }
            }
            inputBuffer = "";
        }
    }
}
