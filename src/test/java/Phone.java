import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts a MIDlet of the suite in MicroEmulator's Headless runner, in this JVM, and drives it. */
final class Phone {
    interface Condition {
        boolean holds();
    }

    static void start(String midlet) {
        // The system class loader keeps the MIDlet's classes in this JVM, so tests read the same
        // static fields.
        Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", midlet});
    }

    /** Starts the game, answers yes to the music question and waits for the title menu. */
    static ActionQueue startGame() {
        return startGame(-6);
    }

    /** Starts the game, answers the music question with the key (-6 yes, -7 no), waits for the title menu. */
    static ActionQueue startGame(int answer) {
        startAtMusicQuestion();
        press(answer);
        waitFor(() -> MainCanvas.instance.introTimer >= 15, 20);
        return MainCanvas.instance.world;
    }

    /** Starts the game and waits until its first screen, the music question, is shown. */
    static void startAtMusicQuestion() {
        start("GameMIDlet");
        // Frames of 40 ms; frames(n) sleeps n * 40 + 20 ms, so a press waits 100 ms.
        GameMIDlet.frameDelay = 40;
        waitFor(() -> MainCanvas.instance != null && MainCanvas.instance.isShown(), 20);
        frames(1);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key through the emulator, then lets two frames pass. */
    static void press(int key) {
        DisplayAccess display = display();
        display.keyPressed(key);
        display.keyReleased(key);
        frames(2);
    }

    /** Holds a key down for n frames. */
    static void hold(int key, int n) {
        display().keyPressed(key);
        frames(n);
        display().keyReleased(key);
        frames(1);
    }

    /** Holds a key down until the condition holds, 10 seconds at most; false if it never did. */
    static boolean holdUntil(int key, Condition condition) {
        display().keyPressed(key);
        boolean held = waitFor(condition, 10);
        display().keyReleased(key);
        frames(1);
        return held;
    }

    static void frames(int n) {
        try {
            Thread.sleep(n * GameMIDlet.frameDelay + 20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits up to seconds for the condition, frame by frame; false if it never held. */
    static boolean waitFor(Condition condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            frames(0);
        }
        // One last check after the time is up.
        return condition.holds();
    }

    static boolean waitForState(int state, int seconds) {
        return waitFor(() -> MainCanvas.screenState == state, seconds);
    }

    /** Waits for play on the given stage. */
    static boolean waitForPlay(int stage) {
        return waitFor(() -> MainCanvas.screenState == MainCanvas.SCREEN_GAME
                && MainCanvas.instance.world.stage == stage && MainCanvas.instance.world.player.action == 9, 30);
    }

    /** From the title: saves a game on the given stage and chooses Continue. */
    static void continueAt(int stage) throws Exception {
        ActionQueue world = MainCanvas.instance.world;
        world.stage = stage;
        world.saveGame();
        // Continue is item 0 of the title menu.
        while (MainCanvas.counter != 0) {
            press(-1);
        }
        press(53);
    }

    static boolean tunePlaying(ActionQueue world) {
        return world.tune != null && world.tune.getState() == Player.STARTED;
    }
}
