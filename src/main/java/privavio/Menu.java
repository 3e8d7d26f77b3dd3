/*
 * Holds the title, play and help lists and the texts of each GameState screen, and draws them for
 * the current state. list picks the list the cursor moves over from GameState.state, and
 * handleEvent steps cursorIndex across it with wrapping. draw fills a centred box for the state's
 * text, a box for the list with the cursor item highlighted, and soft-key labels in the bottom
 * corners.
 */
package privavio;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The screen's own texts and lists, for the current GameState.state. */
public class Menu {

    /**
     * Order matters: GameState.updateState acts on cursor positions 0 to 4 in this order.
     */
    private static final String[] TITLE = {"新游戏", "继续游戏", "帮助", "更多游戏", "退出"};
    /**
     * Player.openMenu reads positions 0 继续, 1 存档, 2 返回标题.
     */
    private static final String[] PLAY = {"继续", "存档", "返回标题"};
    // The help pages; the cursor is the page.
    private static final String[] HELP = {
        "1/3：上一个/下一个\n右软键：换选择或换人\n7：换目标\n*：行动，对自己则休息\n#：菜单  左软键：暂停",
        "0：光标  方向键：移动\n*：走到光标处\n9：交谈或防御\n长按9：重来或过关"};
    /**
     * Indexed by GameState.stage on the state 19 intro.
     */
    private static final String[] AIMS = {"教学：按9与村民交谈", "击败路上的强盗"};
    public int cursorIndex = 0;

    // The list the cursor moves over in this state, or null.
    private static String[] list() {
        byte s = GameState.state;
        // Only states 0, 5 and 33 have lists; null makes handleEvent ignore up and down.
        return s == 0 ? TITLE : s == 5 ? PLAY : s == 33 ? HELP : null;
    }

    /** 241 up, 243 down, wrapping over the current list; 250 back to 0. */
    public void handleEvent(short event, Object arg) {
        String[] l = list();
        if (event == 250) {
            cursorIndex = 0;
        } else if (l != null && (event == 241 || event == 243)) {
            // event - 242 is -1 for 241 and +1 for 243, and adding the length keeps the sum
            // non-negative before the modulo. On the five-item title, cursor 0 with 241 gives (0 -
            // 1 + 5) % 5 = 4, the last item.
            cursorIndex = (cursorIndex + event - 242 + l.length) % l.length;
        }
    }

    public void draw(Graphics g) {
        int w = TileMap.current.width;
        int h = TileMap.current.height;
        int lh = g.getFont().getHeight();
        byte s = GameState.state;
        String text = null, left = null, right = null;
        switch (s) {
            case 6:
                text = "开启声音？";
                left = "是";
                right = "否";
                break;
            case 34:
                text = "Chanwu";
                break;
            case 33:
                // The cursor is the page; setState zeroes it on entry and handleEvent's wrap keeps
                // it within HELP.
                text = HELP[cursorIndex];
                left = "返回";
                right = "翻页";
                break;
            case 24:
                text = "已交给浏览器";
                break;
            case 19:
                // No aim past the last stage (the cheat code may start there).
                text = "第" + (GameState.stage + 1) + "关" + (GameState.stage < AIMS.length ? "\n" + AIMS[GameState.stage] : "");
                right = "开始";
                break;
            case 17:
                text = "第" + (TextRenderer.player.turns + 1) + "回合结束\n保存进度？";
                left = "是";
                right = "否";
                break;
            case 21:
                text = "暂停";
                left = "继续";
                break;
            case 22:
                text = "失败";
                left = "返回";
                break;
            case 23:
                text = GameState.subState == 1 ? "过关" : "通关";
                left = "继续";
                break;
            default:
                break;
        }
        // Screens before play cover the whole screen.
        if (s == 6 || s == 34 || s == 0 || s == 33 || s == 24) {
            g.setColor(0);
            g.fillRect(0, 0, w, h);
        }
        if (text != null) {
            Vector lines = TextRenderer.wrapText(text, g.getFont(), w - 16, "");
            // Centres the lines vertically, and the box reaches 4 px above and below them.
            int top = (h - lines.size() * lh) / 2;
            g.setColor(0);
            g.fillRect(8, top - 4, w - 16, lines.size() * lh + 8);
            TextRenderer.drawLines(g, lines, w / 2, top, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
        }
        // The help list is shown a page at a time in the text box, so it is not also drawn as a
        // list.
        String[] l = s == 33 ? null : list();
        if (l != null) {
            g.setColor(0);
            g.fillRect(w / 4, h / 3 - 4, w / 2, l.length * lh + 8);
            for (int i = 0; i < l.length; i++) {
                g.setColor(i == cursorIndex ? 0xFFD800 : 0xFFFFFF);
                g.drawString((i == cursorIndex ? "> " : "") + l[i], w / 2, h / 3 + i * lh, Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.setColor(0xFFFFFF);
        if (left != null) {
            g.drawString(left, 0, h - TextRenderer.softKeyOffsetY, Graphics.TOP | Graphics.LEFT);
        }
        if (right != null) {
            // Placed by its character count times softKeyWidth, so the label ends near the right
            // edge.
            g.drawString(right, w - TextRenderer.softKeyWidth * right.length(), h - TextRenderer.softKeyOffsetY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
