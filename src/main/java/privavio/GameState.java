/*
 * Runs the game's screens as a state machine keyed by the byte `state`, and keeps a save of two
 * ints, stage then turn count, in the record store "chanwu". init creates the Menu and must run
 * before any setState, because setState writes the menu cursor; every change also restarts the
 * frame timer. updateState reads and clears the player's one-frame "go on" flag, then acts on the
 * current state. Title items start afresh or load the save, and play states wait on Scene.mode and
 * the dialog. The end-of-turn prompt may call save. load and save share one record layout, written
 * with DataOutputStream as two big-endian ints in record 1.
 */
package privavio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import unnamed.Npc;
import unnamed.Scene;

/** The state machine: which screen is up and what moves between them; and the save. */
public class GameState {

    /**
     * state picks the screen; subState picks Menu's state 23 text (1 过关, else 通关); pendingAction 1
     * asks for a fresh start on the next frame, 2 starts the stage just loaded.
     */
    public static byte state = 0, subState = 0, pendingAction = 0;
    /**
     * stage is zero-based (Hud shows stage + 1); attempts counts load calls, including ones that
     * throw.
     */
    public static int stage = 0, attempts = 0;
    public static Menu menu = null;
    // Frames since the last setState.
    private static int timer = 0;

    /**
     * Starts on state 6, the sound question Menu draws.
     */
    public static void init() {
        menu = new Menu();
        setState((byte) 6);
    }

    /**
     * Zeroing the cursor and timer here means each list opens on its first item and timed screens
     * count from 0.
     */
    public static void setState(byte s) {
        state = s;
        menu.cursorIndex = 0;
        timer = 0;
    }

    /** Once a frame. A "go on" (player.refresh) not used by this state is dropped. */
    public static void updateState() {
        // Reading and clearing the flag together means a press is used only in the frame it
        // arrives.
        Player p = TextRenderer.player;
        boolean go = p.refresh;
        p.refresh = false;
        timer++;
        switch (state) {
            // Timed screens: setState zeroes timer and each frame adds one, so the switch to the
            // title happens on the 21st frame.
            case 34:
            case 24:
                if (timer > 20) {
                    setState((byte) 0);
                }
                break;
            case 0:
                // Runs on the game thread, so askConfirm may wait here for the soft keys.
                if (pendingAction == 1) {
                    pendingAction = 0;
                    // The confirm is asked only when a save exists; with no record the new game
                    // starts at once, and a refused confirm leaves the title as it is.
                    if (record() == null || GameScreen.instance.askConfirm((byte) 0)) {
                        try {
                            load(true);
                            // Handled by the check just below in this same frame, so a fresh start
                            // reaches the stage intro without a frame's delay.
                            pendingAction = 2;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Scene.retry loads stage GameState.stage and sets state 1, which setState(19)
                // then replaces, so the stage intro is shown first.
                if (pendingAction == 2) {
                    pendingAction = 0;
                    Scene.retry();
                    setState((byte) 19);
                } else if (go) {
                    // Positions follow Menu's TITLE list: 0 新游戏, 1 继续游戏, 2 帮助, 3 更多游戏, and any
                    // other (4) 退出.
                    switch (menu.cursorIndex) {
                        case 0:
                            // Deferred to the next frame, where the check at the top of this
                            // branch runs the confirm.
                            pendingAction = 1;
                            break;
                        case 1:
                            try {
                                load(false);
                                pendingAction = 2;
                            } catch (Exception e) {
                                // No save: stay on the title.
                            }
                            break;
                        case 2:
                            setState((byte) 33);
                            break;
                        case 3:
                            Chanwu.instance.open_wap();
                            break;
                        default:
                            GameScreen.stop();
                            break;
                    }
                }
                break;
            case 33:
                if (go) {
                    // Any go turns the help page: 243 steps the cursor down, wrapping from the
                    // last page to the first.
                    menu.handleEvent((short) 243, null);
                }
                break;
            case 19:
                if (go) {
                    setState((byte) 1);
                }
                break;
            case 1:
            case 5:
                // Scene.mode 1 means an actor is walking, so play waits in state 7.
                if (Scene.mode == 1) {
                    setState((byte) 7);
                }
                // Falls through: a talk may have opened a dialog.
            case 7:
                if (p.dialog != null) {
                    setState((byte) 32);
                } else if (state == 7 && Scene.mode == 0) {
                    p.phase = 2;
                    setState((byte) 17);
                }
                break;
            case 17:
                // phase back at 0 means the prompt was answered; confirmed decides whether stage
                // and turns are saved before play resumes.
                if (p.phase == 0) {
                    if (p.confirmed) {
                        save();
                    }
                    setState((byte) 1);
                }
                break;
            case 32:
                // TextRenderer sets the dialog to null about 20 frames after its last character;
                // the focused actor, if an Npc, loses its speech mark.
                if (p.dialog == null) {
                    if (Scene.focused instanceof Npc) {
                        ((Npc) Scene.focused).talking = false;
                    }
                    setState((byte) 1);
                }
                break;
            default:
                break;
        }
    }

    /** Fresh: deletes the save, stage 0, turn 0. Else reads them from the save, throwing when there is none. */
    public static void load(boolean fresh) throws Exception {
        attempts++;
        if (fresh) {
            try {
                // Deleting the store makes record() return null, so 继续游戏 has nothing to load until
                // the next save.
                RecordStore.deleteRecordStore("chanwu");
            } catch (Exception e) {
                // There was no save.
            }
            stage = 0;
            TextRenderer.player.turns = 0;
        } else {
            byte[] b = record();
            if (b == null) {
                // Callers keep their state on this: the title's 继续游戏 branch catches it and stays
                // on the title.
                throw new Exception("无存档");
            }
            // Same order save writes: stage first, then turns.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
            stage = in.readInt();
            TextRenderer.player.turns = in.readInt();
        }
    }

    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(stage);
            out.writeInt(TextRenderer.player.turns);
            byte[] b = bytes.toByteArray();
            // create true makes the store on the first save; that first record is added and read
            // back as record 1, later saves rewrite it in place.
            RecordStore rs = RecordStore.openRecordStore("chanwu", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(b, 0, b.length);
            } else {
                rs.setRecord(1, b, 0, b.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // Any failure is only printed; the game goes on without a save.
            e.printStackTrace();
        }
    }

    // The saved record, or null when there is none.
    private static byte[] record() {
        try {
            // create false throws when there is no store, and that or any read failure becomes
            // null.
            RecordStore rs = RecordStore.openRecordStore("chanwu", false);
            byte[] b = rs.getRecord(1);
            rs.closeRecordStore();
            return b;
        } catch (Exception e) {
            return null;
        }
    }
}
