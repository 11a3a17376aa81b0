import javax.microedition.lcdui.Graphics;

/**
 * The purchase screen (state 110) and the thread that pays through the operator's billing
 * service: menuAction 1 buys a continue, 2 the full version.
 */
public final class Settings implements Runnable {
    /** The full version is bought; saved with the game. */
    public static boolean loading;
    public static boolean canResume;
    public static int menuAction;
    /** 0 the offer, 1 paying, 2 paid, 3 failed, 4 refused. */
    public static int menuState;

    public void run() {
        menuState = 1;
        int answer = OperatorBilling.charge(menuAction);
        // Any answer but PAID or REFUSED counts as failed.
        menuState = answer == OperatorBilling.PAID ? 2 : answer == OperatorBilling.REFUSED ? 4 : 3;
    }

    public static void drawMenu(Graphics g, int w, int h) {
        // Black screen with white lines, centred, 20 pixels apart from 20 above the middle.
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        String[] lines;
        switch (menuState) {
            case 1:
                lines = new String[]{"正在支付", "请稍候"};
                break;
            case 2:
                lines = new String[]{"支付成功", "按任意键继续"};
                break;
            case 3:
                lines = new String[]{"支付失败", "按任意键继续"};
                break;
            case 4:
                lines = new String[]{"支付已取消", "按任意键继续"};
                break;
            default:
                // State 0 and any unknown state show the offer for menuAction.
                lines = menuAction == 1 ? new String[]{"购买继续游戏", "按任意键购买"}
                        : new String[]{"开启正式版游戏", "按任意键购买"};
                break;
        }
        g.setColor(0xFFFFFF);
        for (int l = 0; l < lines.length; l++) {
            g.drawString(lines[l], w / 2, h / 2 - 20 + l * 20, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
