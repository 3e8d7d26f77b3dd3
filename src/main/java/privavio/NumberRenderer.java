/*
 * Draws non-negative integers from a strip of digit images loaded once from /number.png. Digits go
 * right to left from the least significant, each 8 pixels further left, ending just left of x.
 */
package privavio;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class NumberRenderer {

    private static Image numberImage = null;

    static void loadNumberImage() {
        numberImage = null;
        try {
            // On IOException a message is logged and the image stays null.
            numberImage = Image.createImage("/number.png");
        } catch (IOException e) {
            System.out.println("无法读取数字！");
            numberImage = null;
        }
    }

    public static void drawNumber(Graphics g, int number, int x, int y) {
        int i = 0;
        // The do-while draws a single 0 for zero. For example, 305 at x = 100 draws 5 at 92, 0 at
        // 84 and 3 at 76, each cut from the 5x9 cell starting at column digit times 5.
        do {
            int b = number % 10;
            g.drawRegion(numberImage, b * 5, 0, 5, 9, Sprite.TRANS_NONE, x - (i << 3) - 8, y, Graphics.TOP | Graphics.LEFT);
            number /= 10;
            i++;
        } while (number > 0);
    }
}
