/*
 * Starts the game loop thread in the constructor, shows the canvas on startApp, and repaints the
 * canvas every frameDelay milliseconds with a counter that cycles 0 to 19.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
    public static GameMIDlet instance;
    public MainCanvas gameCanvas;
    public Thread gameThread;
    public static short frameDelay = 100;
    public static int frameCounter = 0;

    /**
     * The thread starts before startApp() shows the canvas, so early repaints can happen while the
     * canvas is not yet current.
     */
    public GameMIDlet() {
        this.gameCanvas = new MainCanvas();
        instance = this;
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(this.gameCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean flag) {
    }

    /**
     * Requires instance to be set, and clears it afterwards.
     */
    public static void shutdown() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(frameDelay);
                this.gameCanvas.repaint();
                frameCounter++;
                if (frameCounter >= 20) {
                    frameCounter = 0;
                }
            } catch (Exception e) {
            }
        }
    }
}
