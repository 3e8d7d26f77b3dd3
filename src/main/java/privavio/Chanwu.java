/*
 * Holds the MIDlet lifecycle for the game. The first startApp builds the full-screen GameScreen,
 * starts its game thread and shows it. After that, startApp and pauseApp only switch the screen's
 * static paused flag. The constructor stores the static instance so that quitApp and
 * over_time_limit can reach the MIDlet and its Display. quitApp is the exit path. over_time_limit
 * compares today's date with the TO_ constants and shows a warning Alert once that date has been
 * reached.
 */
package privavio;

import java.util.Calendar;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.SoundManager;

public class Chanwu extends MIDlet {

    public static Chanwu instance = null;
    public GameScreen displayable = null;
    private static boolean gameContinue = true;

    public static final int TO_YEAR = 2009;
    public static final int TO_MONTH = 11;
    public static final int TO_DAY = 20;

    public static boolean is_game_continue() {
        return gameContinue;
    }

    public Chanwu() {
        instance = this;
        displayable = null;
        System.gc();
    }

    public void startApp() {
        gameContinue = true;
        // Only the first start builds the screen. A restart after pauseApp skips straight to
        // resume, so the game thread and all game state survive a pause.
        if (displayable == null) {
            displayable = new GameScreen();
            displayable.setFullScreenMode(true);
            try {
                displayable.startGame();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Display.getDisplay(this).setCurrent(displayable);
        }
        GameScreen.resume();
    }

    public void pauseApp() {
        GameScreen.pause();
    }

    public void prevent_quit_loop() {
        while (true) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Teardown happens only on unconditional destruction. quitApp passes false, so its call does
     * nothing here, and quitApp calls notifyDestroyed itself.
     */
    public void destroyApp(boolean unconditional) {
        if (unconditional) {
            instance.displayable.detachThread();
            instance.displayable = null;
            instance.notifyDestroyed();
            instance = null;
        }
    }

    public static void quitApp() {
        gameContinue = false;
        if (instance != null) {
            instance.destroyApp(false);
            instance.notifyDestroyed();
            SoundManager.stopSound();
        }
    }

    public void open_wap() {
        try {
            this.platformRequest("http://wap.portal.example/");
            // State 24 is set only when the platform accepts the request; on
            // ConnectionNotFoundException the state stays unchanged.
            GameState.setState((byte) 24);
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public boolean over_time_limit() {
        Calendar cal = Calendar.getInstance();
        for (int i1 = 0; i1 < 2000; i1++) {
            i1++;
            System.out.println(i1);
        }
        // Calendar.MONTH counts from zero, hence the +1 before comparing with TO_MONTH. The check
        // goes year, then month, then day, and the limit day itself already counts as beyond
        // because the day test is >=.
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        boolean beyond = false;
        if (year > TO_YEAR) {
            beyond = true;
        } else if (year == TO_YEAR) {
            if (month > TO_MONTH) {
                beyond = true;
            } else if (month == TO_MONTH) {
                if (day >= TO_DAY) {
                    beyond = true;
                }
            }
        }
        if (beyond) {
            Alert alert;
            alert = new Alert("警告", "出错了:", null, AlertType.WARNING);

            Display.getDisplay(Chanwu.instance).setCurrent(alert);
        }
        return beyond;
    }
}
